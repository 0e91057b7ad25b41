/*
 * Shows a fixed help screen: it sets the shared top title and fills one TextView with built-in
 * HTML text that describes the service, what the user must have enabled to use it, and who can use
 * it.
 */
package cn.rallatra.voicemail.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.TextView;

public class HelpActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.help);
    TextView titleText = (TextView) findViewById(R.id.top_title);
    titleText.setText("帮助");
    //黑體
    Typeface typeface = Typeface.create("黑体", Typeface.NORMAL);
    TextView tvHelp = (TextView) findViewById(R.id.mv_help);
    tvHelp.setTypeface(typeface);
    String source = "<font color='#878787' size='2'>1、"+"留言信箱”是一款提供手机“语音信箱”相关服务的应用软件，当用户手机处于关机或无信号时，系统会将来电转入留言信箱语音平台，当用户手机开机或恢复网络连接时，“留言信箱”会收取来电者的语音留言信息;<br />2、 使用“留言信箱”业务，需要用户已经开通“呼叫不可及”语音呼叫转移业务，系统会告知未开通本业务的用户开通方式以及引导用户快速开通，语音呼叫转移相关费用由运营商收取，“留言信箱”软件服务提供商不会收取任何费用;<br />3、本软件暂时只提供语音呼叫转移开通业务，若您需要取消本业务可致电中国联通客服中心10010受理；</font><br /><font color='#878787' size='2'>4、本软件暂时仅限广东省中国联通用户使用。<br /></font>";
    // Html.fromHtml turns the font tags into coloured text and each <br /> into a line break, so
    // the four numbered points appear on separate lines.
    tvHelp.setText(Html.fromHtml(source));
    
  }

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
