/*
 * Tests LexinSdkHandler against the simulated cameras. The first test registers a frame handler,
 * restarts the handler the way the init screen does and checks that distinct frames arrive while
 * the licence check fails. The second test plugs a Siji camera and checks that the Lexin handler's
 * 1.5 s timer does not clear the global Constant.DEVICE_IS_ONLINE flag. The handler is a
 * singleton, so each test releases it before use to drop any session left by another test.
 */
package com.ixvovo.application.homepage.handler;

import static com.ixvovo.application.homepage.HomepageTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixvovo.application.devicefound.AcceptLicenseInstance;
import com.ixvovo.application.homepage.WiFiHomepageTestSupport;
import com.ixvovo.application.i4seasonUtil.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.camera.SimulatedCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LexinSdkHandlerTest {

    @Test
    public void framesReachTheHomepageAndTheBlankFlashIsRefused() throws Exception {
        WiFiHomepageTestSupport.plug(SimulatedCamera.LEXIN, null);
        WiFiHomepageTestSupport.InitScreen initScreen = new WiFiHomepageTestSupport.InitScreen();
        List<Bitmap> frames = new CopyOnWriteArrayList<>();
        LexinSdkHandler.getInstance().setmHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only what code 100 carries a frame; other messages are ignored.
                if (msg.what == 100) {
                    frames.add((Bitmap) msg.obj);
                }
            }
        });
        // as the init screen starts it
        LexinSdkHandler.getInstance().release();
        LexinSdkHandler.getInstance().initLexin(initScreen);
        // Idling the main looper for 100 ms runs whatever initLexin posted there.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor("frames", () -> frames.size() >= 2);
        assertFalse(frames.get(0).sameAs(frames.get(1)));
        waitFor("the licence check", () -> !initScreen.reports.isEmpty());
        // A single licence error is the only report: no status change arrives for this camera.
        assertEquals(Collections.singletonList("error " + AcceptLicenseInstance.LICENSE_CHECK_ERROR), initScreen.reports);
        // Released at the end so that no running session leaks into the next test.
        LexinSdkHandler.getInstance().release();
    }

    @Test
    public void itsTimerLeavesAnotherCamerasOnlineFlagAlone() throws Exception {
        // A Siji camera is plugged, so no Lexin camera is present for the handler to find.
        WiFiHomepageTestSupport.plug(SimulatedCamera.SIJI, null);
        LexinSdkHandler.getInstance().release();
        // one tick (1.5 s) ends a Lexin session an earlier test may have left behind
        Constant.DEVICE_IS_ONLINE = false;
        Thread.sleep(1700);
        // a Siji camera comes online
        Constant.DEVICE_IS_ONLINE = true;
        // 3.2 s covers two more 1.5 s ticks, and the flag must still be true after them.
        Thread.sleep(3200);
        assertTrue(Constant.DEVICE_IS_ONLINE);
    }
}
