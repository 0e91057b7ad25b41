/*
 * Sends free-text feedback as a JSON object (mobile, comment, source "android") to
 * REQUEST_FEEDBACK on a background thread, counting sent and received bytes through HttpService.
 * The phone number comes from the launching intent's "phone_number" extra and stays null when it
 * is absent. Every path of the request, success or error, ends in doFinish, which shows a
 * thank-you toast and closes the screen. onResume toggles the soft keyboard 500 ms after the
 * screen resumes.
 */
package cn.rallatra.voicemail.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.rallatra.voicemail.util.HttpService;
import cn.rallatra.voicemail.util.MyConstant;
import cn.rallatra.voicemail.util.MyMethods;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {

	private EditText mEdittFeedback = null;

	private String mPhoneNumber = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		mEdittFeedback = (EditText) findViewById(R.id.editt_feedback);
		((TextView) findViewById(R.id.top_title)).setText("意见反馈");
		Button btnSend = (Button) findViewById(R.id.top_btn);
		btnSend.setText("发送");
		btnSend.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mPhoneNumber = bundle.getString("phone_number");
			}
		}
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// The request runs off the UI thread; doFinish goes back to it.
				new Thread() {
					@Override
					public void run() {
						HttpURLConnection connection = null;
						try {
							URL url = new URL(MyConstant.REQUEST_FEEDBACK);
							connection = (HttpURLConnection) url.openConnection();
						} catch (MalformedURLException e) {
							e.printStackTrace();
							doFinish();
							return;
						} catch (IOException e) {
							e.printStackTrace();
							doFinish();
							return;
						}
						// Connect timeout 2 s, read timeout 5 s. With setDoOutput(true),
						// HttpURLConnection sends the body as a POST.
						connection.setConnectTimeout(2000);
						connection.setDoInput(true);
						connection.setDoOutput(true);
						connection.setReadTimeout(5000);
						OutputStream os = null;
						JSONObject jso = new JSONObject();
						try {
							os = connection.getOutputStream();
							jso.put("mobile", mPhoneNumber);
							jso.put("comment", mEdittFeedback.getText().toString());
							jso.put("source", "android");
						} catch (IOException e) {
							e.printStackTrace();
							doFinish();
							return;
						} catch (JSONException e) {
							e.printStackTrace();
							doFinish();
						}
						// getBytes encodes with the platform default charset. Its length is what
						// handleSendFlow counts.
						byte[] requestBytes = jso.toString().getBytes();
						HttpService.handleSendFlow(FeedbackActivity.this, requestBytes.length);
						try {
							os.write(requestBytes);
							os.flush();
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
							doFinish();
							return;
						}
						try {
							InputStream is;
							is = connection.getInputStream();
							byte[] responseBytes = MyMethods.getByteContent(is);
							HttpService.handleAcceptFlow(FeedbackActivity.this,
									responseBytes.length);
							String result = new String(responseBytes);
							JSONObject job = new JSONObject(result);
							// The reply must parse as JSON containing a "result" key, but the
							// value is not used. A missing key or bad JSON goes to the
							// JSONException branch, which also calls doFinish.
							job.getString("result");
							doFinish();
						} catch (IOException e) {
							 e.printStackTrace();
							 doFinish();
						} catch (JSONException e) {
							 e.printStackTrace();
							 doFinish();
						}
					}
				}.start();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// One-shot timer: the task runs once on the timer's own thread after 500 ms, then cancels
		// the timer.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 500);
	}

	/**
	 * Called on success and on every failure path, so the thank-you toast appears whatever the
	 * outcome. Runs on the UI thread.
	 */
	private void doFinish() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(FeedbackActivity.this, "感谢您的宝贵意见，谢谢！", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
