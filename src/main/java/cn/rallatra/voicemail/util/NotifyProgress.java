/*
 * Single-method callback that hands an int flow value to whatever implements it.
 */
package cn.rallatra.voicemail.util;

/**
 * 通知更新圆形进度条
 */
public interface NotifyProgress {
	
	public void notifyProgress(int flow);
	
}
