/*
 * Builds an Apache HttpClient routed through the preferred APN's proxy, and keeps running totals
 * of mobile-data traffic in preferences. getDefaultHttpClient relies on getProxyInfo to read the
 * preferred APN row. Callers pass each request's byte count to the handle*Flow methods, which add
 * it in thousands of bytes to the send or accept total unless the active network is Wi-Fi.
 */
package cn.rallatra.voicemail.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import cn.rallatra.voicemail.view.SettingActivity;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * HTTP 数据请求服务类
 */
public class HttpService {
	/**
	 * mTimeout is the connect timeout in ms, while the read timeout is fixed at 60000 ms. A proxy
	 * is set only when the APN has a non-blank host, using port 80 when the APN port is null or
	 * blank. A non-numeric port makes parseInt throw.
	 */
	public static HttpClient getDefaultHttpClient(int mTimeout) {
		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), mTimeout); // 设置连接建立超时时长
		HttpConnectionParams.setSoTimeout(client.getParams(), 60000); // 设置Socket数据接收超时时长
		String[] proxyInfo = getProxyInfo();
		final String proxyHost = proxyInfo[0]; // 代理主机
		final String proxyPort = proxyInfo[1]; // 代理端口
		if (proxyHost != null) {
			int port = 80;
			if (proxyPort != null && proxyPort.trim().length() >= 1)
				port = Integer.parseInt(proxyPort);
			HttpHost httpProxy = new HttpHost(proxyHost, port);
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					httpProxy);
		}
		return client;
	}

	// 获取代理host 及port
	public static String[] getProxyInfo() {
		// Reads through SettingActivity.mContext, so that field must be set before this is called.
		// If several rows come back, the last one wins. The port is returned even when the host is
		// blank, in which case the host slot is null.
		final String proxyHost = "proxy";
		final String proxyPort = "port";
		String uri = "content://telephony/carriers/preferapn"; // 优先权apn
		Uri preferApnUri = Uri.parse(uri);
		Cursor mCursor = SettingActivity.mContext.getContentResolver().query(
				preferApnUri, null, null, null, null);
		String host = null;
		String port = null;
		while (mCursor != null && mCursor.moveToNext()) {
			host = mCursor.getString(mCursor.getColumnIndex(proxyHost)); // 代理主机
			port = mCursor.getString(mCursor.getColumnIndex(proxyPort)); // 代理端口
		}
		if (mCursor != null)
			mCursor.close();
		if (host != null && host.trim().length() >= 1) {
			return new String[] { host, port };
		} else {
			return new String[] { null, port };
		}
	}
	
	public static void handleSendFlow(Context context, long flow) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		String typeName = info != null ? info.getTypeName() : null;
		// With no active network the type name is null, which is not "wifi", so the bytes are
		// still counted.
		if (!"wifi".equalsIgnoreCase(typeName)) {//排除wifi

			SPUtil sp = new SPUtil(context);
			float flow1 = sp.getFloat(MyConstant.SP_KEY_FLOW_SEND, 0);
			// Stored in thousands of bytes: sending 2500 bytes adds 2.5 to the total.
			sp.saveFloat(MyConstant.SP_KEY_FLOW_SEND, flow / 1000f + flow1);
		}
	}
	
	public static void handleAcceptFlow(Context context, long flow) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		String typeName = info != null ? info.getTypeName() : null;
		if (!"wifi".equalsIgnoreCase(typeName)) {//排除wifi

			SPUtil sp = new SPUtil(context);
			float flow1 = sp.getFloat(MyConstant.SP_KEY_FLOW_ACCEPT, 0);
			sp.saveFloat(MyConstant.SP_KEY_FLOW_ACCEPT, flow / 1000f + flow1);
		}
	}
	/**
	 * Same logic as the long overloads; int arguments, such as those MessageReceiver passes,
	 * resolve to these.
	 */
	public static void handleSendFlow(Context context, int flow) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		String typeName = info != null ? info.getTypeName() : null;
		if (!"wifi".equalsIgnoreCase(typeName)) {//排除wifi

			SPUtil sp = new SPUtil(context);
			float flow1 = sp.getFloat(MyConstant.SP_KEY_FLOW_SEND, 0);
			sp.saveFloat(MyConstant.SP_KEY_FLOW_SEND, flow / 1000f + flow1);
		}
	}
	
	public static void handleAcceptFlow(Context context, int flow) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		String typeName = info != null ? info.getTypeName() : null;
		if (!"wifi".equalsIgnoreCase(typeName)) {//排除wifi

			SPUtil sp = new SPUtil(context);
			float flow1 = sp.getFloat(MyConstant.SP_KEY_FLOW_ACCEPT, 0);
			sp.saveFloat(MyConstant.SP_KEY_FLOW_ACCEPT, flow / 1000f + flow1);
		}
	}
	
}
