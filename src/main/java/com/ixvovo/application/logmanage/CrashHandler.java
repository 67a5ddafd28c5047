/*
 * Once init runs, this singleton becomes the process-wide handler for uncaught exceptions and
 * keeps whatever handler was installed before it. Each crash writes the thread name and stack
 * trace to a new file. It then passes the exception to the earlier handler, so that handler still
 * runs.
 */
package com.ixvovo.application.logmanage;

import android.content.Context;
import android.util.Log;

import com.ixvovo.application.i4seasonUtil.AppPathInfo;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Title: CrashHandler
 * Description: 未捕获异常写入日志目录的 crash_<时间>.txt，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// The check makes repeated init calls harmless. Otherwise the saved handler would become
		// this instance, and it would keep calling itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(AppPathInfo.getLogPath());
			dir.mkdirs();
			String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
			PrintWriter out = new PrintWriter(new File(dir, "crash_" + time + ".txt"));
			out.println("thread: " + thread.getName());
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			Log.e("CrashHandler", "write crash", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
