/*
 * Shows a screen for switching a service on in one of two ways, then leads to MainActivity. The
 * first button makes a network request on a background thread and posts the result to the
 * UI-thread handler. On success the handler marks the checkbox, saves the flag and opens the main
 * screen. The second button saves the same flag and has the handler place a phone call to the
 * service number. The top button goes straight to the main screen.
 */
package cn.rallatra.voicemail.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.rallatra.voicemail.common.logic.VMCommonImpl;
import cn.rallatra.voicemail.util.MyConstant;
import cn.rallatra.voicemail.util.SPUtil;

public class MailBoxBussActivity extends Activity implements View.OnClickListener {
	private TextView top_title;
	private Button btn;
	private Button openOne, openTwo;
	private CheckBox stateCheck;
	private TextView topText, buttomText;
	private VMCommonImpl vmCommonImpl;// 公共方法
	private ProgressDialog prDialog = null;// 进度条
	private SPUtil spUtil;// SP存储
	private final static int ISSLEEP = 1;
	private final static int OPEN_OK = 2;
	private final static int NETWORK_FAIL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mailbox_buss);

		spUtil = new SPUtil(MailBoxBussActivity.this);
		stateCheck = (CheckBox) findViewById(R.id.stateCheck);
		topText = (TextView) findViewById(R.id.topText);
		buttomText = (TextView) findViewById(R.id.buttomText);
		btn = (Button) findViewById(R.id.top_btn);
		top_title = (TextView) findViewById(R.id.top_title);
		btn.setVisibility(View.VISIBLE);
		btn.setText("进入");
		top_title.setText("业务开通");

		openOne = (Button) findViewById(R.id.open_one);
		openTwo = (Button) findViewById(R.id.open_two);
		openOne.setOnClickListener(this);
		openTwo.setOnClickListener(this);

		vmCommonImpl = VMCommonImpl.getInstance();
		// The stored phone number is loaded into the shared constant before any open request can
		// run; the given default is used when nothing has been saved.
		MyConstant.myMobile = spUtil.getString(MyConstant.PHONENUM, "");
		initStr();
		onClickC();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_one: // 开通一
			// The dialog can be cancelled by the user, while the handler also dismisses it once a
			// result arrives.
			prDialog = ProgressDialog.show(this, null, "waiting...", true);
			prDialog.setCancelable(true);
			new Thread() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						// The result of this first request is ignored; only the second request,
						// made after the four-second wait, decides the outcome that is reported.
						vmCommonImpl.openBuss(MyConstant.OPENTYPE1);
						Thread.sleep(4000);
						boolean stateBuss = vmCommonImpl.openBuss(MyConstant.OPENTYPE1);
						msg.what = OPEN_OK;
						msg.obj = stateBuss;
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception, including an interrupted sleep, is reported as
						// NETWORK_FAIL instead of a result.
						handler.sendEmptyMessage(NETWORK_FAIL);
					}
				};
			}.start();
			break;
		case R.id.open_two: // 开通二
			new Thread() {
				@Override
				public void run() {
					// The flag is saved before the call is placed, and the call itself is started
					// on the UI thread through the ISSLEEP message.
					spUtil.saveBoolean(MyConstant.BUSS_FLAG, true);
					handler.sendEmptyMessage(ISSLEEP);
					super.run();
				}
			}.start();
			break;
		}
	}

	/**
	 * The handler is created with the activity, so its messages run on the main thread, where
	 * views and startActivity can be used.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) { // 接受不同的参数做不同的操作
			case OPEN_OK: // 开通结果
				prDialog.dismiss();
				// The object is the boxed Boolean set by the first button's thread.
				boolean stateBuss = (Boolean) msg.obj;
				if (stateBuss) {
					prDialog.dismiss();
					stateCheck.setButtonDrawable(R.drawable.state_open);
					Toast.makeText(MailBoxBussActivity.this, "开通成功!",
							Toast.LENGTH_LONG).show();
					spUtil.saveBoolean(MyConstant.BUSS_FLAG, true);

					// 跳转进入首页
					Intent intent = new Intent(MailBoxBussActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					prDialog.dismiss();
					Toast.makeText(MailBoxBussActivity.this,
							"开通失败，请尝试另外一种方式！", Toast.LENGTH_LONG).show();
				}
				break;
			case ISSLEEP: // 拨号开通
				openByTel();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 拨号开通
	 */
	private void openByTel() {
		String phone = MyConstant.OPEN_SERVICE;
		Uri uri = Uri.fromParts("tel", phone, null);
		// ACTION_CALL dials at once without showing the dialer for confirmation.
		Intent intent = new Intent("android.intent.action.CALL", uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * 初始化组件监听
	 */
	protected void onClickC() {
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转进入首页
				Intent intent = new Intent(MailBoxBussActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * 设置文字信息
	 */
	protected void initStr() {
		String topSource = "<font color='#AD714C' size='1'>"
				+ getResources().getString(R.string.intro) + "</font><br />";
		// Html.fromHtml turns the font tags into coloured text spans for the TextViews.
		String buttomSource = "<font color='#AD714C' size='1'>使用备选方式，若提示类似“</font>"
				+ "<font color='#1389d1' size='1'>MMI码已启动，注册成功</font>"
				+ "<font color='#AD714C' size='1'>”则开通成功，可以进入服务。</font>";
		topText.setText(Html.fromHtml(topSource));
		buttomText.setText(Html.fromHtml(buttomSource));
	}
}
