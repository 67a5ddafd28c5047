package com.ixvovo.application.logmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixvovo.application.i4seasonUtil.AppPathInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void aCrashWritesTheCrashLog() throws Exception {
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        Thread camera = new Thread(() -> {
            throw new IllegalStateException("camera stream broke");
        }, "camera");
        camera.start();
        camera.join();

        File[] logs = new File(AppPathInfo.getLogPath()).listFiles((dir, name) -> name.startsWith("crash_"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(log.contains("thread: camera"));
        assertTrue(log.contains("IllegalStateException: camera stream broke"));
    }
}
