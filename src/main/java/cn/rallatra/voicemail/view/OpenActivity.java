/*
 * Shows a screen telling the user the voicemail service must be enabled, with a top button that
 * goes straight to MainActivity and a btnLogin button that enables the service. Pressing btnLogin
 * reads the cached PHONENUM from SPUtil. With no number cached, the dial code is called at once.
 * Otherwise a background thread posts the number through openBuss and reports to the main-thread
 * handler as message 0 (IOException), 1 (success, after BUSS_FLAG is saved) or 2 (any other
 * failure).
 */
package cn.rallatra.voicemail.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.rallatra.voicemail.util.HttpService;
import cn.rallatra.voicemail.util.MyConstant;
import cn.rallatra.voicemail.util.MyMethods;
import cn.rallatra.voicemail.util.SPUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务开通提示页面
 */
public class OpenActivity extends Activity implements OnClickListener {
	private Button topButton;
	private TextView tvTopTitle;
	private TextView tvContent;
	private Button btnLogin;
	private SPUtil spUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws, so
		// this call has to stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		spUtil = new SPUtil(this);
		this.setContentView(R.layout.open);
		tvTopTitle = (TextView)findViewById(R.id.top_title);
		tvTopTitle.setText("开通提示");
		tvContent = (TextView)findViewById(R.id.tvContent);
		String content = "\n为了能正常使用留言信箱业务，你需要开通语音信箱业务（开通免费，使用业务均按运营商标准收费，详询10010），已经开通的用户请直接进入，未开通的用户可使用以下方式开通：\n\n";
		tvContent.setText(content);
		TextView tvContent3 = (TextView)findViewById(R.id.tvContent3);
		// Html.fromHtml turns the font tag into a coloured span, so the dial code shows in that
		// colour instead of as raw markup.
		tvContent3.setText(Html.fromHtml("方式2：手动拨打\"<font color='#84aeef'>**62*0201015666#</font>\"开通。"));
		topButton = (Button)findViewById(R.id.top_btn);
		topButton.setVisibility(View.VISIBLE);
		topButton.setText("进入");
		topButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OpenActivity.this,MainActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so Back from MainActivity
				// does not return here.
				finish();
			}
		});
		btnLogin = (Button)findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
	}
	
	// 开通业务：有缓存号码时走网络开通，否则拨号开通
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnLogin:
			String phoneNum = spUtil.getString(MyConstant.PHONENUM,"");
			// The empty default means no number has been cached yet, and only then is the dial
			// code called directly, skipping the network request.
			if("".equals(phoneNum)){
				openByTel();
			}else{
				// Network I/O runs off the main thread, and the outcome goes back through handler
				// because views and startActivity belong on the UI thread.
				new Thread(){
					@Override
					public void run() {
						try {
							boolean flag = openBuss(spUtil.getString(MyConstant.PHONENUM));
							if(flag){
								// The flag is stored before message 1 is sent, so it is already
								// saved when the handler runs.
								spUtil.saveBoolean(MyConstant.BUSS_FLAG, true);
								handler.sendEmptyMessage(1);
							}else{
								handler.sendEmptyMessage(2);
							}
						} catch (IOException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(0);
						}
						super.run();
					}
				}.start();
			}
			break;
		}
	}
	
	/**
	 * 拨号开通业务
	 */
	private void openByTel(){
		Uri uri = Uri.fromParts("tel", "**62*0201015666#", null);
		Intent intentDial = new Intent(Intent.ACTION_CALL,uri);
		// ACTION_CALL places the call without a confirmation step. NEW_TASK lets the call screen
		// start in its own task.
		intentDial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intentDial);
	}
	
	/**
	 * 网络方式开通业务
	 * @param phoneNum 要开通业务的手机号
	 * @return 服务器返回 success 时为 true
	 * @throws IOException 网络异常
	 */
	private boolean openBuss(String phoneNum) throws IOException{
		try {
			URL url = new URL(MyConstant.REQUEST_OPENBUSS);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// A connect timeout after 8 s or a read timeout after 5 s throws an IOException, which
			// reaches the caller and becomes message 0.
			conn.setConnectTimeout(8000);
			conn.setDoInput(true);
			// With output enabled, HttpURLConnection sends the request as a POST, carrying the
			// JSON body written below.
			conn.setDoOutput(true);
			conn.setReadTimeout(5000);
			OutputStream out = conn.getOutputStream();
			JSONObject jobj = new JSONObject();
			jobj.put("mobile", phoneNum);
			jobj.put("method", MyConstant.OPENTYPE2);
			byte[] data = jobj.toString().getBytes();
			// 统计发送流量
			HttpService.handleSendFlow(OpenActivity.this, data.length);
			out.write(data);
			out.flush();
			out.close();
			// On an HTTP error status getInputStream throws an IOException, so the caller treats
			// it as a network error.
			InputStream inputStream = conn.getInputStream();
			String result = new String(MyMethods.getByteContent(inputStream));
			JSONObject jsonObject = new JSONObject(result);
			// For example, {"result":"success"} returns true and {"result":"fail"} returns false.
			// A body without "result" throws a JSONException, which is caught below and gives
			// false.
			String isOk = jsonObject.getString("result");
			if("success".equals(isOk)){
				// 开通成功
				return true;
			}else{
				// 开通失败
				return false;
			}
		} catch (MalformedURLException e){
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Created on the main thread without a Looper argument, this handler runs handleMessage on the
	 * UI thread.
	 */
	Handler handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 0:
					// 网络异常
					Toast.makeText(OpenActivity.this, "请检查网络是否正常。", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// 弹出电话
					openByTel();
					break;
				case 2:
					// 开通失败
					Toast.makeText(OpenActivity.this, "开通失败，请尝试另外一种方式！", Toast.LENGTH_LONG).show();
					break;
				}
			};
		};

}
