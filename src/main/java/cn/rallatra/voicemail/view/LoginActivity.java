/*
 * Lets the user log in with a phone number and a password, or skips straight past the form when
 * preferences show an earlier login. Both the skip path and a successful login choose the next
 * screen from the stored BUSS_FLAG. When it is true they open MainActivity and also close the
 * welcome screen; otherwise they open MailBoxBussActivity. A login runs login() on a worker
 * thread. That method posts the JSON request, records the buss_flag it gets back and returns a
 * boolean, which the main-thread Handler receives as LOGIN_OK. The handler then saves the phone
 * number, the password and the login flag before moving on.
 */
package cn.rallatra.voicemail.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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

public class LoginActivity extends Activity {

  /**
   * Message codes for the Handler. NETWORK_FAIL and LOGIN_OK come from the login worker, ISSLEEP
   * only clears isSleep, and -2, -1 and 0 are the other values the handler understands.
   */
  private static final int NETWORK_FAIL = 3;
  private static final int LOGIN_OK = 2;
  private static final int ISSLEEP = 1;

  /**
   * This is static, so it is shared by every LoginActivity instance. Only the handler changes it.
   */
  private static boolean isSleep = false;
  
  private SPUtil spUtil;

  private EditText etPhoneNum;
  private EditText etCheckCode;
  private TextView tvGetCheckCode;
  private CheckBox cbAgreement;
  private Button btnLogin;
  private TextView tvAgree;
  private TextView tvAgreement;

  // 登录进度对话框
  private ProgressDialog progressDialog = null;

  private String phoneNum;
  private String checkCode;
  
  private String regPhone;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Must be set before the login check below, which reads from preferences before any view
    // exists.
    spUtil = new SPUtil(LoginActivity.this);
    // 已登陆的跳过登陆页面
    boolean hasLogin = spUtil.getBoolean(MyConstant.ALREADY_LOGIN_KEY, false);
    Log.i("login", "hasLogin++" + hasLogin);
    boolean isOpen = spUtil.getBoolean(MyConstant.BUSS_FLAG, false);
    Log.i("login", "isOpen++" + isOpen);
    // Example: with ALREADY_LOGIN_KEY true and BUSS_FLAG false, the app opens MailBoxBussActivity
    // and this activity finishes without inflating its layout.
    if (hasLogin) {
      MyConstant.myMobile= spUtil.getString(MyConstant.PHONENUM, "");
      Intent mainIntent;
      if (isOpen) {
        mainIntent = new Intent(this, MainActivity.class);
        // 终止欢迎页面
        if (WelcomeActivity.welActivity != null) {
          WelcomeActivity.welActivity.finish();
        }
      } else {
        mainIntent = new Intent(this, MailBoxBussActivity.class);
      }
      startActivity(mainIntent);
      // On this path setContentView is never called, so none of the view fields below are
      // assigned.
      finish();
    } else {
      setContentView(R.layout.login);
      regPhone = getIntent().getStringExtra("phone");
      // 黑體
      Typeface typeface = Typeface.create("黑体", Typeface.NORMAL);
      etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
      // Fills both fields with the last saved phone number and password. If nothing is stored,
      // both default to an empty string.
      String phone=spUtil.getString(MyConstant.PHONENUM, "");
      etPhoneNum.setText(phone);
      etCheckCode = (EditText) findViewById(R.id.etCheckCode);
      String code=spUtil.getString(MyConstant.CHECK_CODE, "");
      etCheckCode.setText(code);
      tvGetCheckCode = (TextView) findViewById(R.id.tvGetCheckCode);
      tvGetCheckCode.setText("忘记密码");
      tvGetCheckCode.setTypeface(typeface);

      tvAgree = (TextView) findViewById(R.id.tvAgree);
      tvAgree.setText("点此注册");
      tvAgree.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View arg0) {
          Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
          startActivity(intent);
        }
      });
      tvAgreement = (TextView) findViewById(R.id.tvAgreement);
      tvAgreement.setText("未注册账号？");

      cbAgreement = (CheckBox) findViewById(R.id.cbAgreement);

      btnLogin = (Button) findViewById(R.id.top_btn);
      btnLogin.setVisibility(View.VISIBLE);
      btnLogin.setText("登录");
      
      // Puts focus where typing is still needed: the phone field when it is empty, otherwise the
      // password field.
      if(etPhoneNum.getText().toString().length()==0){
        etPhoneNum.requestFocus();
      }else{
        etCheckCode.requestFocus();
      }
      
      etPhoneNum.setInputType(InputType.TYPE_CLASS_PHONE);
      tvGetCheckCode.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View arg0) {
          Intent intent = new Intent(LoginActivity.this, ForgetPwActivity.class);
          startActivity(intent);
        }

        // Posts {"mobile": number} as JSON and counts the sent and received byte totals through
        // HttpService. It posts -1 when the reply has no "result" or the result is "fail", and -2
        // when the result is "nounicommobile". Any other result sends nothing.
        private void getCheckCode() throws Exception {
          JSONObject json = new JSONObject();
          URL url = new URL(
              "http://203.0.113.10:9810/voice/getCheckCode");
          HttpURLConnection hurl = (HttpURLConnection) url.openConnection();
          hurl.setDoOutput(true);
          OutputStream os = hurl.getOutputStream();
          String phoneNum = etPhoneNum.getText().toString();
          try {
            json.put("mobile", phoneNum);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          byte[] requestBytes = json.toString().getBytes();
          HttpService.handleSendFlow(LoginActivity.this, requestBytes.length);
          os.write(requestBytes);
          os.flush();
          os.close();
          InputStream is = hurl.getInputStream();
          byte[] responseBytes = MyMethods.getByteContent(is);
          HttpService.handleAcceptFlow(LoginActivity.this,responseBytes.length);
          String resultJson = new String(responseBytes);
          JSONObject jsb = new JSONObject(resultJson);
          String result = null;
          if (jsb.has("result")) {
            result = jsb.getString("result");
          }
          if (result == null || "fail".equals(result)) {
            Message msg = new Message();
            msg.what = -1;
            handler.sendMessage(msg);
          }
          if(result!=null&&"nounicommobile".equals(result)){
            Message msg = new Message();
            msg.what = -2;
            handler.sendMessage(msg);
          }

        }
      });
      cbAgreement.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View arg0) {
          if (cbAgreement.isChecked()) {
            cbAgreement.setButtonDrawable(R.drawable.item_marked);
          } else {
            cbAgreement.setButtonDrawable(R.drawable.item_unmarked);
          }
        }
      });

      btnLogin.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View arg0) {
          phoneNum = etPhoneNum.getText().toString();
          checkCode = etCheckCode.getText().toString();
          // The checks run in this order and stop at the first failure. Example: with the box
          // ticked, an 11-digit number and the five-character password "12345", only the password
          // toast appears and no request is made.
          if (!cbAgreement.isChecked()) {
            Toast tt = Toast.makeText(getApplicationContext(), "阅读并接受留言信箱使用条款后才能使用本软件服务", Toast.LENGTH_LONG);
            tt.setGravity(Gravity.CENTER, 0, 0);
            tt.show();
          } else if (phoneNum.length() != 11) {
            Toast tt = Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT);
            tt.setGravity(Gravity.CENTER, 0, 0);
            tt.show();
          } else if (checkCode.length() != 6) {
            Toast tt = Toast.makeText(getApplicationContext(), "请输入正确的密码", Toast.LENGTH_SHORT);
            tt.setGravity(Gravity.CENTER, 0, 0);
            tt.show();
          } else {
            // Cancelable, so the user can dismiss the dialog while the request goes on. The
            // handler still calls dismiss() on it when the reply arrives.
            progressDialog = ProgressDialog.show(LoginActivity.this, null, "登录中......",
                true);
            progressDialog.setCancelable(true);
            new Thread() {
              @Override
              public void run() {
                // login() handles malformed-URL and JSON errors itself and returns false for them.
                // Only IOException and runtime exceptions reach this catch and become
                // NETWORK_FAIL.
                Message msg = handler.obtainMessage();
                try {
                  boolean result = login(phoneNum, checkCode);
                  msg.what = LOGIN_OK;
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

    }
  }
  
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // Cases -2 and -1 clear isSleep and show a short toast; case 0 sets isSleep and shows
        // nothing.
        case -2:
          isSleep = false;
          Toast toastNotChinaUnicom = Toast.makeText(LoginActivity.this, "暂不支持该运营商手机号码", Toast.LENGTH_SHORT);
          toastNotChinaUnicom.setGravity(Gravity.CENTER, 0, 0);
          toastNotChinaUnicom.show();
          break;
        case -1:
          isSleep = false;
          Toast toastFail = Toast.makeText(LoginActivity.this, "验证码获取", Toast.LENGTH_SHORT);
          toastFail.setGravity(Gravity.CENTER, 0, 0);
          toastFail.show();
          break;
        case 0:
          isSleep = true;
          break;
        case ISSLEEP:
          isSleep = false;
          break;
        case LOGIN_OK:
          progressDialog.dismiss();
          // The worker stores a Boolean in obj only for LOGIN_OK, so this cast is reached only
          // with that kind of message.
          boolean result = (Boolean) msg.obj;
          if (result) {
            // Saves the login flag, the phone number and the password so the next onCreate can
            // skip the form and refill the fields.
            spUtil.saveBoolean(MyConstant.ALREADY_LOGIN_KEY, true);
            // 保存手机号
            spUtil.saveString(MyConstant.PHONENUM, phoneNum);
            // 保存密码
            spUtil.saveString(MyConstant.CHECK_CODE,checkCode);
            MyConstant.myMobile = phoneNum;
            // This reads the BUSS_FLAG value that login() wrote on the worker thread before it
            // sent this message.
            boolean isAlOpen = spUtil.getBoolean(MyConstant.BUSS_FLAG, false);
            Intent intent;
            Log.i("login", "isOpen++" + isAlOpen);
            if (isAlOpen) {
              intent = new Intent(LoginActivity.this, MainActivity.class);
              // 终止欢迎页面
              if (WelcomeActivity.welActivity != null) {
                WelcomeActivity.welActivity.finish();
              }
            } else {
              intent = new Intent(LoginActivity.this, MailBoxBussActivity.class);
            }
            startActivity(intent);
            finish();
          }else{
            Toast tt = Toast.makeText(getApplicationContext(),  "您输入手机号和密码不匹配", Toast.LENGTH_SHORT);
            tt.setGravity(Gravity.CENTER, 0, 0);
            tt.show();
          }
          break;
        case NETWORK_FAIL:
          progressDialog.dismiss();
          Toast tt = Toast.makeText(getApplicationContext(), "请检查网络是否正常。", Toast.LENGTH_SHORT);
          tt.setGravity(Gravity.CENTER, 0, 0);
          tt.show();
          break;
        default:
          break;
      }
      super.handleMessage(msg);
    }
  };

  /**
   * Sends mobile, password and the fixed token "NO" as JSON to MyConstant.REQUEST_LOGIN. Returns
   * true only when the reply's result is "success", and in that case also saves BUSS_FLAG.
   */
  private boolean login(String phoneNum, String checkCode) throws IOException {
    try {
      URL url = new URL(MyConstant.REQUEST_LOGIN);
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      // Gives up after 8 seconds when connecting and 5 seconds when waiting for data. Either
      // timeout throws an IOException, which the caller turns into NETWORK_FAIL.
      connection.setConnectTimeout(8000);
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setReadTimeout(5000);
      OutputStream os = connection.getOutputStream();
      JSONObject jso = new JSONObject();
      jso.put("mobile", phoneNum);
      jso.put("password", checkCode);
      jso.put("token", "NO");
      byte[] requestBytes = jso.toString().getBytes();// 将参数转换为字节数组
      HttpService.handleSendFlow(LoginActivity.this, requestBytes.length);
      os.write(requestBytes);// 输出参数
      os.flush();
      os.close();
      InputStream is = connection.getInputStream();
      byte[] responseBytes = MyMethods.getByteContent(is);
      HttpService.handleAcceptFlow(LoginActivity.this, responseBytes.length);
      String result = new String(responseBytes);
      JSONObject jsb = new JSONObject(result);
      // getString throws JSONException if the key is absent, so a reply without "result" ends in
      // the catch below and returns false.
      String isOk = jsb.getString("result");
      if ("success".equals(isOk)) {
        int isBuss = jsb.getInt("buss_flag");
        Log.i("login", "是否开通++" + isBuss);
        // The flag is stored inverted: a buss_flag of 0 saves true, and any other number saves
        // false. Example: buss_flag 1 leads to MailBoxBussActivity after login.
        if (isBuss == 0) {
          // 是否开通业务
          spUtil.saveBoolean(MyConstant.BUSS_FLAG, true);
        } else {
          spUtil.saveBoolean(MyConstant.BUSS_FLAG, false);
        }
        return true;

      }
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (JSONException jse) {
      jse.printStackTrace();
    }
    return false;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Back opens WelcomeActivity and finishes this screen on key-down only, so the matching key-up
    // does not start it a second time.
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if (event.getAction() == KeyEvent.ACTION_DOWN) {// 按下 UP 抬起
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
      }
    }

    // The event still goes on to the default handling after the redirect above.
    return super.dispatchKeyEvent(event);
  }
  
  @Override
  protected void onResume() {
    // Refreshes the phone field from preferences each time the screen comes back. For example,
    // after a successful password reset in ForgetPwActivity it shows the number saved there.
    String phone = spUtil.getString(MyConstant.PHONENUM, "");
    etPhoneNum.setText(phone);
    super.onResume();
  }

}
