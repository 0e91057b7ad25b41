/*
 * Checks the launcher screen built from the package's launch intent. Its register and login
 * buttons start RegisterActivity and LoginActivity, and a stored login sends it straight to
 * MainActivity and finishes it.
 */
package cn.rallatra.voicemail.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.rallatra.voicemail.util.MyConstant;
import cn.rallatra.voicemail.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private WelcomeActivity launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
	}

	private static String next(WelcomeActivity activity) {
		// Reads the class name from the next intent the activity started.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void launcherButtonsOpenRegisterAndLogin() {
		WelcomeActivity welcome = launch();
		welcome.findViewById(R.id.wel_btnreg).performClick();
		assertEquals(RegisterActivity.class.getName(), next(welcome));
		// A fresh screen, so the login button is tried on one the register click has not changed.
		welcome = launch();
		welcome.findViewById(R.id.wel_btnlogin).performClick();
		assertEquals(LoginActivity.class.getName(), next(welcome));
	}

	@Test
	public void storedLoginGoesStraightToMain() {
		// Saved before launch, so the screen finds the login when it is created, without any
		// click.
		new SPUtil(app).saveBoolean(MyConstant.ALREADY_LOGIN_KEY, true);
		WelcomeActivity welcome = launch();
		assertEquals(MainActivity.class.getName(), next(welcome));
		assertTrue(welcome.isFinishing());
	}
}
