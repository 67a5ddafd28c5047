/*
 * Holds the app's chosen language as a code plus a Locale and makes string lookups use that
 * locale. initLanguage or setLanguage picks the locale. getString then re-applies it to any
 * Resources whose configuration has a different locale before it reads the string. CODES and
 * LOCALES are parallel arrays, so a code's index picks its Locale.
 */
package com.ixvovo.application.Language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.ixvovo.application.WDApplication;

import java.util.Arrays;
import java.util.Locale;

/**
 * Title: Strings
 * Description: 多语言字符串，按所选语言读取 res/values* 中的文字
 */
public class Strings {
	// 语言代码与 WSLanguageCV 的列表一致
	private static final String[] CODES = {"english", "tchinese", "schinese", "german", "french", "japanese", "korean", "spanish", "italian"};
	/**
	 * Same order as CODES: setLanguage and codeOf both depend on matching indexes, so add or move
	 * entries in both arrays together.
	 */
	private static final Locale[] LOCALES = {Locale.ENGLISH, Locale.TRADITIONAL_CHINESE, Locale.SIMPLIFIED_CHINESE, Locale.GERMAN,
			Locale.FRENCH, Locale.JAPANESE, Locale.KOREAN, new Locale("es"), Locale.ITALIAN};
	private static String language = "english";
	// null until initLanguage: resources are left as they are
	private static Locale locale;

	public static String getString(int resId, Context ctx) {
		Resources res = ctx.getResources();
		// Skipped while locale is null, so before initLanguage strings come from whatever locale
		// the resources already have.
		if (locale != null && !locale.equals(res.getConfiguration().locale)) {
			applyLocale(res);
		}
		return res.getString(resId);
	}

	public static String getString(int resId) {
		return getString(resId, WDApplication.getInstance());
	}

	public static String getAppName(Context ctx) {
		return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString().replace('/', '_');
	}

	public static String getLanguage() {
		return language;
	}

	public static void initLanguage(Context ctx) {
		locale = systemLocale();
		language = codeOf(locale);
	}

	// "auto" follows the system language
	public static void setLanguage(Context ctx, String code) {
		// "auto" is not in CODES, so i is -1 both for it and for unknown codes; an unknown code
		// returns before any state or resources change.
		int i = Arrays.asList(CODES).indexOf(code);
		if ("auto".equals(code)) {
			locale = systemLocale();
			language = codeOf(locale);
		} else if (i >= 0) {
			locale = LOCALES[i];
			language = code;
		} else {
			return;
		}
		// Both the given context's resources and the application's are updated, because
		// getString(int) reads through the application instance.
		applyLocale(ctx.getResources());
		applyLocale(ctx.getApplicationContext().getResources());
	}

	private static void applyLocale(Resources res) {
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	private static Locale systemLocale() {
		return Resources.getSystem().getConfiguration().locale;
	}

	private static String codeOf(Locale l) {
		// Handled first because LOCALES holds two zh locales and the loop below would always stop
		// at tchinese. For example zh_HK gives tchinese and zh_CN gives schinese.
		if ("zh".equals(l.getLanguage())) {
			String c = l.getCountry();
			return "TW".equals(c) || "HK".equals(c) || "MO".equals(c) || "Hant".equals(l.getScript()) ? "tchinese" : "schinese";
		}
		for (int i = 0; i < LOCALES.length; i++) {
			if (LOCALES[i].getLanguage().equals(l.getLanguage())) {
				return CODES[i];
			}
		}
		// A language with no entry, for example pt, falls back to english.
		return "english";
	}
}
