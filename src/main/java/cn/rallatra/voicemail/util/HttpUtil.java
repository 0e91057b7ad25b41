/*
 * Sends one HTTP request with a body and returns the reply as text. When a settings context is
 * set, it also counts the bytes sent and received through HttpService. Any IOException is printed
 * and turned into "".
 */
package cn.rallatra.voicemail.util;

import cn.rallatra.voicemail.view.SettingActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 请求工具
 */
public class HttpUtil {

	/**
	 * 发送请求
	 * 
	 * @param urlPath 请求地址
	 * @param method 请求方式
	 * @param data 请求内容
	 * @param encode 编码，为空时用UTF-8
	 * @return 返回的内容，无返回时为""
	 */
	public static String sendRequest(String urlPath, String method,
			String data, String encode) {
		// Only the empty string selects UTF-8; any other name is used as given.
		if ("".equals(encode)) {
			encode = "UTF-8";
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlPath)
					.openConnection();
			conn.setRequestMethod(method);
			// Allows eight seconds to connect and five to read; a timeout raises IOException and
			// so yields "".
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(5000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			byte[] requestBytes = data.getBytes(encode);
			OutputStream os = conn.getOutputStream();
			os.write(requestBytes);
			os.flush();
			os.close();
			byte[] responseBytes = MyMethods.getByteContent(conn
					.getInputStream());
			// 统计流量
			if (SettingActivity.mContext != null) {
				HttpService.handleSendFlow(SettingActivity.mContext,
						requestBytes.length);
				HttpService.handleAcceptFlow(SettingActivity.mContext,
						responseBytes.length);
			}
			return new String(responseBytes, encode);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
}
