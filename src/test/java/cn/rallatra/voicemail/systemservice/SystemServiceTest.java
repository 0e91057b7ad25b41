/*
 * Drives SystemService against the local server. Messages are left on the server, the service is
 * created so its receiver thread polls, and the tests then check stored rows, saved recordings,
 * acknowledgements, broadcasts and the notification. The notice wording and the boot receiver are
 * tested by sending broadcasts directly. Each polling test destroys the service in finally, so its
 * thread is told to stop even when a wait times out.
 */
package cn.rallatra.voicemail.systemservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import cn.rallatra.voicemail.HostTest;
import cn.rallatra.voicemail.dao.MyDataBase;
import cn.rallatra.voicemail.logic.VoiceManager;
import cn.rallatra.voicemail.model.Voice;
import cn.rallatra.voicemail.util.MyConstant;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Jobs 8 and 9: the background poller and the new-message notice. */
public class SystemServiceTest extends HostTest {

	@Test
	public void serviceStoresSavesAcknowledgesAndNotifies() throws Exception {
		prefs.saveString(MyConstant.PHONENUM, NUMBER);
		// leave returns the recording's id, which names the file checked below.
		int voice = server.leave(NUMBER, "13800000001", "20261201093000", 12, WAV, null);
		// A text message: no recording and content given, so it should be stored with flag 2.
		server.leave(NUMBER, "13800000002", "20261201094000", 0, null, "请回电");
		// Left for another number, so this service must neither store nor acknowledge it.
		server.leave("13099999999", "13800000003", null, 3, WAV, null);
		ServiceController<SystemService> service = Robolectric.buildService(SystemService.class).create();
		File wav = new File(Environment.getExternalStorageDirectory(), "voicemail/" + voice + ".wav");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// All four must hold at once: the file is fully written, nothing is left
			// unacknowledged for NUMBER, and there is exactly one notification.
			waitFor(() -> wav.exists() && wav.length() == WAV.length && server.unacknowledged(NUMBER) == 0
					&& shadowOf(nm).getAllNotifications().size() == 1);
		} finally {
			service.destroy();
		}
		assertArrayEquals(WAV, Files.readAllBytes(wav.toPath()));
		// Opening, closing and opening again checks that a closed MyDataBase can be used again.
		MyDataBase db = new MyDataBase(app);
		db.open();
		db.close();
		db.open(); // opens it again
		// Rows come back newest first, so the 09:40 text comes before the 09:30 recording.
		List<Voice> stored = new VoiceManager(app, db).findVoices(NUMBER);
		assertEquals(2, stored.size());
		assertEquals("请回电", stored.get(0).getContent());
		assertEquals(2, stored.get(0).getFlag());
		assertEquals(voice, stored.get(1).getPathid());
		assertEquals(12, stored.get(1).getVoiceLength());
		// The other number still has one unacknowledged message, showing the poll touched only
		// NUMBER.
		assertEquals(1, server.unacknowledged("13099999999"));
		Notification notice = shadowOf(nm).getNotification(NotificationReceiver.NOTIFY_ID);
		// The count of 2 covers both the recording and the text.
		assertEquals("您有2条留言消息", shadowOf(notice).getContentText().toString());
	}

	@Test
	public void pollWithNothingNewSendsNoBroadcast() throws Exception {
		prefs.saveString(MyConstant.PHONENUM, NUMBER);
		ServiceController<SystemService> service = Robolectric.buildService(SystemService.class).create();
		try {
			// One getVoice request means one poll has been sent; the pause and idle then give any
			// broadcast time to arrive.
			waitFor(() -> server.requests("/voice/getVoice") == 1);
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			service.destroy();
		}
		// An empty poll yields neither a broadcast nor a checkVoice acknowledgement.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		assertEquals(0, server.requests("/voice/checkVoice"));
	}

	@Test
	public void refusedAcknowledgementIsRetriedThreeTimes() throws Exception {
		prefs.saveString(MyConstant.PHONENUM, NUMBER);
		server.leave(NUMBER, "13800000002", null, 0, null, "请回电");
		ServiceController<SystemService> service = Robolectric.buildService(SystemService.class).create();
		try {
			// Waits until the service posts work to the main looper, which happens once its poll
			// has received the batch.
			while (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(20);
			}
			// Another client acknowledges the batch first: the platform then refuses the app's.
			HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
					+ "/voice/checkVoice").openConnection();
			other.setDoOutput(true);
			other.getOutputStream().write("{\"id\":1}".getBytes());
			// A 200 shows the other client's acknowledgement was accepted before the app's.
			assertEquals(200, other.getResponseCode());
			// Five checkVoice requests: the other client's one, plus the app's first attempt and
			// its three retries.
			waitFor(() -> server.requests("/voice/checkVoice") == 5);
		} finally {
			service.destroy();
		}
		// The refusals do not repeat the new-message broadcast: exactly one was sent.
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
	}

	@Test
	public void noticeSaysInformationForVoiceOnly() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A count of 0 must raise no notification.
		app.sendBroadcast(new Intent(NotificationReceiver.NEW_VOICE).putExtra("count", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		app.sendBroadcast(new Intent(NotificationReceiver.NEW_VOICE).putExtra("count", 1));
		shadowOf(Looper.getMainLooper()).idle();
		Notification notice = shadowOf(nm).getNotification(NotificationReceiver.NOTIFY_ID);
		// With one message the text reads 信息, unlike the 消息 shown for two messages in the first
		// test.
		assertEquals("您有1条留言信息", shadowOf(notice).getContentText().toString());
	}

	@Test
	public void bootStartsServiceOnlyWhenLoggedIn() {
		// Without the saved login flag, boot completion starts nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		prefs.saveBoolean(MyConstant.ALREADY_LOGIN_KEY, true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Once ALREADY_LOGIN_KEY is true, the same broadcast starts SystemService.
		assertEquals(SystemService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
