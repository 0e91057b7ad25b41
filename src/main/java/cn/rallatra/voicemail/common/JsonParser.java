/*
 * Turns a JSON reply string into a Result object with Gson, through one lazily created shared
 * instance that the request code fetches with getInstance.
 */
package cn.rallatra.voicemail.common;

import cn.rallatra.voicemail.common.model.Result;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonParser {
	public static JsonParser instance;

	private JsonParser() {
	}

	public static JsonParser getInstance() {
		if (instance == null) {
			synchronized (MsJsonData.class) {
				if (instance == null) {
					instance = new JsonParser();
				}
			}
		}
		return instance;
	}

	public Result getResult(String str) {
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();
		// A new Gson is built on every call, so no parser state is kept between replies.
		Result result = gson.fromJson(str, Result.class);
		return result;
	}
}
