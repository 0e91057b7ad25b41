/*
 * Builds the request bodies sent to the voice server. Each method fills a new JSONObject with the
 * fields one request needs and returns its text. The shared instance keeps only the last object
 * built in jsonData, and every call replaces it, so nothing carries over between requests. The
 * business and voice-list calls read the phone number from MyConstant.myMobile, so that value must
 * be set before they run.
 */
package cn.rallatra.voicemail.common;

import cn.rallatra.voicemail.util.MyConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class MsJsonData {
	public static MsJsonData instance;
	private JSONObject jsonData;

	private MsJsonData() {
	}

	public static MsJsonData getInstance() {
		if (instance == null) {
			synchronized (MsJsonData.class) {
				if (instance == null) {
					instance = new MsJsonData();
				}
			}
		}
		return instance;
	}

	/**
	 * 生成注册或找回密码请求的JSON
	 * 
	 * @param mobile
	 * @param type
	 * @return
	 * @throws JSONException
	 */
	public String registerOrforgetpwdJson(String mobile, String type)
			throws JSONException {
		jsonData = new JSONObject();
			jsonData.put("mobile", mobile);
			jsonData.put("method", type);
       return jsonData.toString();
	}
	

	/**
	 * 生成登录请求的JSON
	 * 
	 * @param mobile
	 * @param pwd
	 * @return
	 * @throws JSONException
	 */
	public String loginJson(String mobile, String pwd)
			throws JSONException {
		jsonData = new JSONObject();
			jsonData.put("mobile", mobile);
			jsonData.put("pwd", pwd);
			// Every login body carries the fixed token value NO next to the number and password.
			jsonData.put("token", "NO");
       return jsonData.toString();
	}
	
	/**
	 * 用户反馈
	 * @param content
	 * @return
	 * @throws JSONException 
	 */

	public String feedbackJson(String content) throws JSONException{
		jsonData = new JSONObject();
		jsonData.put("content", content);
	   return jsonData.toString();
	}
	
	/**
	 * 检查新版本
	 * @return
	 */

	public String checkedUpdate(){
		return null;
	}
	
	//开通业务
	public String openBuss(String buss) throws JSONException{
		jsonData = new JSONObject();
		jsonData.put("mobile", MyConstant.myMobile);
		jsonData.put("method", buss);
		return jsonData.toString();
	}
	
	//注销业务
	public String offbuss() throws JSONException{
		jsonData = new JSONObject();
		jsonData.put("mobile", MyConstant.myMobile);
		return jsonData.toString();
	}
   
	//获取语音
	public String getVoice() throws JSONException{
		jsonData = new JSONObject();
		jsonData.put("mobile", MyConstant.myMobile);
		// The object is wrapped in square brackets, so the server receives a one-element JSON
		// array rather than a bare object, e.g. [{"mobile":"..."}].
		return "["+jsonData.toString()+"]";
	}
	
	//确认收到语音
	public String checkVoice(int pathid) throws JSONException{
		jsonData = new JSONObject();
		jsonData.put("id", pathid);
		return "["+jsonData.toString()+"]";
	}
}
