/*
 * Gives each test a local VoicemailServer that the app's plain HTTP calls reach through the JVM
 * proxy properties. It also resets the static state the app keeps across screens, and offers
 * helpers to run the main looper until a condition holds, read the last started activity and
 * create an account. startHost must run before any app code sends a request. stopHost removes the
 * proxy again.
 */
package cn.rallatra.voicemail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import cn.rallatra.voicemail.common.logic.VMCommonImpl;
import cn.rallatra.voicemail.dao.MyDataBase;
import cn.rallatra.voicemail.stubs.VoicemailServer;
import cn.rallatra.voicemail.systemservice.NotificationReceiver;
import cn.rallatra.voicemail.systemservice.SystemService;
import cn.rallatra.voicemail.util.ActivityList;
import cn.rallatra.voicemail.util.MyConstant;
import cn.rallatra.voicemail.util.SPUtil;
import cn.rallatra.voicemail.view.SettingActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * What a phone gives the app: a fresh process, the network's proxy pointing at the stand-in
 * server, airplane mode off and external storage mounted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

	/** The app's own number, and the bytes of a recording. */
	protected static final String NUMBER = "13012345678";
	/**
	 * Seven bytes are enough, since the tests only compare a saved file's length and contents
	 * against this array.
	 */
	protected static final byte[] WAV = { 'R', 'I', 'F', 'F', 1, 2, 3 };

	protected VoicemailServer server;
	protected Application app;
	protected SPUtil prefs;

	@Before
	public void startHost() throws Exception {
		server = new VoicemailServer(0);
		// HttpURLConnection sends plain http requests to this proxy, so whatever host the app's
		// URLs name, they arrive at the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		app = RuntimeEnvironment.getApplication();
		prefs = new SPUtil(app);
		// "0" means airplane mode is off, so the device reads as online.
		Settings.System.putString(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, "0");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears MyDataBase's static mHelper by reflection, so no helper from an earlier test is
		// carried into this one.
		Field helper = MyDataBase.class.getDeclaredField("mHelper");
		helper.setAccessible(true);
		helper.set(null, null);
		// These statics outlive a single test in the same JVM, so each is put back to its starting
		// value here.
		NotificationReceiver.unReadVoiceCount = 0;
		SystemService.mainOpen = false;
		MyConstant.myMobile = "";
		SettingActivity.mContext = null;
		ActivityList.activityList.clear();
	}

	@After
	public void stopHost() {
		// Clearing the proxy properties keeps later code from sending requests to a server that is
		// no longer listening.
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Runs the main looper until the condition holds, while worker threads do their part. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Sets a deadline 15 seconds from now, after which the assertion below fails the test.
		long end = System.nanoTime() + 15_000_000_000L;
		while (true) {
			// Idling runs every message posted to the main looper, so handlers posted by the app's
			// worker threads update views and show toasts before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.nanoTime() < end);
			// The pause lets background threads and the server make progress between checks.
			Thread.sleep(20);
		}
	}

	/** The class, or else the action, of the activity that the given one started last; null for none. */
	protected static String started(Activity activity) {
		Intent next = shadowOf(activity).peekNextStartedActivity();
		// An explicit intent gives its class name; an implicit one, such as a call intent, gives
		// its action.
		return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
	}

	/** Registers a number on the stand-in and returns the password that its SMS carries. */
	protected String account(String mobile) {
		// The password is read off the end of the SMS: text ending in "123456" yields "123456".
		// The SMS must be at least six characters long, or substring throws.
		VMCommonImpl.getInstance().register(mobile, "get");
		String sms = server.lastSms(mobile);
		return sms.substring(sms.length() - 6);
	}
}
