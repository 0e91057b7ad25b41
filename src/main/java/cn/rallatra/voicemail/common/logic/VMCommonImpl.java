/*
 * Sends each voice-mail request to the server and turns the reply into what the caller needs.
 * Every method follows one path: MsJsonData builds the body, HttpUtil.sendRequest posts it, and
 * JsonParser reads the answer into a Result. The voice list is the exception, because its JSON
 * array is walked by hand. An empty reply string counts as no answer, and a JSONException is
 * printed and swallowed, so callers get null or false instead of an exception.
 */
package cn.rallatra.voicemail.common.logic;

import android.util.Log;

import cn.rallatra.voicemail.common.JsonParser;
import cn.rallatra.voicemail.common.MsJsonData;
import cn.rallatra.voicemail.common.model.Result;
import cn.rallatra.voicemail.model.Voice;
import cn.rallatra.voicemail.util.HttpUtil;
import cn.rallatra.voicemail.util.MyConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VMCommonImpl {
	public static VMCommonImpl instance;

	private VMCommonImpl() {

	}

	public static VMCommonImpl getInstance() {
		if (instance == null) {
			synchronized (VMCommonImpl.class) {
				if (instance == null) {
					instance = new VMCommonImpl();
				}
			}
		}
		return instance;
	}

	public Result login(String mobile, String pwd) {
		// Stays null when the reply is empty or the body cannot be built, so callers must check
		// for null before reading the outcome.
		Result result = null;
		String urlPath = "http://203.0.113.1:9820/voice/login";
		String str;
		try {
			str = HttpUtil.sendRequest(urlPath, MyConstant.POST,
					MsJsonData.getInstance().loginJson(mobile, pwd), "");
			if (!"".equals(str)) {
				result = JsonParser.getInstance().getResult(str);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;

	}

	/**
	 * Copies getResult and getDesc of the parsed reply into a map under the keys result and desc;
	 * null means there was no reply or no parsed Result.
	 */
	public HashMap<String, String> register(String mobile, String type) {
		HashMap<String, String> result = null;
		String urlPath = "http://203.0.113.1:9820/voice/getCheckCode";
		String str;
		try {
			str = HttpUtil.sendRequest(urlPath, MyConstant.POST,
					MsJsonData.getInstance()
							.registerOrforgetpwdJson(mobile, type), "");
			if (!"".equals(str)) {
				Result reg = JsonParser.getInstance().getResult(
						str);
				if (reg != null) {
					result = new HashMap<String, String>();
					result.put("result", reg.getResult());
					result.put("desc", reg.getDesc());
					Log.i("register result",String.valueOf(reg.getResult()));
					Log.i("register desc",String.valueOf(reg.getDesc()));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean feedback(String content) {
		return false;

	}

	public String checked() {
		return "";
	}

	public boolean openBuss(String type) {
		boolean flag = false;
		String urlPath = "http://203.0.113.1:9810/voice/openBuss";
		String str;
		Result res;
		try {
			Log.i("openBuss","开通业务");
			Log.i("openBuss",MsJsonData.getInstance().openBuss(type));
			str = HttpUtil.sendRequest(urlPath, MyConstant.POST, MsJsonData
					.getInstance().openBuss(type), "");
			Log.i("openBuss","result>>"+str);
			if (!"".equals(str)) {
				res = JsonParser.getInstance().getResult(str);
				// Success means the reply parsed and its result equals the exact lowercase word
				// success; any other value leaves flag false.
				if (res != null && res.getResult().equals("success")) {
					flag = true;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;

	}

	/**
	 * Cancels the business for MyConstant.myMobile and reports success the same way openBuss does.
	 */
	public boolean offbuss() {
		boolean flag = false;
		String urlPath = "http://203.0.113.1:9820/voice/offbuss";
		String str;
		Result res;
		try {
			Log.i("offbuss","注销业务");
			str = HttpUtil.sendRequest(urlPath, MyConstant.POST, MsJsonData
					.getInstance().offbuss(), "");
			Log.i("offbuss",str);
			if (!"".equals(str)) {
				res = JsonParser.getInstance().getResult(str);
				if (res != null && res.getResult().equals("success")) {
					flag = true;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * A reply array with no elements gives null. A reply that is not a JSON array, such as an
	 * empty string, fails to parse and gives the empty list built here.
	 */
	public List<Voice> getVoice() {
		List<Voice> listVoice = new ArrayList<Voice>();
		String urlPath = "http://203.0.113.1:9820/voice/getVoice";
		String str = "";
		JSONArray jsa;
		try {
			str = HttpUtil.sendRequest(urlPath, MyConstant.POST, MsJsonData
					.getInstance().getVoice(), "");
			jsa = new JSONArray(str);
			if (jsa != null && jsa.length() != 0) {
				 for (int i = 0; i < jsa.length(); i++) {
				    JSONObject jsb = (JSONObject) jsa.get(i);
				    // json2Voice gives null for a record with a missing field, and that null is
				    // added to the list as it is.
				    Voice voice = json2Voice(jsb);
				    listVoice.add(voice);
				 }
				 return listVoice;
			  } else {
				 return null;
			  }
        
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listVoice;
	}

	public boolean checkVoice(int pathid) {
		boolean flag=false;
		String urlPath = "http://203.0.113.1:9820/voice/checkVoice";
		String str;
		Result res;
		try {
			str = HttpUtil.sendRequest(urlPath, MyConstant.POST, MsJsonData
					.getInstance().checkVoice(pathid), "");
			if (!"".equals(str)) {
				res = JsonParser.getInstance().getResult(str);
				if (res != null && res.getResult().equals("success")) {
					flag = true;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Maps one server record onto a Voice, reading voice_id into pathid and id into checkid; any
	 * missing or mistyped field makes the whole result null.
	 */
	private Voice json2Voice(JSONObject jsb){
		Voice voice= new Voice();
		try {
			voice.setMobile(jsb.getString("mobile"));
			voice.setCaller(jsb.getString("caller"));
			voice.setContent(jsb.getString("leave_word_path"));
			voice.setFlag(jsb.getInt("flag"));
			voice.setPathid(jsb.getInt("voice_id"));
			voice.setTimestamp(jsb.getString("leave_word_time"));
			// The length arrives as text; a blank value becomes 0, and " 42 " becomes 42 after
			// trimming.
			String times = jsb.getString("leave_word_times").trim();
			if (times !=null && !"".equals(times)) {
				voice.setVoiceLength(Integer.parseInt(times));
			}else {
				voice.setVoiceLength(0);
			}
			voice.setCheckid(jsb.getInt("id"));
			return voice;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
}
