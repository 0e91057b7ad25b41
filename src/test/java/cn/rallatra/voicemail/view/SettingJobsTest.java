/*
 * Drives the settings screen and the screens it opens through Robolectric, and checks what they
 * show, what they store in prefs and what reaches the server. Each test reaches settings through
 * openSettings, which saves a phone number, opens the main screen's menu popup and builds settings
 * from the intent its second item starts. Later screens are built the same way, from the intent
 * the previous screen started. Work done off the UI thread is awaited with waitFor, and confirm
 * presses a dialog's positive button and drains the main looper before the test reads the result.
 */
package cn.rallatra.voicemail.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.rallatra.voicemail.HostTest;
import cn.rallatra.voicemail.systemservice.SystemService;
import cn.rallatra.voicemail.util.HttpService;
import cn.rallatra.voicemail.util.MyConstant;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 15 to 21: the settings screen and the screens it opens. */
public class SettingJobsTest extends HostTest {

	/** The settings screen as the main screen's menu opens it. */
	private SettingActivity openSettings() {
		// Saved before setupActivity, so MainActivity is created with a number already stored.
		prefs.saveString(MyConstant.PHONENUM, NUMBER);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The menu key shows a popup window; its grid is looked up in the latest popup the
		// application shadow recorded.
		GridView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gridview);
		// Position 1 is the menu's second item, which starts the settings screen; no child view is
		// passed.
		menu.performItemClick(null, 1, 1);
		// Robolectric only records started intents, so the settings screen is built here from the
		// one main started.
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** The feedback screen as settings opens it. */
	private static FeedbackActivity openFeedback(SettingActivity settings) {
		settings.findViewById(R.id.textv_settings_feedback).performClick();
		return Robolectric.buildActivity(FeedbackActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	private static String text(SettingActivity settings, int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	/**
	 * Presses OK on the newest AlertDialog and idles the main looper, so the work the button posts
	 * has run before the caller asserts.
	 */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void trafficIsShownAndResetByDialog() throws Exception {
		SettingActivity settings = openSettings();
		FeedbackActivity feedback = openFeedback(settings);
		// Sending a feedback produces the traffic counted below; the test waits for the feedback
		// screen to finish because the request runs in the background.
		feedback.findViewById(R.id.top_btn).performClick();
		waitFor(feedback::isFinishing);
		// A new settings screen reads the counters when it is created; the first one still shows
		// the values it had when opened.
		settings = Robolectric.setupActivity(SettingActivity.class);
		assertEquals("总：0.1K  发送：0.1K  接收：0.0K  不含WIFI", text(settings, R.id.textv_settings_flow_detail));
		settings.findViewById(R.id.linear_settings_flow).performClick();
		// Clicking the traffic row asks before resetting, and confirm accepts.
		confirm();
		// The text after the reset has a different form from the one built at creation (0K with no
		// decimal, a space after 接收), so it is checked exactly as written.
		assertEquals("总：0K  发送：0K  接收： 0K  不含WIFI", text(settings, R.id.textv_settings_flow_detail));
		String since = text(settings, R.id.textv_settings_flow_date);
		// The reset date is year, month and day, followed by a trailing space.
		assertTrue(since.matches("从\\d{4}年\\d{1,2}月\\d{1,2}日至今 "));
		// A new screen shows the same date, so the reset date is stored and not only displayed.
		assertEquals(since, text(Robolectric.setupActivity(SettingActivity.class), R.id.textv_settings_flow_date));
		// The default of -1 shows that both counters were written as 0, not merely left absent.
		assertEquals(0, prefs.getFloat(MyConstant.SP_KEY_FLOW_SEND, -1), 0);
		assertEquals(0, prefs.getFloat(MyConstant.SP_KEY_FLOW_ACCEPT, -1), 0);
	}

	@Test
	public void trafficLeavesOutWifiAndShowsMegabytes() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// getTypeName() returns mTypeName, so the network reports the name WIFI as well as the
		// type TYPE_WIFI.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// While Wi-Fi is active, neither send nor accept traffic is added.
		HttpService.handleSendFlow(app, 4000);
		HttpService.handleAcceptFlow(app, 4000L);
		assertEquals(0, prefs.getFloat(MyConstant.SP_KEY_FLOW_SEND, 0), 0);
		assertEquals(0, prefs.getFloat(MyConstant.SP_KEY_FLOW_ACCEPT, 0), 0);
		shadowOf(cm).setActiveNetworkInfo(null); // the connection dropped: still counted, and no crash
		HttpService.handleAcceptFlow(app, 4000);
		// 4000 bytes are stored as exactly 4, so the counter is kept in units of 1000 bytes.
		assertEquals(4, prefs.getFloat(MyConstant.SP_KEY_FLOW_ACCEPT, 0), 0);
		prefs.saveFloat(MyConstant.SP_KEY_FLOW_SEND, 1536);
		prefs.saveFloat(MyConstant.SP_KEY_FLOW_ACCEPT, 512);
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		// 1536 shows as 1.5M and the total of 2048 as 2.0M, so M divides by 1024, while 512 stays
		// in K as 512.0K.
		assertEquals("总：2.0M  发送：1.5M  接收：512.0K  不含WIFI", text(settings, R.id.textv_settings_flow_detail));
	}

	@Test
	public void callForwardSwitchOpensServiceOnServer() {
		// The only difference from callForwardSwitchRefusedByServer is this account for NUMBER;
		// without it the server refuses and the toast says 开通失败.
		account(NUMBER);
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.setstateCheck).performClick();
		// Checked straight after the click, with no waitFor.
		assertEquals("开通成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), started(settings));
		// On success, settings starts the main screen and closes itself.
		assertTrue(settings.isFinishing());
	}

	@Test
	public void callForwardSwitchRefusedByServer() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.setstateCheck).performClick();
		assertEquals("开通失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOffersTheAppText() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.textv_settings_share).performClick();
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent is carried inside the chooser as its EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("留言信箱"));
	}

	@Test
	public void feedbackReachesServer() throws Exception {
		SettingActivity settings = openSettings();
		FeedbackActivity feedback = openFeedback(settings);
		((EditText) feedback.findViewById(R.id.editt_feedback)).setText("很好用");
		feedback.findViewById(R.id.top_btn).performClick();
		assertFalse(feedback.isFinishing()); // the request runs off the UI thread
		waitFor(feedback::isFinishing);
		// Exactly one comment arrives, carrying the stored number as mobile and the typed text as
		// comment.
		List<JsonObject> comments = server.comments();
		assertEquals(1, comments.size());
		assertEquals(NUMBER, comments.get(0).get("mobile").getAsString());
		assertEquals("很好用", comments.get(0).get("comment").getAsString());
		assertEquals("感谢您的宝贵意见，谢谢！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		// A release of version 2, newer than the 1.0 the about screen shows, with a 3000-byte APK.
		byte[] apk = new byte[3000];
		apk[0] = 'P';
		server.release("2", apk);
		File dir = new File(System.getenv("ANDROID_DATA"), "data/" + app.getPackageName());
		// The saved APK is looked for in this folder, which is created before the screen opens.
		dir.mkdirs();
		SettingActivity settings = openSettings();
		File saved = new File(dir, "voicemail.apk");
		for (int download = 0; download < 2; download++) { // the second from the same screen saves to the same file
			settings.findViewById(R.id.textv_settings_update).performClick();
			// ProgressDialog extends AlertDialog, so the progress dialog is excluded in order to
			// wait for the dialog that offers the update.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
					&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
			confirm();
			// The install intent is started only once the download has finished.
			waitFor(() -> started(settings) != null);
			Intent install = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The install intent points at the saved file, and that file's bytes match the
			// released APK.
			assertEquals(saved.getAbsolutePath(), install.getData().getPath());
			assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
			// Deleting the file lets the second pass prove that the file is written again.
			saved.delete();
		}
		// 3000 bytes count as 3 in the units seen in trafficLeavesOutWifiAndShowsMegabytes; with
		// two downloads this is a floor, not an exact sum.
		assertTrue(prefs.getFloat(MyConstant.SP_KEY_FLOW_ACCEPT, 0) >= 3);
	}

	@Test
	public void updateCheckSaysLatestOrCannotTell() throws Exception {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.textv_settings_update).performClick();
		// Each check ends in a toast, so the toast count tells when the background check is done.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		// With no release, the server answers fail, which is reported as the version being
		// unknown.
		assertEquals("无法检测到最新版本", ShadowToast.getTextOfLatestToast());
		server.release("1", new byte[1]);
		settings.findViewById(R.id.textv_settings_update).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		// Version 1 matches the installed one, so it is reported as the latest.
		assertEquals("您安装的是最新版本！", ShadowToast.getTextOfLatestToast());
		System.setProperty("http.proxyPort", "1"); // the server can't be reached
		settings.findViewById(R.id.textv_settings_update).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 3);
		// A request that cannot connect gives the same toast as a fail answer.
		assertEquals("无法检测到最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpAndAboutShowTheirTexts() {
		SettingActivity settings = openSettings();
		settings.findViewById(R.id.textv_settings_help).performClick();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		assertTrue(((TextView) help.findViewById(R.id.mv_help)).getText().toString().contains("呼叫转移"));
		settings.findViewById(R.id.textv_settings_about).performClick();
		AboutDetailActivity about = Robolectric.buildActivity(AboutDetailActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		// The about screen shows the installed version, 1.0.
		assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.tv_about_2)).getText().toString());
	}

	@Test
	public void logOffClearsLoginStopsServiceAndOpensLogin() {
		SettingActivity settings = openSettings();
		// These are set after the screen is open, so only the log-off itself can clear them.
		prefs.saveBoolean(MyConstant.ALREADY_LOGIN_KEY, true);
		prefs.saveBoolean(MyConstant.BUSS_FLAG, true);
		prefs.saveString(MyConstant.CHECK_CODE, "123456");
		settings.findViewById(R.id.textv_settings_logoff).performClick();
		confirm();
		// Defaults of true show that the flags were written as false; the check code becomes an
		// empty string.
		assertFalse(prefs.getBoolean(MyConstant.ALREADY_LOGIN_KEY, true));
		assertFalse(prefs.getBoolean(MyConstant.BUSS_FLAG, true));
		assertEquals("", prefs.getString(MyConstant.CHECK_CODE));
		// Log-off stops SystemService and then opens the login screen.
		assertEquals(SystemService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), started(settings));
	}
}
