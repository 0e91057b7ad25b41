/*
 * Single callback that tells the background service whether the main screen is open.
 */
package cn.rallatra.voicemail.systemservice;

/**
 * 后台服务与主Activity通信接口
 */
public interface ISystemServiceDao {
	public void setMainOpen(boolean isMainOpen);
}
