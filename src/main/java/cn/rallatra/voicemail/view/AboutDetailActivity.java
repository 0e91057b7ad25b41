/*
 * Shows the about screen. It titles the screen from the about string resource and writes the
 * installed package's version name, after a fixed label, into tv_about_2.
 */
package cn.rallatra.voicemail.view;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import cn.rallatra.voicemail.R;

public class AboutDetailActivity extends Activity {
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutdetail);
		tvTitle = (TextView) findViewById(R.id.top_title);
		tvTitle.setText(getResources().getString(R.string.about));
		PackageManager manager = this.getPackageManager();
	    PackageInfo info;
		try {
			// Flag 0 requests only basic package info. If the lookup fails, the stack trace is
			// printed and the version line keeps whatever the layout gives it.
			info = manager.getPackageInfo(this.getPackageName(), 0);
			TextView atvTwo=(TextView) findViewById(R.id.tv_about_2);
			atvTwo.setText("版本："+info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
	}
}
