/*
 * Registers a phone number: the user must tick the agreement box and enter an 11-character number
 * before the top button starts a background call to VMCommonImpl.register. The call's HashMap
 * comes back through handler as REG_OK, and any exception comes back as NETWORK_FAIL. A "result"
 * of "success" or "exist" caches the number under PHONENUM, which OpenActivity reads, and opens
 * LoginActivity with the number as the "phone" extra. Any other result only toasts the server's
 * "desc". Back opens WelcomeActivity and closes this screen.
 */
package cn.rallatra.voicemail.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.rallatra.voicemail.common.logic.VMCommonImpl;
import cn.rallatra.voicemail.util.MyConstant;
import cn.rallatra.voicemail.util.SPUtil;

import java.util.HashMap;

/**
 * 注册页面
 */
public class RegisterActivity extends Activity {
	private Button btn_determine;
	private EditText phoneNum;
	private TextView regAgree;
	private TextView regAgreement;
	private CheckBox regcheck;
	/**
	 * Created only when a registration starts. The REG_OK and NETWORK_FAIL branches dismiss it.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Written on the UI thread before the worker starts, so the worker registers the text as it
	 * was at the moment of the click.
	 */
	private String strPhoneNum = "";
	private SPUtil spUtil;
	/**
	 * Message codes shared by the worker thread and handler. handleMessage also handles a code of
	 * -2.
	 */
	private static final int REG_OK = 2;
	private static final int NETWORK_FAIL = 3;
	private VMCommonImpl vmCommonImpl;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		spUtil = new SPUtil(this);
		// 顶部添加完成按钮
		btn_determine = (Button) findViewById(R.id.top_btn);
		btn_determine.setText("确定");
		btn_determine.setVisibility(View.VISIBLE);
		// 标题
		titleText = (TextView) findViewById(R.id.top_title);
		titleText.setText("注册");

		Typeface typeface = Typeface.create("黑体", Typeface.NORMAL);
		regAgree = (TextView) findViewById(R.id.regAgree);
		regAgreement = (TextView) findViewById(R.id.regAgreement);
		regcheck = (CheckBox) findViewById(R.id.regcheck);
		phoneNum = (EditText) findViewById(R.id.inputText);

		regAgree.setTypeface(typeface);
		regAgreement.setTypeface(typeface);
		// 点击事件集合
		onClickCollection();
	}

	protected void onClickCollection() {

		// 跳转到‘用户协议’页面
		regAgree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,
						AgreementActivity.class);
				startActivity(intent);
			}
		});
		// 完成按钮，（注册）
		btn_determine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				strPhoneNum = phoneNum.getText().toString();
				vmCommonImpl = VMCommonImpl.getInstance();
				// 未同意‘用户协议’
				if (!regcheck.isChecked()) {
					Toast tt = Toast
							.makeText(getApplicationContext(),
									"阅读并接受留言信箱使用条款后才能使用本软件服务",
									Toast.LENGTH_LONG);
					tt.setGravity(Gravity.CENTER, 0, 0);
					tt.show();
				}
				// 手机号码规则判断
				else if (strPhoneNum.length() != 11) {
					Toast tt = Toast.makeText(getApplicationContext(),
							"请输入正确的手机号", Toast.LENGTH_SHORT);
					tt.setGravity(Gravity.CENTER, 0, 0);
					tt.show();
				} 
				// 进行注册操作
				else {
					progressDialog = ProgressDialog.show(      
							RegisterActivity.this, null, "正在注册......", true);
					// Being cancelable lets Back close the dialog. The worker thread keeps running
					// and its message is still handled.
					progressDialog.setCancelable(true);
					new Thread() {
						@Override
						public void run() {
							// obtainMessage takes a pooled Message already targeted at handler.
							Message msg = handler.obtainMessage();
							try {
								HashMap<String, String> result = vmCommonImpl
										.register(strPhoneNum, MyConstant.GET);
								msg.what = REG_OK;
								msg.obj = result;
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(NETWORK_FAIL);
							}
						}
					}.start();
				}
			}
		});

		// 同意协议
		regcheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled when onClick runs, so isChecked gives the new
				// state and the drawable follows it.
				if (regcheck.isChecked()) {
					regcheck.setButtonDrawable(R.drawable.item_marked);
				} else {
					regcheck.setButtonDrawable(R.drawable.item_unmarked);
				}
			}
		});
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// For NETWORK_FAIL obj is null. The cast still succeeds, and result is only read in
			// the REG_OK branch.
			HashMap<String, String> result = (HashMap<String, String>) msg.obj;
			switch (msg.what) {
			case REG_OK:
				progressDialog.dismiss();
				// 注册成功或号码已注册
				if ("success".equals(result.get("result")) || "exist".equals(result.get("result"))) {
					// 缓存手机号
					spUtil.saveString(MyConstant.PHONENUM,
							phoneNum.getText().toString());
					Toast.makeText(RegisterActivity.this, result.get("desc"),
							Toast.LENGTH_LONG).show();
					// 进入登录页面
					Intent intent = new Intent(RegisterActivity.this,
							LoginActivity.class);
					// LoginActivity receives the number under the "phone" extra.
					intent.putExtra("phone", phoneNum.getText()
							.toString());
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(RegisterActivity.this, result.get("desc"),
							Toast.LENGTH_LONG).show();
				}
				break;

			case -2:
				Toast toastNotChinaUnicom = Toast.makeText(
						RegisterActivity.this, "暂不支持该运营商手机号码", Toast.LENGTH_SHORT);
				toastNotChinaUnicom.setGravity(Gravity.CENTER, 0, 0);
				toastNotChinaUnicom.show();
				break;
				
			case NETWORK_FAIL:
				progressDialog.dismiss();
				Toast tt = Toast.makeText(getApplicationContext(),
						"请检查网络是否正常。", Toast.LENGTH_SHORT);
				tt.setGravity(Gravity.CENTER, 0, 0);
				tt.show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();

		// Matching only ACTION_DOWN keeps one press from opening WelcomeActivity twice. The event
		// is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			Intent intent = new Intent(RegisterActivity.this,
					WelcomeActivity.class);
			startActivity(intent);

			finish();
		}

		return super.dispatchKeyEvent(event);
	}

}
