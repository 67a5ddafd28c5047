/*
 * Persists the chosen language code in a private preferences file and key, both named "language".
 * getSetLanguage reads the code and registers that preferences object with WDApplication;
 * setLanguage writes through WDApplication.getLanguageRecord, so a read normally comes first.
 */
package com.ixvovo.application.Language;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvovo.application.WDApplication;

/**
 * Title: LanguageInfo
 * Description: 用户选择的语言，保存在 WDApplication 的 languageRecord 中
 */
public class LanguageInfo {
	private static final String KEY_LANGUAGE = "language";
	private static final LanguageInfo instance = new LanguageInfo();
	// 跟随系统语言
	public static boolean isAUTO = false;

	public static LanguageInfo getInstance() {
		return instance;
	}

	// 已保存的语言代码，未保存时为 ""
	public String getSetLanguage(Context context) {
		SharedPreferences record = context.getSharedPreferences(KEY_LANGUAGE, Context.MODE_PRIVATE);
		WDApplication.getInstance().setLanguageRecord(record);
		return record.getString(KEY_LANGUAGE, "");
	}

	public void setLanguage(String code) {
		// apply() writes to disk in the background, while the new value can be read back at once.
		WDApplication.getInstance().getLanguageRecord().edit().putString(KEY_LANGUAGE, code).apply();
	}
}
