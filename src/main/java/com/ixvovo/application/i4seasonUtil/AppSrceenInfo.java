/*
 * Holds display metrics captured from an Activity and uses them to tell phones from larger
 * screens. Before initScreenPixValue runs, it falls back to the system resources' metrics. dip2px
 * only delegates to UtilTools.
 */
package com.ixvovo.application.i4seasonUtil;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Title: AppSrceenInfo
 * Description: 屏幕信息，未初始化时取系统的屏幕参数
 */
public class AppSrceenInfo {
	private static final AppSrceenInfo instance = new AppSrceenInfo();
	private DisplayMetrics metrics;

	public static AppSrceenInfo getInstance() {
		return instance;
	}

	public void initScreenPixValue(Activity activity) {
		metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	// 最短边小于 600dp 为手机
	public boolean isPhoneVersion() {
		DisplayMetrics dm = metrics != null ? metrics : Resources.getSystem().getDisplayMetrics();
		// A shortest side of 1080 px at density 3.0 is 360 dp, so the device counts as a phone.
		return Math.min(dm.widthPixels, dm.heightPixels) / dm.density < 600;
	}

	public int dip2px(Context context, float dpValue) {
		return UtilTools.dp2px(context, dpValue);
	}
}
