/*
 * Wraps one private SharedPreferences file, named by MyConstant.PROGRAM_NAME, with typed getters
 * that take defaults and savers that write each value at once.
 */
package cn.rallatra.voicemail.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存储工具
 */
public class SPUtil {

	private SharedPreferences sp;

	public SPUtil(Context context) {
		sp = context.getSharedPreferences(MyConstant.PROGRAM_NAME,
				Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		// commit writes synchronously, so a value saved here can be read by the next SPUtil
		// created in the same process.
		sp.edit().putBoolean(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	/**
	 * A missing key reads as "".
	 */
	public String getString(String key) {
		return getString(key, "");
	}

	public void saveString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public float getFloat(String key, float defValue) {
		return sp.getFloat(key, defValue);
	}

	public void saveFloat(String key, float value) {
		sp.edit().putFloat(key, value).commit();
	}
}
