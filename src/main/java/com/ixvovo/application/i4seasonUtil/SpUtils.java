/*
 * Thin wrapper over the private preferences file named config. Each getter returns the given
 * default when the key is missing. Each put or remove commits with apply, which updates memory at
 * once and writes to disk in the background.
 */
package com.ixvovo.application.i4seasonUtil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Title: SpUtils
 * Description: 应用配置，所有调用者共用一个 SharedPreferences 文件
 */
public class SpUtils {
	private static final String SP_NAME = "config";
	/**
	 * getSharedPreferences returns one object per name within the process, so a value put through
	 * one SpUtils is visible through any other.
	 */
	private SharedPreferences sp;

	public SpUtils(Context context) {
		sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return sp.getLong(key, defValue);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).apply();
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public void remove(String key) {
		sp.edit().remove(key).apply();
	}
}
