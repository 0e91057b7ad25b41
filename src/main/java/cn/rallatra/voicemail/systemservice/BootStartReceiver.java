/*
 * On every broadcast it receives, this reads the saved login flag from preferences and starts
 * SystemService only when the flag is true; the intent's action is never checked.
 */
package cn.rallatra.voicemail.systemservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.rallatra.voicemail.util.MyConstant;
import cn.rallatra.voicemail.util.SPUtil;

/****
 * 系统开机接收器，已登录时开机启动后台服务
 */
public class BootStartReceiver extends BroadcastReceiver {

	private SPUtil spUtil;

	@Override
	public void onReceive(Context context, Intent intent) {
		//已登录时开机启动系统后台服务
		spUtil = new SPUtil(context);
		// A missing flag defaults to false, so the service is not started until a login has been
		// saved.
		boolean hasLogin=spUtil.getBoolean(MyConstant.ALREADY_LOGIN_KEY, false);
		if(hasLogin){
			initService(context);
		}
	}


	/**
	 * 开启后台服务
	 * @param context
	 */
	private void initService(Context context){
		Intent systemService=new Intent(context,SystemService.class);
		context.startService(systemService);
	}

}
