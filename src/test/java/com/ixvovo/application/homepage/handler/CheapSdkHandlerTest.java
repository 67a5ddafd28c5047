/*
 * Drives CheapSdkHandler against the simulated Cheap camera. Homepage and compare-screen handlers
 * on the main looper record what reaches them: frames as Bitmaps, other messages as their what
 * codes. setUp plugs the camera, registers the homepage recorder and only then calls initCheap, so
 * the first frames are caught. tearDown clears the compare handler and de-inits the handler, so
 * each test starts with frames going to the homepage. The InitScreen delegate records licence and
 * status reports.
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
import com.ixvovo.application.mainframe.MainFrameHandleInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.camera.SimulatedCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheapSdkHandlerTest {
    private final WiFiHomepageTestSupport.InitScreen initScreen = new WiFiHomepageTestSupport.InitScreen();
    private final List<Object> homepage = new CopyOnWriteArrayList<>();
    private final List<Object> compare = new CopyOnWriteArrayList<>();

    private static Handler recorder(List<Object> into) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A Bitmap payload is kept as the frame itself; any other message is reduced to
                // its what code.
                into.add(msg.obj instanceof Bitmap ? msg.obj : msg.what);
            }
        };
    }

    /**
     * Counts only the frames, ignoring key and status codes in the same list.
     */
    private static long frames(List<Object> got) {
        return got.stream().filter(o -> o instanceof Bitmap).count();
    }

    @Before
    public void setUp() {
        WiFiHomepageTestSupport.plug(SimulatedCamera.CHEAP, null);
        CheapSdkHandler.getInstance().setmHandler(recorder(homepage));
        CheapSdkHandler.getInstance().initCheap(RuntimeEnvironment.getApplication(), initScreen);
    }

    @After
    public void tearDown() {
        MainFrameHandleInstance.getInstance().setmCameraHandler(null);
        CheapSdkHandler.getInstance().deinitCheap();
    }

    @Test
    public void framesAndKeysReachTheHomepageUntilTheCameraIsUnplugged() throws Exception {
        waitFor("frames", () -> frames(homepage) >= 2);
        // Two different frames show that the simulated camera keeps producing new images, not one
        // repeated picture.
        assertFalse(((Bitmap) homepage.get(0)).sameAs((Bitmap) homepage.get(1)));
        // the simulated camera holds no licence: the check refuses it, it is never reported online
        waitFor("the licence check", () -> !initScreen.reports.isEmpty());
        SimulatedCamera.pressKey(SimulatedCamera.KEY_PHOTO);
        SimulatedCamera.pressKey(SimulatedCamera.KEY_ZOOM_IN);
        // After the two presses, the homepage must receive what code 302, with 5 arriving before
        // it.
        waitFor("the keys", () -> homepage.contains(302));
        assertTrue(homepage.indexOf(5) < homepage.indexOf(302));
        // The firmware version reads "1.0.0" while the camera is connected and becomes "" once it
        // is gone.
        assertEquals("1.0.0", CheapSdkHandler.getInstance().getFw());

        System.setProperty("stub.camera", "none");
        waitFor("offline", () -> initScreen.reports.size() == 2);
        // The list holds exactly two reports: the licence error from the start, then status 0,
        // which also triggers the offline broadcast.
        assertEquals(Arrays.asList("error " + AcceptLicenseInstance.LICENSE_CHECK_ERROR, "status 0"), initScreen.reports);
        assertEquals("", CheapSdkHandler.getInstance().getFw());
    }

    @Test
    public void theCompareScreenTakesTheFramesWhileItIsOpen() throws Exception {
        waitFor("frames", () -> frames(homepage) > 0);
        // Once a compare handler is set, frames go to it instead of the homepage.
        MainFrameHandleInstance.getInstance().setmCameraHandler(recorder(compare));
        long before = frames(homepage);
        waitFor("compare frames", () -> frames(compare) >= 3);
        // The homepage may get at most one more frame after the switch, allowing for one frame
        // already in flight.
        assertTrue(frames(homepage) <= before + 1);
    }
}
