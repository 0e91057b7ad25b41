/*
 * Walks the account screens through their buttons against the local server: register, terms,
 * login, forgotten password and the two ways of opening the service. Helpers type into fields and
 * click. waitFor then holds until a toast or a started activity shows that the worker thread's
 * request has finished. Each test checks the next screen, the toast text, the saved preferences
 * and the SMS the server recorded. account() from the base class is how a test makes a number
 * already known to the server.
 */
package cn.rallatra.voicemail.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import cn.rallatra.voicemail.HostTest;
import cn.rallatra.voicemail.common.logic.VMCommonImpl;
import cn.rallatra.voicemail.util.MyConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 7: register, terms, login, forgotten password, opening the service. */
public class AccountJobsTest extends HostTest {

	/**
	 * Sets a field's text directly, as a user's typing would leave it.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Takes the next started activity off the queue and asserts that it places a call. It returns
	 * the intent so its tel: data can be checked.
	 */
	private Intent dialled(Activity activity) {
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		return call;
	}

	/** Registers the number with the terms ticked, and waits for the next screen. */
	private RegisterActivity register() throws Exception {
		// Ticks the terms box before tapping, because without it the button only shows a toast;
		// the wait ends once any activity has been started.
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		type(activity, R.id.inputText, NUMBER);
		activity.findViewById(R.id.regcheck).performClick();
		activity.findViewById(R.id.top_btn).performClick();
		waitFor(() -> started(activity) != null);
		return activity;
	}

	@Test
	public void registerCreatesAccountAndOpensLogin() throws Exception {
		RegisterActivity activity = register();
		// started() only peeks, so the same intent is then taken off the queue to read its phone
		// extra.
		assertEquals(LoginActivity.class.getName(), started(activity));
		assertEquals(NUMBER, shadowOf(activity).getNextStartedActivity().getStringExtra("phone"));
		// Registering saves the typed number as the current phone number, and a new account makes
		// the server send an SMS.
		assertEquals(NUMBER, prefs.getString(MyConstant.PHONENUM));
		assertNotNull(server.lastSms(NUMBER));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void registerOfKnownNumberGoesOnToLogin() throws Exception {
		// The number is registered first, so the screen's own registration finds it already known.
		String password = account(NUMBER);
		RegisterActivity activity = register();
		assertEquals(LoginActivity.class.getName(), started(activity));
		assertEquals("该号码已注册，请直接登录", ShadowToast.getTextOfLatestToast());
		// The last SMS still ends with the first password, so registering again does not change
		// it.
		assertTrue(server.lastSms(NUMBER).endsWith(password));
	}

	@Test
	public void registerChecksTermsAndLengthBeforeSending() {
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		type(activity, R.id.inputText, NUMBER);
		// The terms are checked before the length: with the box unticked, even a valid number is
		// refused.
		activity.findViewById(R.id.top_btn).performClick();
		assertEquals("阅读并接受留言信箱使用条款后才能使用本软件服务", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.regcheck).performClick();
		// Once the box is ticked, ten digits (one short) is refused.
		type(activity, R.id.inputText, "1301234567");
		activity.findViewById(R.id.top_btn).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		// Neither refusal reaches the server or opens a screen.
		assertNull(server.lastSms("1301234567"));
		assertNull(started(activity));
	}

	@Test
	public void termsLinkShowsTheTerms() {
		RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
		register.findViewById(R.id.regAgree).performClick();
		// The intent the link started is handed to the terms screen, as if the system had launched
		// it.
		Intent intent = shadowOf(register).getNextStartedActivity();
		AgreementActivity terms = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get();
		String text = ((TextView) terms.findViewById(R.id.tv_agree_c)).getText().toString();
		assertTrue(text.contains("本软件暂时仅限广东省中国联通用户使用"));
	}

	private LoginActivity login(String number, String password) throws Exception {
		// The login screen reads its number from the saved preference, as the next assertion
		// confirms.
		prefs.saveString(MyConstant.PHONENUM, number);
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		assertEquals(number, ((EditText) activity.findViewById(R.id.etPhoneNum)).getText().toString());
		type(activity, R.id.etCheckCode, password);
		// Ticks cbAgreement before tapping login; waiting for either a toast or a started activity
		// covers both refusal and success.
		activity.findViewById(R.id.cbAgreement).performClick();
		activity.findViewById(R.id.top_btn).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0 || started(activity) != null);
		return activity;
	}

	@Test
	public void loginStoresTheLoginAndOpensServiceScreen() throws Exception {
		LoginActivity activity = login(NUMBER, account(NUMBER));
		// A fresh account has no service open yet, so login leads to the service screen and saves
		// BUSS_FLAG as false.
		assertEquals(MailBoxBussActivity.class.getName(), started(activity));
		assertTrue(prefs.getBoolean(MyConstant.ALREADY_LOGIN_KEY, false));
		assertFalse(prefs.getBoolean(MyConstant.BUSS_FLAG, true));
		assertEquals(NUMBER, prefs.getString(MyConstant.PHONENUM));
		// The saved code has six characters, the length of the SMS password.
		assertEquals(6, prefs.getString(MyConstant.CHECK_CODE).length());
	}

	@Test
	public void loginWithServiceOpenGoesToMain() throws Exception {
		String password = account(NUMBER);
		// openBuss runs with myMobile set to NUMBER, so the server already has the service open
		// when login asks, and login goes straight to MainActivity.
		MyConstant.myMobile = NUMBER;
		VMCommonImpl.getInstance().openBuss(MyConstant.OPENTYPE1);
		LoginActivity activity = login(NUMBER, password);
		assertEquals(MainActivity.class.getName(), started(activity));
		assertTrue(prefs.getBoolean(MyConstant.BUSS_FLAG, false));
	}

	@Test
	public void loginWithWrongPasswordIsRefused() throws Exception {
		String password = account(NUMBER);
		// Picks a six-digit code other than the real one, so the wrong password can never match by
		// chance.
		LoginActivity activity = login(NUMBER, password.equals("000000") ? "111111" : "000000");
		assertEquals("您输入手机号和密码不匹配", ShadowToast.getTextOfLatestToast());
		assertNull(started(activity));
		// A refused login stores no login flag and starts nothing.
		assertFalse(prefs.getBoolean(MyConstant.ALREADY_LOGIN_KEY, false));
	}

	@Test
	public void loginLinksOpenForgetAndRegister() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		// Both links start their screens directly, without any request.
		activity.findViewById(R.id.tvGetCheckCode).performClick();
		assertEquals(ForgetPwActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.tvAgree).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private ForgetPwActivity forget(String number) throws Exception {
		ForgetPwActivity activity = Robolectric.setupActivity(ForgetPwActivity.class);
		type(activity, R.id.forget_inputText, number);
		// Counting toasts first lets the wait tell this tap's result from earlier ones. The wait
		// ends when a second toast appears, the screen finishes, or the latest toast is no longer
		// the 正在获取密码 progress text.
		int toasts = ShadowToast.shownToastCount();
		activity.findViewById(R.id.top_btn).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts + 1 || activity.isFinishing()
				|| !ShadowToast.getTextOfLatestToast().startsWith("正在获取密码"));
		return activity;
	}

	@Test
	public void forgottenPasswordIsSentAgain() throws Exception {
		String password = account(NUMBER);
		ForgetPwActivity activity = forget(NUMBER);
		// Success finishes the screen, saves the number and resends the existing password by SMS.
		assertTrue(activity.isFinishing());
		assertEquals("密码已通过短信发送到您的手机", ShadowToast.getTextOfLatestToast());
		assertEquals(NUMBER, prefs.getString(MyConstant.PHONENUM));
		assertTrue(server.lastSms(NUMBER).endsWith(password));
	}

	@Test
	public void forgottenPasswordChecksTheNumber() throws Exception {
		// The checks run in order: an empty number, a bad format, a number not allowed to
		// register, then a number the server does not know.
		forget("");
		assertEquals("帐号不能为空!请输入您的帐号", ShadowToast.getTextOfLatestToast());
		forget("23012345678");
		assertEquals("手机号码格式不正确！请检查", ShadowToast.getTextOfLatestToast());
		forget("13512345678");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("对不起，您的手机号码暂时不能注册"));
		// No account was made, so the server refuses the last number: no SMS is sent and the
		// screen stays open.
		ForgetPwActivity unknown = forget(NUMBER);
		assertEquals("该号码尚未注册", ShadowToast.getTextOfLatestToast());
		assertFalse(unknown.isFinishing());
		assertNull(server.lastSms(NUMBER));
	}

	@Test
	public void openServiceOnServerThenMain() throws Exception {
		// With the account on the server, open_one opens the service there, then moves to
		// MainActivity and saves BUSS_FLAG as true.
		account(NUMBER);
		prefs.saveString(MyConstant.PHONENUM, NUMBER);
		MailBoxBussActivity activity = Robolectric.setupActivity(MailBoxBussActivity.class);
		activity.findViewById(R.id.open_one).performClick();
		waitFor(() -> started(activity) != null);
		assertEquals(MainActivity.class.getName(), started(activity));
		assertEquals("开通成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean(MyConstant.BUSS_FLAG, false));
	}

	@Test
	public void openServiceRefusedByServer() throws Exception {
		// No account is made, so the server refuses the open and no screen starts.
		prefs.saveString(MyConstant.PHONENUM, NUMBER);
		MailBoxBussActivity activity = Robolectric.setupActivity(MailBoxBussActivity.class);
		activity.findViewById(R.id.open_one).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("开通失败，请尝试另外一种方式！", ShadowToast.getTextOfLatestToast());
		assertNull(started(activity));
	}

	@Test
	public void openServiceByDialOrEnter() throws Exception {
		MailBoxBussActivity activity = Robolectric.setupActivity(MailBoxBussActivity.class);
		// open_two dials the service number instead of asking the server, with Uri.encode giving
		// its escaped form in the tel: data. BUSS_FLAG becomes true on dialling, and top_btn then
		// opens MainActivity.
		activity.findViewById(R.id.open_two).performClick();
		waitFor(() -> started(activity) != null);
		assertEquals("tel:" + Uri.encode(MyConstant.OPEN_SERVICE), dialled(activity).getData().toString());
		assertTrue(prefs.getBoolean(MyConstant.BUSS_FLAG, false));
		activity.findViewById(R.id.top_btn).performClick();
		assertEquals(MainActivity.class.getName(), started(activity));
	}

	@Test
	public void openActivityOpensOnServerThenDials() throws Exception {
		// The same screen first fails for an unknown number, then succeeds and dials once
		// account() has registered it.
		prefs.saveString(MyConstant.PHONENUM, NUMBER);
		OpenActivity activity = Robolectric.setupActivity(OpenActivity.class);
		activity.findViewById(R.id.btnLogin).performClick(); // a number the server doesn't know
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("开通失败，请尝试另外一种方式！", ShadowToast.getTextOfLatestToast());
		assertNull(started(activity));
		account(NUMBER);
		activity.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> started(activity) != null);
		dialled(activity);
		// BUSS_FLAG being true shows that the server-side open succeeded before dialling.
		assertTrue(prefs.getBoolean(MyConstant.BUSS_FLAG, false));
	}

	@Test
	public void openActivityWithoutNumberDialsAndEnters() {
		// With no saved number, the button dials without asking the server, and BUSS_FLAG stays
		// false.
		OpenActivity activity = Robolectric.setupActivity(OpenActivity.class);
		activity.findViewById(R.id.btnLogin).performClick();
		dialled(activity);
		assertFalse(prefs.getBoolean(MyConstant.BUSS_FLAG, false));
		activity.findViewById(R.id.top_btn).performClick();
		assertEquals(MainActivity.class.getName(), started(activity));
	}
}
