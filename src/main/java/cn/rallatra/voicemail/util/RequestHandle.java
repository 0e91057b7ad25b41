/*
 * Downloads a file over HTTP to a local path while reporting stage markers, and turns response
 * text into maps. downLoadApk sends a GET and copies the body to disk in 1 KB chunks. It then
 * passes the file's final length to HttpService.handleAcceptFlow. The two parsers stand alone, and
 * all methods are static with no shared state.
 */
package cn.rallatra.voicemail.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestHandle {
	public static void downLoadApk(Context context, String urlStr,
			String filePath, NotifyProgress np) throws Exception {
		// Progress values are fixed stage markers, not percentages, and 8 fires once per chunk
		// read. Any status other than 200 throws UnsupportedOperationException before the file is
		// created or written.
		np.notifyProgress(0);
		HttpGet get = new HttpGet(urlStr);
		np.notifyProgress(1);
		HttpClient client = HttpService.getDefaultHttpClient(7000);
		HttpResponse response = client.execute(get);
		np.notifyProgress(5);
		if (response != null
				&& response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			File apkFile = new File(filePath);
			if (!apkFile.exists()) {
				apkFile.createNewFile();
			}
			// The chmod 644 result is not checked, and any exception from it is dropped, so the
			// download goes ahead either way.
			Runtime runtime = Runtime.getRuntime();
			try {
				Process dbChmodProc = runtime.exec(new String[] { "chmod",
						"644", apkFile.getAbsolutePath() });
				dbChmodProc.waitFor();
			} catch (Exception ex) {

			}
			np.notifyProgress(6);
			FileOutputStream fos = new FileOutputStream(apkFile);
			InputStream is = response.getEntity().getContent();
			byte[] buf = new byte[1024];
			int length = -1;
			np.notifyProgress(7);
			while ((length = (is.read(buf))) != -1) {
				fos.write(buf, 0, length);
				np.notifyProgress(8);
			}
			np.notifyProgress(9);
			fos.flush();
			np.notifyProgress(10);
			try {
				fos.close();
			} catch (Exception e) {

			}
			HttpService.handleAcceptFlow(context, apkFile.length());
		} else {
			throw new UnsupportedOperationException();
		}

	}

	/**
	 * Copies only the top level, so nested objects and arrays stay as org.json values. Null input
	 * returns null, and malformed text throws JSONException.
	 */
	public static HashMap<String, Object> parseJSON(String strJSON)
			throws JSONException {
		if (strJSON != null) {
			HashMap<String, Object> result = new HashMap<String, Object>();
			JSONObject jo = new JSONObject(strJSON);
			Iterator iterator = jo.keys();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				result.put(key, jo.get(key));
			}
			return result;
		}
		return null;
	}

	public static HashMap<String, String> parseKeyValues(String strData) {
		if (strData != null) {
			// The key is the text before the first colon and the value is everything after it, so
			// "a:b:c" gives key "a" and value "b:c". A line with no colon, including an empty
			// input, throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last
			// value.
			String[] strArray = strData.split("\r\n");
			int size = strArray.length;
			HashMap<String, String> resultMap = new HashMap<String, String>();
			for (int i = 0; i < size; i++) {
				resultMap
						.put(strArray[i].split(":")[0], strArray[i].split(":", 2)[1]);
			}
			return resultMap;
		}
		return null;
	}
}
