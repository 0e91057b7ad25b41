/*
 * Takes a phone number, checks it on the device, and asks the server on a background thread to
 * handle a forgotten password for it. A tap on the top button runs validateGetPassword, which
 * stores the entered text in the account field. Only if that succeeds does getPasswordAsyncData
 * send the number through VMCommonImpl.register with MyConstant.FORGET. The worker thread reports
 * back through the Handler with what 0 for a "success" result, 1 for any other result, or
 * NETWORK_FAIL on an exception. The handler shows the server's desc text and, on success, saves
 * the number and closes the screen.
 */
package cn.rallatra.voicemail.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.rallatra.voicemail.common.logic.VMCommonImpl;
import cn.rallatra.voicemail.util.MyConstant;
import cn.rallatra.voicemail.util.MyMethods;
import cn.rallatra.voicemail.util.SPUtil;

import java.util.HashMap;

public class ForgetPwActivity extends Activity implements OnClickListener {
  
  private SPUtil spUtil;
  /**
   * Message code for a request that threw; it is kept apart from 0 and 1, which carry the server's
   * own answers.
   */
  private static final int NETWORK_FAIL = 3;
  private TextView titleText;
  private EditText pr_accountedt;
  // 顶部那确定
  private Button btn_determine;
  

  /**
   * validateGetPassword writes this and onClick reads it just after, so validation must run first
   * on every tap.
   */
  private String account;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.forgetpw);
    initView();
  }

  // 初始化组件
  private void initView() {
    spUtil=new SPUtil(this);
    // 顶部的确定按钮
    btn_determine = (Button) findViewById(R.id.top_btn);
    btn_determine.setText("确定");
    btn_determine.setVisibility(View.VISIBLE);
    btn_determine.setOnClickListener(this);

    
    // 设置显示标题
    titleText = (TextView) findViewById(R.id.top_title);
    titleText.setText("忘记密码");
    pr_accountedt=(EditText) findViewById(R.id.forget_inputText);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.top_btn:
        // 重置密码的逻辑
        if (validateGetPassword()) {
          getPasswordAsyncData(account);
        }
        break;
      default:
        break;
    }
  }
  
  /**
   * 验证用户输入的手机号码
   */
  private boolean validateGetPassword() {
    boolean isValid = true;
    // The checks run in order (empty, then format, then carrier), and only the first failing one
    // shows a toast.
    account = pr_accountedt.getText().toString();
    if (account == null || "".equals(account)) {
      showTips("帐号不能为空!请输入您的帐号");
      isValid = false;
    } else if (!account.startsWith("1") || account.length() != 11) {
      showTips("手机号码格式不正确！请检查");
      isValid = false;
    } else if (!MyMethods.getCarrierNumber(account).equals("10010")) {
      showTips("对不起，您的手机号码暂时不能注册，本业务目前只支持中国联通广东省的用户注册使用");
      isValid = false;
    } 
    return isValid;
  }
  
  /**
   * 由于是服务器请求，放入一个线程中
   */
  private void getPasswordAsyncData(String account) {
    Toast tt = Toast.makeText(getApplicationContext(), "正在获取密码,请稍后...", Toast.LENGTH_SHORT);
    tt.setGravity(Gravity.CENTER, 0, 0);
    tt.show();
    new Thread() {
      @Override
      public void run() {
        super.run();
        try {
          // Any exception in this block, including a null result map, skips both sends and turns
          // into one NETWORK_FAIL message, so each request ends in a single message to the
          // handler.
          Message msg = handler.obtainMessage();
          VMCommonImpl rimpl = VMCommonImpl.getInstance();
          HashMap<String, String> result = rimpl.register(account,MyConstant.FORGET);
          if ("success".equals(result.get("result"))) {
            msg.what = 0;
            msg.obj = result;
            handler.sendMessage(msg);
          } else {
            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);
          }
        } catch (Exception e1) {
          e1.printStackTrace();
          handler.sendEmptyMessage(NETWORK_FAIL);
        }

      }
    }.start();
  }
  
  /**
   * 使用Toast显示提示信息
   */
  private void showTips(String text) {
    showTips(text, Toast.LENGTH_LONG);
  }

  /**
   * 使用Toast显示提示信息
   */
  private void showTips(String text, int time) {
    Toast.makeText(this, text, time).show();
  }
  
  /**
   * The handler is created while the activity is constructed on the main thread, so it is bound to
   * that thread's looper. Its toasts and finish() run on the UI thread even though the messages
   * come from the worker.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // NETWORK_FAIL is sent as an empty message, so result is null in that case. Only cases 0 and
      // 1 read from the map.
      HashMap<String, String> result = (HashMap<String, String>) msg.obj;
      switch (msg.what) {
        case 0:
          Toast tt1 = Toast.makeText(getApplicationContext(),result.get("desc"), Toast.LENGTH_SHORT);
          tt1.setGravity(Gravity.CENTER, 0, 0);
          tt1.show();
          // This reads the input field again instead of using the validated account, so it saves
          // whatever the field holds when the reply arrives. LoginActivity.onResume later puts
          // this stored number back into its phone field.
          spUtil.saveString(MyConstant.PHONENUM, pr_accountedt.getText().toString());
          ForgetPwActivity.this.finish();
          break;
        case 1:
          Toast tt3 = Toast.makeText(getApplicationContext(),result.get("desc"), Toast.LENGTH_SHORT);
          tt3.setGravity(Gravity.CENTER, 0, 0);
          tt3.show();
          break;
        case NETWORK_FAIL:
          Toast tt2 = Toast.makeText(getApplicationContext(), "请检查网络是否正常。", Toast.LENGTH_SHORT);
          tt2.setGravity(Gravity.CENTER, 0, 0);
          tt2.show();
          break;
        default:
          break;
      }

      super.handleMessage(msg);
    }
  };

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }
 
  
  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

}
