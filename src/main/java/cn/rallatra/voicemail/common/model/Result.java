/*
 * Holds a server reply's result code and description, read only through getters.
 */
package cn.rallatra.voicemail.common.model;

/**
 * 服务器返回的结果
 */
public class Result {

	private String result;
	private String desc;

	public String getResult() {
		return result;
	}

	public String getDesc() {
		return desc;
	}
}
