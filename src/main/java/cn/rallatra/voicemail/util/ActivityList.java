/*
 * Shared static list of activities; killAllActivity finishes each one but leaves the list itself
 * unchanged.
 */
package cn.rallatra.voicemail.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于关闭所有Activity的list
 */
public class ActivityList {
	
	public static List<Activity> activityList=new ArrayList<Activity>();
	
	public static void killAllActivity(){
		for(Activity activity:activityList){
			activity.finish();
		}
	}

}
