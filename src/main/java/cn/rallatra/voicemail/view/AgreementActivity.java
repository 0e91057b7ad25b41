/*
 * Shows the terms-of-use screen with a fixed title and a block of grey, HTML-formatted terms text
 * rendered into tv_agree_c.
 */
package cn.rallatra.voicemail.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.TextView;

import cn.rallatra.voicemail.R;

public class AgreementActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.agreement);
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText("使用条款");
		
		// The typeface is requested by family name and applied before the text is set.
		Typeface tf = Typeface.create("黑体", Typeface.NORMAL);
		TextView agree = (TextView) findViewById(R.id.tv_agree_c);
		agree.setTypeface(tf);
		// Line breaks come only from the <br /> tags, and the font tags colour each block grey.
		String origin = 
				"<font color='#878787' size='2'>" + "在使用本软件前请认真阅读以下条款，同意并接受以下条款可继续使用本软件提供的服务。"+ "</font>" 
			+ "<br />"
			+ "<font color='#878787' size='2'>" +"1、“留言信箱”是一款提供手机“语音信箱”相关服务的应用软件，当用户手机处于关机或无信号时，系统会将来电转入留言信箱语音平台，当用户手机开机或恢复网络连接时，“留言信箱”会收取来电者的语音留言信息；"
			+ "<br />"
			+ "2、使用“留言信箱”业务，需要用户已经开通“呼叫不可及”语音呼叫转移业务，系统会告知未开通本业务的用户开通方式以及引导用户快速开通，语音呼叫转移相关费用由运营商收取，“留言信箱”软件服务提供商不会收取任何费用；"
			+ "<br />"
			+ "3、本软件暂时只提供语音呼叫转移开通业务，若您需要取消本业务可致电中国联通客服中心10010受理；"+ "</font>" 
			+ "<br />"
			+ "<font color='#878787' size='2'>" +"4、本软件暂时仅限广东省中国联通用户使用。"
			+ "<br />"
			+ "</font>";
			
		agree.setText(Html.fromHtml(origin));
    }
}
