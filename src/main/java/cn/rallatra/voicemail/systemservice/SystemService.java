/*
 * Runs a MessageReceiver on its own thread from creation until destruction, handing it the saved
 * phone number, this service and a new MyDataBase. Bound clients only get a binder that sets the
 * static mainOpen flag, which other parts of the app read.
 */
package cn.rallatra.voicemail.systemservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.rallatra.voicemail.dao.MyDataBase;
import cn.rallatra.voicemail.util.MyConstant;
import cn.rallatra.voicemail.util.SPUtil;

/**
 * 后台服务：在自己的线程中轮询服务器的新留言
 */
public class SystemService extends Service {

	// 主Activity是否打开
	public static boolean mainOpen = false;

	private SystemServiceBinder binder = new SystemServiceBinder();
	private MessageReceiver messageReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		// With no number saved, the receiver gets "".
		String phoneNum = new SPUtil(this).getString(MyConstant.PHONENUM, "");
		messageReceiver = new MessageReceiver(phoneNum, this, new MyDataBase(
				this));
		new Thread(messageReceiver).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Only asks the receiver to stop through its running flag; onDestroy does not wait for the
		// thread to end.
		messageReceiver.running = false;
		super.onDestroy();
	}

	public class SystemServiceBinder extends Binder implements
			ISystemServiceDao {
		@Override
		public void setMainOpen(boolean isMainOpen) {
			// mainOpen is static, so the value outlives this binder and is seen by every instance
			// of the service.
			mainOpen = isMainOpen;
		}
	}
}
