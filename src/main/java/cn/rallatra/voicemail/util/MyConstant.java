/*
 * Shared constants read across the app: server endpoints, preference keys and timing values.
 */
package cn.rallatra.voicemail.util;

public class MyConstant {

	/**
	 * Poll interval in minutes. MessageReceiver multiplies it by 60 * 1000, so 1 gives 60000 ms.
	 */
	public static final int SLEEP_TIME = 1;
	
	public static final String GET="get";
	public static final String POST="POST";
	
	public static final String REQUEST_FEEDBACK="http://203.0.113.10:9810/voice/comment";
	public static final String REQUEST_VERSION="http://203.0.113.10:9810/voice/version";
	
	public final static String LOGINHOST = "203.0.113.10";//登录接口的IP
	public final static String LOGINPORT = "9820";//登录接口的端口

	/**
	 * MessageReceiver polls this with the phone number, and uses REQUEST_CHECK_VOICE to
	 * acknowledge the last voice id received.
	 */
	public static final String REQUEST_NEW_VOICE = "http://203.0.113.10:9810/voice/getVoice";
	public static final String REQUEST_OPENBUSS = "http://203.0.113.10:9810/voice/openBuss";
	public static final String REQUEST_CHECK_VOICE = "http://203.0.113.10:9810/voice/checkVoice";

	public static final String REQUEST_LOGIN = "http://203.0.113.10:9820/voice/login";
	
	public static final String CHECK_CODE = "check_code";

	/**
	 * Also the name of the folder under external storage where downloaded voices are saved as
	 * id.wav.
	 */
	public static final String PROGRAM_NAME = "voicemail";
	
	public static String myMobile="";

	public static final String ALREADY_LOGIN_KEY = "already_login";
	
	public static final String OPENTYPE1="openType1";
	public static final String OPENTYPE2="openType2";
	
	public static final String OPEN_SERVICE="**62*0200000000#";
	
	public static final String BUSS_FLAG="buss_flag";
	public static String PHONENUM = "phonenum";
	public static final String FORGET="forget";
	
	/**
	 * The send and accept totals are kept in thousands of bytes and are accumulated by HttpService
	 * on non-Wi-Fi networks only.
	 */
	public static final String SP_KEY_FLOW_SEND = "flow_send";//sharedPreferences字段，用于记录发送流量
	public static final String SP_KEY_FLOW_DAY = "flow_day";//sharedPreferences字段，用于记录日期
	public static final String SP_KEY_FLOW_ACCEPT = "flow_accept";//sharedPreferences字段，用于记录接收流量
	
}
