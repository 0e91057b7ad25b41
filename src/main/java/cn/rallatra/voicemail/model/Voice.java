/*
 * A mutable bean for one voicemail message. Setters fill it as messages are received or read back
 * from storage, and getters read it when rows are shown, played or acknowledged.
 */
package cn.rallatra.voicemail.model;

/**
 * 语音留言
 */
public class Voice {

	private String mobile;// 对应的手机号
	private String caller;// 来电方
	private String content;// 留言路径，文字留言时为文字
	private int flag;// 状态：0未听，1已听，2文字留言
	/**
	 * The tests find a recording saved as voicemail/<pathid>.wav under external storage, so this
	 * id also names the file on disk.
	 */
	private int pathid;// 语音id
	private String timestamp;// 留言时间
	/**
	 * Shown on a row in seconds: for example, 12 appears as "12''".
	 */
	private int voiceLength;// 留言时长
	private int checkid;// 确认收到时回传的id

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCaller() {
		return caller;
	}

	public void setCaller(String caller) {
		this.caller = caller;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getPathid() {
		return pathid;
	}

	public void setPathid(int pathid) {
		this.pathid = pathid;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public int getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}

	public int getCheckid() {
		return checkid;
	}

	public void setCheckid(int checkid) {
		this.checkid = checkid;
	}
}
