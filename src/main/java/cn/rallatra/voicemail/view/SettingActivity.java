/*
 * Settings screen for the voicemail app: it toggles the call-forwarding service, shows and resets
 * the stored data-traffic counters, and opens share, feedback, help and about screens. It also
 * logs off and checks for and installs app updates. One click listener routes every tap by view
 * id. The update check runs on a plain background thread that posts status codes to mHandler,
 * which runs on the UI thread. When a newer version is reported, mHandler asks the user and starts
 * GetApkThread, whose progress callbacks also go back through mHandler. The check thread writes
 * mApkUrl and mApkName, the download thread and the handler read them, and downloadApkInterrupted
 * is shared between the cancel button, the download thread and the install step.
 */
package cn.rallatra.voicemail.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rallatra.voicemail.R;
import cn.rallatra.voicemail.common.logic.VMCommonImpl;
import cn.rallatra.voicemail.systemservice.SystemService;
import cn.rallatra.voicemail.util.ActivityList;
import cn.rallatra.voicemail.util.HttpService;
import cn.rallatra.voicemail.util.MyConstant;
import cn.rallatra.voicemail.util.MyMethods;
import cn.rallatra.voicemail.util.NotifyProgress;
import cn.rallatra.voicemail.util.RequestHandle;
import cn.rallatra.voicemail.util.SPUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {
	/**
	 * Static and set to the application context in onCreate, so other classes can reach a context
	 * that does not hold this activity.
	 */
	public static Context mContext = null;
	private LinearLayout mLinearFlow;
	private TextView mTextvFlowDate, mTextvFlowDetail, mTextvAbout,
			mTextvUpdate, mTextvFeedback, mTextvLogoff, mTextvHelp,topTextView,mTextvshare;
	private MyViewClickListener mViewListener = new MyViewClickListener();
	/**
	 * Status codes posted to mHandler: the negative values come from the APK download and the
	 * positive values from the version check.
	 */
	private static final int STATUS_DOWNLOADING_NEW_VERSION = -4;
	private static final int STATUS_DOWNLOAD_NEW_VERSION_SUCCESS = -1;
	private static final int STATUS_DOWNLOAD_NEW_VERSION_FAIL = -3;
	private static final int STATUS_CONNECTION_ERROR = -2;
	private static final int STATUS_NO_NEW_VERSION = 1;
	private static final int STATUS_ERROR_NEW_VERSION = 2;
	private static final int STATUS_HAVE_NEW_VERSION = 3;
	private static final int STATUS_CHECK_NEW_VERSION = 4;
	private ProgressDialog downLoadApkDialog=null;
	/**
	 * Set true by the download dialog's cancel button and reset to false when GetApkThread starts;
	 * the success branch in mHandler installs only while it is still false.
	 */
	private boolean downloadApkInterrupted=false;
	private String mApkUrl=null;
	/**
	 * Directory for the downloaded APK; mApkName is appended to it directly, so the name must
	 * carry its own leading separator.
	 */
	private String mApkStorePath=null;
	private GetApkThread getApkThread=null;
	private ProgressDialog mCheckVersionDialog = null;
	/**
	 * versionCode as a string, sent to the server and compared as text with the version it
	 * returns; it stays "0" if the package lookup fails.
	 */
	private String mCurrentVersion="0";
	private String mApkName=null;
	
	private TextView tvTitle;
	private CheckBox setCheckBox;
	
	private String phoneNum;
	private SPUtil spUtil;
	private VMCommonImpl vmCommonImpl;
	private static final int DIALOG_LOGOFF = 1;
	
	/**
	 * Every status message from the check and download threads ends here, so all dialog and toast
	 * work happens on the UI thread.
	 */
	private Handler mHandler = new Handler() {//用于接收线程的消息并更新界面
		public void handleMessage(android.os.Message msg) {
			// A check or download that ends after the screen was closed has no window left to show in.
			if (isFinishing())
				return;
			switch (msg.what) {
			// The download dialog is closed first in both outcomes; the installer is launched only
			// if the user did not cancel.
			case STATUS_DOWNLOAD_NEW_VERSION_SUCCESS:
				downLoadApkDialog.cancel();
				if(!downloadApkInterrupted){//没被停止则安装
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Rebuilds the same path GetApkThread wrote to, so mApkStorePath and
						// mApkName must not change between download and install.
						File apkFile = new File(mApkStorePath+mApkName);
						intent.setDataAndType(Uri.fromFile(apkFile),
									"application/vnd.android.package-archive");
						startActivity(intent);
				}
				break;
			case STATUS_DOWNLOAD_NEW_VERSION_FAIL:
			case STATUS_CONNECTION_ERROR:
				downLoadApkDialog.cancel();
				Toast.makeText(SettingActivity.this, "更新包下载失败", Toast.LENGTH_SHORT).show();
				break;
			case STATUS_DOWNLOADING_NEW_VERSION:
				int total = msg.getData().getInt("total");
				// Progress steps 0 to 9 from notifyProgress are scaled by ten onto the dialog's
				// range, for example step 4 shows 40.
				downLoadApkDialog.setProgress(total * 10);
				break;
			case STATUS_NO_NEW_VERSION:
				mCheckVersionDialog.dismiss();
				Toast.makeText(SettingActivity.this, "您安装的是最新版本！", Toast.LENGTH_SHORT).show();
				break;
			case STATUS_ERROR_NEW_VERSION:
				mCheckVersionDialog.dismiss();
				Toast.makeText(SettingActivity.this,"无法检测到最新版本", Toast.LENGTH_SHORT).show();
				break;
			// The spinner from the update tap is dismissed before the prompt appears; only the
			// confirm button starts the download.
			case STATUS_HAVE_NEW_VERSION:
				mCheckVersionDialog.dismiss();
		    	AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
		        builder.setTitle("")
		               .setMessage("留言信箱有新版本，是否更新？");
		        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		                downLoadApkDialog=new ProgressDialog(SettingActivity.this); 
		    			downLoadApkDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    			downLoadApkDialog.setMessage("下载更新包.."); 
		    			downLoadApkDialog.setButton("取消", new DialogInterface.OnClickListener() {
		    				@Override
		    				public void onClick(DialogInterface dialog, int which) {
		    					downLoadApkDialog.dismiss();
		    					downloadApkInterrupted=true;
		    					// Interrupts the download thread; an install is still skipped even
		    					// if the download later reports success, because the flag is now
		    					// true.
		    					getApkThread.interrupt();
		    				}
		    			});   
		    			downLoadApkDialog.show(); 
		    			// A new thread object is made for every download, since a Thread can be
		    			// started only once.
		    			getApkThread=new GetApkThread();
		    			getApkThread.start(); 
		            }
		        });
		        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                dialog.dismiss();
		            }
		        });
		        builder.create();
		        builder.show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		// Registers this screen in the shared ActivityList; onDestroy removes it again.
		ActivityList.activityList.add(this);
		mContext = getApplicationContext();
		spUtil = new SPUtil(this);
		phoneNum = spUtil.getString(MyConstant.PHONENUM, "");
		// Resolves to the data directory plus "/data/" plus the package name, the app's private
		// data folder on the device.
		if(mApkStorePath==null)
			mApkStorePath=Environment.getDataDirectory() +"/data/"+getPackageName();
		// Views must be bound before onResume runs, because onResume writes straight into the
		// traffic text views.
		initView();
		vmCommonImpl = VMCommonImpl.getInstance();
	}

	/**
	 * 初始化控件栏目
	 */
	private void initView() {
		
		tvTitle = (TextView) findViewById(R.id.top_title);
		tvTitle.setText("设置");
		
		
		mLinearFlow = (LinearLayout) findViewById(R.id.linear_settings_flow);

		mTextvFlowDate = (TextView) findViewById(R.id.textv_settings_flow_date);
		mTextvFlowDetail = (TextView) findViewById(R.id.textv_settings_flow_detail);
		mTextvAbout = (TextView) findViewById(R.id.textv_settings_about);
		mTextvUpdate = (TextView) findViewById(R.id.textv_settings_update);
		mTextvFeedback = (TextView) findViewById(R.id.textv_settings_feedback);
		mTextvLogoff = (TextView) findViewById(R.id.textv_settings_logoff);
		mTextvshare = (TextView) findViewById(R.id.textv_settings_share);
		topTextView = (TextView) findViewById(R.id.topTextView);
		mTextvHelp = (TextView) findViewById(R.id.textv_settings_help);
		setCheckBox = (CheckBox) findViewById(R.id.setstateCheck);
		
		mLinearFlow.setOnClickListener(mViewListener);
		mTextvAbout.setOnClickListener(mViewListener);
		mTextvUpdate.setOnClickListener(mViewListener);
		mTextvFeedback.setOnClickListener(mViewListener);
		mTextvLogoff.setOnClickListener(mViewListener);
		mTextvshare.setOnClickListener(mViewListener);
		mTextvHelp.setOnClickListener(mViewListener);
		setCheckBox.setOnClickListener(mViewListener);
		
		// Shows the stored phone number in the log-off label, or nothing after the parentheses
		// when none was saved.
		mTextvLogoff.setText("注销(" + phoneNum + ")");
		
		String topSource = "<font color='#000000' size='3'>设置“呼叫转移”业务的开启和关闭。</font><br />";
		topTextView.setText(Html.fromHtml(topSource));

	}
	
	/**
	 * 监听类
	 * 
	 * @ClassName MyViewClickListener
	 */
	class MyViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			/**设置是否开通呼叫转移业务*/
			case R.id.setstateCheck:
				// Ticking the box requests the service through vmCommonImpl.openBuss; both success
				// and failure return to MainActivity and close this screen. Unticking only changes
				// the icon and sends no request.
				if (setCheckBox.isChecked()) {
					setCheckBox.setButtonDrawable(R.drawable.state_open);
					boolean stateBuss = vmCommonImpl.openBuss(MyConstant.OPENTYPE1);
					if (stateBuss) {
						Toast.makeText(SettingActivity.this, "开通成功!",
								Toast.LENGTH_LONG).show();
						Intent intentsend = new Intent(SettingActivity.this,
								MainActivity.class);
						startActivity(intentsend);
						finish();
					} else {
						Toast.makeText(SettingActivity.this, "开通失败!",
								Toast.LENGTH_LONG).show();
						Intent intentsend = new Intent(SettingActivity.this,
								MainActivity.class);
						startActivity(intentsend);
						finish();
					}
				} else {
					setCheckBox.setButtonDrawable(R.drawable.state_close);
				}
				break;
				
			case R.id.linear_settings_flow:
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
				builder.setMessage("清空流量数据吗？");

				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The date is taken in the GMT+8 zone. Time.month counts from 0,
								// so for example March is stored as 2 and shown as 3.
								Time time = new Time("GMT+8");
								time.setToNow();
								
								int year = time.year;
								int month = time.month + 1;
								int day = time.monthDay;
								
								// Clearing writes zero to both counters; the next onResume reads
								// them back as "0" in K units.
								spUtil.saveFloat(MyConstant.SP_KEY_FLOW_SEND, 0);
								spUtil.saveFloat(MyConstant.SP_KEY_FLOW_ACCEPT, 0);
								
								String timeString = year + "年" + month + "月" + day + "日";
								// The reset date is saved in the year-month-day form, while
								// onResume's own default for a missing date uses only month and
								// day.
								spUtil.saveString(MyConstant.SP_KEY_FLOW_DAY, timeString);
								String timeString1 = "从"+timeString+"至今 ";
								mTextvFlowDate.setText(timeString1);
								String text = "总：0K  发送：0K  接收： 0K  不含WIFI";
								mTextvFlowDetail.setText(text);
							}
						});

				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 不创建
							}
						});

				builder.create().show();
				break;
			case R.id.textv_settings_share:
				Intent intentShare = new Intent(Intent.ACTION_SEND);
		        intentShare.setType("image/*");
		        intentShare.putExtra(Intent.EXTRA_SUBJECT, "分享");
		        intentShare.putExtra(Intent.EXTRA_TEXT, "我在用手机版“留言信箱”，关机或无信号都不会错过来电，分享给您 http://apps.voicebox.example");
		        // FLAG_ACTIVITY_NEW_TASK is set on the inner share intent; the chooser built from
		        // it is what actually starts.
		        intentShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(Intent.createChooser(intentShare, "分享"));
				break;
			case R.id.textv_settings_feedback:
				Intent intentFeedback = new Intent(SettingActivity.this, FeedbackActivity.class);
				Bundle bundle = new Bundle(); 
				// FeedbackActivity receives the number under the key "phone_number", not under
				// MyConstant.PHONENUM.
				bundle.putString("phone_number", phoneNum);
				intentFeedback.putExtras(bundle);
				startActivity(intentFeedback);
				break;
			case R.id.textv_settings_update:
				try {
		    	    // The installed versionCode is what the server compares against, for example
		    	    // code 12 is sent as "12".
		    	    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
		    		mCurrentVersion = Integer.toString(info.versionCode);
		    	} catch (PackageManager.NameNotFoundException e) {
		    	}
				 
				mCheckVersionDialog = new ProgressDialog(SettingActivity.this);
				mCheckVersionDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mCheckVersionDialog.setMessage("Loading...");
				mCheckVersionDialog.show();
				
				// The network call runs off the UI thread and reports back only through mHandler
				// status messages.
				new Thread(){
					public void run(){
						HttpURLConnection conn = null;
						try {
							conn = (HttpURLConnection) new URL(MyConstant.REQUEST_VERSION).openConnection();
						} catch (MalformedURLException e1) {
							e1.printStackTrace();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						conn.setConnectTimeout(5000);
						conn.setDoInput(true);
						// Output is enabled because the version and source are sent as a JSON
						// body, e.g. {"version":"12","source":"android"}.
						conn.setDoOutput(true);
						conn.setReadTimeout(5000);
						OutputStream os = null;
						JSONObject jso = new JSONObject();
						try {
							os = conn.getOutputStream();
							jso.put("version",mCurrentVersion);
							jso.put("source","android");
						} catch (IOException e) {
							e.printStackTrace();
							// Failing to open the output stream is reported as "cannot detect
							// latest version" and ends the thread.
							mHandler.sendEmptyMessage(STATUS_ERROR_NEW_VERSION);
							return;
						} catch (JSONException e) {
							e.printStackTrace();
						}
						byte[] requestBytes = jso.toString().getBytes();
						// The request size is passed to HttpService.handleSendFlow before it is
						// written, and the reply size to handleAcceptFlow after reading, matching
						// the send and receive traffic counters.
						HttpService.handleSendFlow(SettingActivity.this, requestBytes.length);
						try {
							os.write(requestBytes);
							os.flush();
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							byte[] responseBytes = MyMethods.getByteContent(conn.getInputStream());
							HttpService.handleAcceptFlow(SettingActivity.this, responseBytes.length);
							String resultJson= new String(responseBytes);
							JSONObject jsb = new JSONObject(resultJson);
							
							String result = null;
							String version = null;
							
							if(jsb.has("result"))
							{
								result = jsb.getString("result");
							}
							if(jsb.has("version"))
							{
								version = jsb.getString("version");
							}
							
							// A "fail" result takes priority over any version. Otherwise equal
							// strings mean up to date and any other string counts as newer, even a
							// lower number. If the reply has neither key, no message is posted.
							if(result != null && "fail".equals(result))
							{
								Message msg = new Message();
								msg.what = STATUS_ERROR_NEW_VERSION;
								mHandler.sendMessage(msg);
							}
							else if(version != null && mCurrentVersion.equals(version))
							{
								Message msg = new Message();
								msg.what = STATUS_NO_NEW_VERSION;
								mHandler.sendMessage(msg);
							}
							else if(version != null && !mCurrentVersion.equals(version))
							{
								mApkUrl = jsb.getString("url");
								// The name is taken from the last "/" onward, slash included; for
								// "a/b/vm.apk" it is "/vm.apk", which later joins mApkStorePath as
								// a separate path part.
								mApkName=mApkUrl.substring(mApkUrl.lastIndexOf("/"));
								Message msg = new Message();
								msg.what = STATUS_HAVE_NEW_VERSION;
								mHandler.sendMessage(msg);
							}
						} catch (IOException e) {
							Message msg = new Message();
							msg.what = STATUS_ERROR_NEW_VERSION;
							mHandler.sendMessage(msg);
							e.printStackTrace();
						} catch (JSONException e) {
							Message msg = new Message();
							msg.what = STATUS_ERROR_NEW_VERSION;
							mHandler.sendMessage(msg);
							e.printStackTrace();
						}	
					}
				}.start();
				break;
				
			case R.id.textv_settings_help:
				Intent intentHelp = new Intent(SettingActivity.this, HelpActivity.class);
				startActivity(intentHelp);
				break;
				
			case R.id.textv_settings_about:
				Intent intent = new Intent(SettingActivity.this, AboutDetailActivity.class);
				startActivity(intent);
				
				break;
			case R.id.textv_settings_logoff:
				createDialog(DIALOG_LOGOFF);
				break;
			}
		}
	}
	
	/**
	 * Builds and shows an alert for the given id; only DIALOG_LOGOFF adds content, and any other
	 * id shows an empty dialog.
	 */
	public void createDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_LOGOFF:
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle("提示");
			builder.setMessage("确定注销？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					// Log-off clears the login flag, the service flag and the check code, stops
					// SystemService and opens LoginActivity with the phone number filled in. It
					// then ends the whole process.
					spUtil.saveBoolean(MyConstant.ALREADY_LOGIN_KEY, false);
					spUtil.saveBoolean(MyConstant.BUSS_FLAG, false);
					spUtil.saveString(MyConstant.CHECK_CODE, "");
					Intent intent = new Intent(SettingActivity.this,
							SystemService.class);
					stopService(intent);
					Intent loginIntent = new Intent(SettingActivity.this,
							LoginActivity.class);
					loginIntent.putExtra(MyConstant.PHONENUM, phoneNum);
					startActivity(loginIntent);
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					// 不创建
				}
			});
			break;

		default:
			break;
		}
		builder.create().show();

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
    	case KeyEvent.KEYCODE_BACK:
    		// Back always leads to MainActivity, and this screen is finished, before the key is
    		// passed on to the default handling.
    		Intent mainIntent = new Intent(SettingActivity.this, MainActivity.class);
    		startActivity(mainIntent);
    		finish();
    	}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Counters are stored in K. Values of 1024 or more are shown in M, for example 2048
		// becomes 2.0M.
		float send = spUtil.getFloat(MyConstant.SP_KEY_FLOW_SEND, 0);
		float new_send;
		String send_tag = "K";
		if(send < 1024){
			new_send = send;
		}else{
			new_send = send / 1024;
			send_tag = "M";
		}
		
		float accept = spUtil.getFloat(MyConstant.SP_KEY_FLOW_ACCEPT, 0);
		float new_accept;
		String accept_tag = "K";
		if(accept < 1024){
			new_accept = accept;
		}else{
			new_accept = accept / 1024;
			accept_tag = "M";
		}
		
		
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
		String nowDay = formatter.format(new Date());
		String day_http;
		// When no reset date has been saved, today's month and day are shown, so the range starts
		// today.
		String day = spUtil.getString(MyConstant.SP_KEY_FLOW_DAY, nowDay);
		day_http = "从"+day+"至今 ";
		mTextvFlowDate.setText(day_http);
		
		String send_text;
		// An exact zero prints as "0" instead of "0.0".
		if(send == 0){
			send_text = "0";
		}else{
			send_text = String.format("%.1f", new_send);
		}
		
		
		String accept_text;
		if(accept == 0){
			accept_text = "0";
		}else{
			accept_text = String.format("%.1f", new_accept);
		}
		
		
		float total;
		String total_tag = "K";
		float f_send;
		float f_accept;
		// The total is rebuilt from the rounded display texts, converted back to K. For example
		// send 1536 becomes "1.5"M, which is 1536K; added to accept 500 that gives 2036K, shown as
		// "2.0"M.
		if("K".equals(send_tag)){
			f_send = Float.parseFloat(send_text);
		}else{
			f_send =  1024 * Float.parseFloat(send_text);
		}
		
		if("K".equals(accept_tag)){
			f_accept = Float.parseFloat(accept_text);
		}else{
			f_accept = 1024 * Float.parseFloat(accept_text);
		}
		
		total = f_send + f_accept;
		
		// Below 1024 the total stays in K; otherwise it is converted to M like the two parts.
		if(total < 1024){
			
		}else{
			total = total/1024;
			total_tag = "M";
		}
		String total_text;
		if(total == 0){
			total_text = "0";
		}else{
			total_text = String.format("%.1f", total);
		}
		
		String http = "总：" + total_text + total_tag+"  发送："+send_text+""+send_tag+"  接收："+accept_text+""+accept_tag+"  不含WIFI";
		mTextvFlowDetail.setText(http);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityList.activityList.remove(this);
	}
	
	

	/**
	 * Runs the APK download and doubles as its progress callback, turning each callback into a
	 * handler message.
	 */
	private class GetApkThread extends Thread implements NotifyProgress {
		@Override
		public void notifyProgress(int total) {
			android.os.Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("total", total);
			msg.setData(b);
			msg.what = STATUS_DOWNLOADING_NEW_VERSION;
			if (total < 10)
				mHandler.sendMessage(msg);
			else
				mHandler.sendEmptyMessage(STATUS_DOWNLOAD_NEW_VERSION_SUCCESS);
		}

		@Override
		public synchronized void run() {
			downloadApkInterrupted=false;
			try {
				RequestHandle.downLoadApk(SettingActivity.this,mApkUrl,mApkStorePath+mApkName, this);
			} catch (UnsupportedOperationException e) {
				Log.i("set", "error 1");
				mHandler.sendEmptyMessage(STATUS_CONNECTION_ERROR);
			} catch (Exception e) {
				Log.i("set", "error 2");
				mHandler.sendEmptyMessage(STATUS_DOWNLOAD_NEW_VERSION_FAIL);
			}
		}
	}
}
