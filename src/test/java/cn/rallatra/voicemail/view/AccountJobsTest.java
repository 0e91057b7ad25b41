package cn.rallatra.voicemail.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import cn.rallatra.voicemail.HostTest;
import cn.rallatra.voicemail.util.MyConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountJobsTest extends HostTest {

	@Test
	public void registerCreatesAccountAndOpensLogin() throws Exception {
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		((EditText) activity.findViewById(R.id.inputText)).setText("13012345678");
		activity.findViewById(R.id.regcheck).performClick();
		activity.findViewById(R.id.top_btn).performClick();
		waitFor(() -> started(activity) != null);
		assertEquals(LoginActivity.class.getName(), started(activity));
		assertEquals("13012345678", shadowOf(activity).getNextStartedActivity().getStringExtra("phone"));
		assertEquals("13012345678", prefs.getString(MyConstant.PHONENUM));
		assertNotNull(server.lastSms("13012345678"));
	}
}
