/*
 * Turns NEW_VOICE broadcasts into a single status-bar notification. onReceive adds each batch
 * count to a process-wide unread total. When the batch is non-empty, notifyNewVoice replaces any
 * earlier notification with one showing that total.
 */
package cn.rallatra.voicemail.systemservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.rallatra.voicemail.view.MainActivity;
import cn.rallatra.voicemail.view.R;

/** 接收更新新留言列表 **/
public class NotificationReceiver extends BroadcastReceiver {
	/**
	 * The action MessageReceiver broadcasts when the main screen is closed.
	 */
	final public static String NEW_VOICE = "cn.rallatra.voicemail.new_voice";
	final public static int NOTIFY_ID = 80;
	/**
	 * Static running total across broadcasts in this process. The notification shows this total,
	 * not the latest batch: batches of 2 and then 3 display 5.
	 */
	public static int unReadVoiceCount;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NEW_VOICE.equals(intent.getAction())) {
			int count = intent.getIntExtra("count", 0);
			unReadVoiceCount += count;
			boolean isMessageText=intent.getBooleanExtra("isMessageText", false);
			if (count > 0)
				notifyNewVoice(context,count,isMessageText);
		}
	}
	
	/** 通知栏的更新新留言列表 **/
	public void notifyNewVoice(Context context, int count,boolean isMessageText) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling the fixed NOTIFY_ID before notify keeps a single entry while still playing
		// the default sound for each batch. FLAG_AUTO_CANCEL removes the entry when it is tapped,
		// and the tap opens MainActivity.
		mNotificationManager.cancel(NOTIFY_ID);
		int icon = R.drawable.icon;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, "收到新的留言", when);
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent openintent = new Intent(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				openintent, 0);

		/*
		 * 有文字留言时显示“留言消息”，否则显示“留言信息”
		 */
		if(isMessageText)
			notification.setLatestEventInfo(context, "留音信箱", "您有" + unReadVoiceCount
					+ "条留言消息", contentIntent);
		else
			notification.setLatestEventInfo(context, "留音信箱", "您有"+unReadVoiceCount+"条留言信息", contentIntent);
		mNotificationManager.notify(NOTIFY_ID, notification);
	}
	
}
