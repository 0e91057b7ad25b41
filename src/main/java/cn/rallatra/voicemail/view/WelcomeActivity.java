/*
 * Entry screen that sends a user already marked as logged in straight to MainActivity. Otherwise
 * it offers register and login buttons, and each one opens its screen and closes this one. The
 * live instance is exposed through the static welActivity, which is cleared on destroy.
 */
package cn.rallatra.voicemail.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.rallatra.voicemail.R;
import cn.rallatra.voicemail.util.MyConstant;
import cn.rallatra.voicemail.util.SPUtil;

public class WelcomeActivity extends Activity implements View.OnClickListener {

	private SPUtil spUtil;
	private Button btnlogin, btnreg;
	private Intent intent;
	public static WelcomeActivity welActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		spUtil = new SPUtil(this);
		boolean hasLogin = spUtil.getBoolean(MyConstant.ALREADY_LOGIN_KEY, false);
		// finish() does not leave onCreate, so the layout and listeners below are still set up on
		// this closing instance.
		if (hasLogin) {
			Log.i("hasLog", "hasLogin>>>" + hasLogin);
			Intent mainIntent = new Intent(this, MainActivity.class);
			startActivity(mainIntent);
			
			finish();
		}
		setContentView(R.layout.welcome);
		welActivity = WelcomeActivity.this;
		btnreg = (Button) findViewById(R.id.wel_btnreg);
		btnlogin = (Button) findViewById(R.id.wel_btnlogin);
		btnreg.setOnClickListener(this);
		btnlogin.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing only when the field still points here stops an older instance's destruction
		// from wiping a newer instance's reference.
		if (welActivity == this) {
			welActivity = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wel_btnreg:
			intent = new Intent(this,RegisterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.wel_btnlogin:
			intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
}
