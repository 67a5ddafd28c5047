/*
 * Checks the crash handler and the file log. The crash test installs a catching default handler
 * and calls CrashHandler.init. It then sends a crash through the new default handler and checks
 * that the crash is written to a crash_ file and also handed to the earlier handler. The log test
 * sets the level switch and checks that only the switched-on level reaches the log_ files.
 */
package com.ixvovo.application.logmanage;

import com.ixvovo.application.i4seasonUtil.AppPathInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	/**
	 * Joins the text of every file in the log folder whose name starts with prefix, so an
	 * assertion holds whichever of those files the text landed in.
	 */
	private static String logText(String prefix) throws Exception {
		StringBuilder text = new StringBuilder();
		for (File f : new File(AppPathInfo.getLogPath()).listFiles()) {
			if (f.getName().startsWith(prefix)) {
				text.append(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
			}
		}
		return text.toString();
	}

	@Test
	public void crashIsWrittenThenHandedOn() throws Exception {
		// A one-element array lets the anonymous handler store the exception it received.
		final Throwable[] handedOn = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				handedOn[0] = e;
			}
		});
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		RuntimeException crash = new RuntimeException("boom at test");
		// Calls the handler installed by init directly, in place of a real uncaught throw, which
		// would end the test thread.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		// The earlier default is restored before the asserts, so a failing assertion does not
		// leave the test's handler installed.
		Thread.setDefaultUncaughtExceptionHandler(before);
		assertSame(crash, handedOn[0]);
		assertTrue(logText("crash_").contains("boom at test"));
	}

	@Test
	public void fileLogKeepsOnlySwitchedOnLevels() throws Exception {
		// With the switch at 16, the level 8 message must be dropped and the level 16 message
		// written after the caller's simple class name.
		LogManagerWD.LOG_SWITCH = 16;
		try {
			LogWD.writeMsg(this, 8, "level eight");
			LogWD.writeMsg(this, 16, "level sixteen");
		} finally {
			// Reset in finally because the switch is static and would otherwise reach other tests.
			LogManagerWD.LOG_SWITCH = 0;
		}
		String log = logText("log_");
		assertTrue(log.contains("CrashHandlerTest: level sixteen"));
		assertEquals(-1, log.indexOf("level eight"));
	}
}
