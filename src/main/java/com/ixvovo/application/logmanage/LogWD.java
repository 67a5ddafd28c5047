/*
 * Writes app log lines to logcat and appends them to a daily text file under
 * AppPathInfo.getLogPath(), gated by the bits of LogManagerWD.LOG_SWITCH. Both writeMsg overloads
 * funnel file output through the one synchronized writeFile.
 */
package com.ixvovo.application.logmanage;

import android.util.Log;

import com.ixvovo.application.i4seasonUtil.AppPathInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Title: LogWD
 * Description: 应用日志，输出到 logcat 并追加到 AppPathInfo.getLogPath() 下的文件
 */
public class LogWD {
	private static final String TAG = "LogWD";

	public static void writeMsg(Object tag, int level, String msg) {
		// Level is a bit mask tested against the switch: with LOG_SWITCH 3, level 2 gives 3 & 2 =
		// 2 and is logged, level 4 gives 0 and is dropped.
		if ((LogManagerWD.LOG_SWITCH & level) == 0) {
			return;
		}
		String name = tag instanceof String ? (String) tag : tag.getClass().getName();
		// Keeps the part after the last dot, so "com.a.Foo" becomes "Foo"; with no dot,
		// lastIndexOf gives -1 and the whole name stays.
		name = name.substring(name.lastIndexOf('.') + 1);
		Log.d(name, "" + msg);
		writeFile(name + ": " + msg, null);
	}

	public static void writeMsg(Throwable e) {
		Log.e(TAG, "", e);
		// The stack trace always reaches logcat; the file gets it for any nonzero switch, whatever
		// bits are set.
		if (LogManagerWD.LOG_SWITCH != 0) {
			writeFile("", e);
		}
	}

	private static synchronized void writeFile(String msg, Throwable e) {
		Date now = new Date();
		try {
			File dir = new File(AppPathInfo.getLogPath());
			dir.mkdirs();
			// One file per day; the same "now" names the file and stamps the line, so both always
			// agree on the date.
			File file = new File(dir, "log_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".txt");
			PrintWriter out = new PrintWriter(new FileWriter(file, true));
			out.println(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + msg);
			if (e != null) {
				e.printStackTrace(out);
			}
			out.close();
		} catch (Exception ex) {
			Log.w(TAG, "log file: " + ex);
		}
	}
}
