/*
 * Formats milliseconds as hours, minutes and seconds, dropping the remainder: 3725999 gives
 * 01:02:05.
 */
package com.ixvovo.application.i4seasonUtil;

import java.util.Locale;

public class VideoUtils {
	// 毫秒 -> HH:mm:ss
	public static String timeToStr(int ms) {
		int sec = ms / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
	}
}
