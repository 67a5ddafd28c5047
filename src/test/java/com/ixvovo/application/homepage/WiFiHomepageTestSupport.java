/*
 * Shared steps for the Wi-Fi homepage tests, run under Robolectric. plug picks the simulated
 * camera through system properties and resets the global Constant flags, so it has to run before a
 * handler or homepage starts. The action helpers click homepage buttons or press simulated camera
 * keys, then poll with HomepageTestSupport.waitFor for a new file, the LAST_SAVE_PATH preference
 * or a started intent. InitScreen is handed to the SDK handlers as their status delegate: it keeps
 * each callback as a string and sends the device-status broadcast whenever a status means offline.
 */
package com.ixvovo.application.homepage;

import static com.ixvovo.application.homepage.HomepageTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.homepage.handler.CheapSdkHandler;
import com.ixvovo.application.homepage.handler.LexinSdkHandler;
import com.ixvovo.application.homepage.handler.LoopThreadRotation;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.photopreview.PhotoPreviewActivity;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.camera.SimulatedCamera;

/** What the init screen does around the Wi-Fi homepages; the tests start behind its licence check. */
public final class WiFiHomepageTestSupport {

    private WiFiHomepageTestSupport() {
    }

    /** The init screen's part: records what the SDKs report, and a camera going offline sends the broadcast it sends. */
    public static final class InitScreen implements CheapSdkHandler.CheapStatusDelegate,
            LexinSdkHandler.LexinStatusDelegate, LoopThreadRotation.DeviceStatusDelegate {
        /**
         * Callbacks can add to this list while the test thread polls it, and a
         * CopyOnWriteArrayList lets that iteration run without a ConcurrentModificationException.
         */
        public final List<String> reports = new CopyOnWriteArrayList<>();

        /**
         * Every callback is recorded first, so a test can check the order of reports; the
         * broadcast with status 0 goes out only for the offline cases.
         */
        private void report(String what, boolean offline) {
            reports.add(what);
            if (offline) {
                MainFrameHandleInstance.getInstance().sendDeviceStatusChangeBoradcastNotify(0, RuntimeEnvironment.getApplication());
            }
        }

        @Override
        public void cheapStatusChange(int status) {
            // For the Cheap SDK, only status 1 counts as online. Any other value, for example the
            // 0 seen after an unplug, is recorded as "status 0" and also triggers the broadcast.
            report("status " + status, status != 1);
        }

        @Override
        public void lexinStatusChange(int status) {
            // The Lexin SDK uses the opposite test: only 0 is offline.
            report("status " + status, status == 0);
        }

        @Override
        public void deviceStatusChange(int status) {
            // For the rotation loop, 1 is the offline value, the reverse of the Cheap delegate's
            // meaning.
            report("status " + status, status == 1);
        }

        @Override
        public void deviceCheckError(int errorCode) {
            // Errors such as the licence check failure are only recorded, never broadcast.
            report("error " + errorCode, false);
        }
    }

    /** The state a homepage started directly finds: no recording, no rotation, no pending licence burn. */
    public static void plug(String camera, String model) {
        // "stub.camera" chooses the simulated camera, and the value "none" unplugs it. A null
        // model clears the property so that no model from an earlier test carries over.
        System.setProperty("stub.camera", camera);
        if (model == null) {
            System.clearProperty("stub.camera.model");
        } else {
            System.setProperty("stub.camera.model", model);
        }
        SimulatedCamera.setSize(640, 480);
        // Drains key presses left over from earlier tests; takeKey returning 0 ends the loop.
        while (SimulatedCamera.takeKey() != 0) {
        }
        // These are static flags that outlive a single test in the same JVM, so each plug puts
        // them back to the values a fresh homepage expects.
        Constant.IS_RECODER_VIDEO = false;
        Constant.CAMERA_ROTATE = 0;
        Constant.DeviceIsOnline = false;
        Constant.IS_OTGCAMERA_HIGH = false;
    }

    /** Takes a photo, then compare opens the photo preview in compare mode. */
    public static void compareOpensThePhotoPreview(Activity activity) throws Exception {
        // The newest photo is noted before the click so waitForNewPhoto can tell the fresh capture
        // apart from older files. Compare is clicked only after that capture exists.
        File before = newest("Image_", Constant.SAVE_PHOTO_SUFFIX);
        activity.findViewById(R.id.homepage_photo).performClick();
        waitForNewPhoto(before);
        activity.findViewById(R.id.homepage_compare).performClick();
        Intent preview = nextStarted(activity);
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra(Constant.PHOTO_VIEW_COMPARE, false));
        // Position 0 means the preview opens at the first entry, the photo just taken.
        assertEquals(0, preview.getIntExtra(Constant.FILENODE_OPEN_POSITION, -1));
    }

    /** Unplugs the camera: the homepage goes back to the init screen. */
    public static void unplugReturnsToTheInitScreen(Activity activity) throws Exception {
        // The homepage must react to the camera disappearing on its own: it starts
        // InitFrameActivity and finishes itself.
        System.setProperty("stub.camera", "none");
        assertEquals(InitFrameActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * The peek only polls and leaves the intent in place; getNextStartedActivity then takes it off
     * the queue, so a second call waits for the next start.
     */
    public static Intent nextStarted(Activity activity) throws Exception {
        waitFor("an activity started", () -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    private static boolean lastSaved(Activity activity, File file) {
        // A null file or an empty preference never matches, because the default "" is not a real
        // file path.
        return file != null && file.getPath().equals(new SpUtils(activity).getString(Constant.LAST_SAVE_PATH, ""));
    }

    /** The photo button, then the camera's shutter key: each writes a JPEG of the given width that becomes the last saved file. */
    public static void photoButtonAndCameraKey(Activity activity, int width) throws Exception {
        File before = newest("Image_", Constant.SAVE_PHOTO_SUFFIX);
        activity.findViewById(R.id.homepage_photo).performClick();
        // The capture has to come out at the expected width, for example 640 right after plug's
        // setSize(640, 480).
        assertEquals(width, waitForNewPhoto(before).getWidth());
        // The photo that just appeared becomes the reference, so the key press has to produce a
        // different, newer file.
        File first = newest("Image_", Constant.SAVE_PHOTO_SUFFIX);
        waitFor("the photo as last saved", () -> lastSaved(activity, first));
        Thread.sleep(1100);
        SimulatedCamera.pressKey(SimulatedCamera.KEY_PHOTO);
        waitForNewPhoto(first);
        waitFor("the key's photo as last saved", () -> lastSaved(activity, newest("Image_", Constant.SAVE_PHOTO_SUFFIX)));
    }

    /** The video button twice, 2 s apart: returns the new video, which is the last saved file and first in the file manager. */
    public static File recordVideo(Activity activity, String suffix) throws Exception {
        // The snapshot lets the poll below ignore a video left behind by an earlier run.
        File before = newest("Video_", suffix);
        activity.findViewById(R.id.homepage_video).performClick();
        // Idling the main looper for 2 s between the two clicks gives the recording its length
        // before it is stopped.
        idle(2000);
        activity.findViewById(R.id.homepage_video).performClick();
        waitFor("the video as last saved", () -> {
            File video = newest("Video_", suffix);
            return video != null && !video.equals(before) && lastSaved(activity, video);
        });
        File video = newest("Video_", suffix);
        // The file manager's list is rebuilt from storage, and its first entry has to be the video
        // just saved, so the list puts the newest video first.
        InitCameraDataInstance.getInstance().initCamerData(null);
        assertEquals(video.getPath(), InitCameraDataInstance.getInstance().getFileVideoArray().get(0).getmFilePath());
        return video;
    }

    public static int mp4Frames(File video) throws Exception {
        // jcodec demuxes the MP4 and reads the frame count from the video track's metadata.
        // Callers use it to check how many frames a recording holds.
        return MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(video)).getVideoTrack().getMeta().getTotalFrames();
    }

    /** Presses a camera key n times (one is read per frame); the zoom overlay ends up showing the given text. */
    public static void zoom(Activity activity, int key, int n, String shown) throws Exception {
        View overlay = activity.findViewById(R.id.show_scale_view);
        TextView text = overlay.findViewById(R.id.image_scale_text);
        // All n presses are queued at once, and the camera hands them out one per frame.
        for (int i = 0; i < n; i++) {
            SimulatedCamera.pressKey(key);
        }
        // Both the text and the overlay's visibility must match before the wait ends.
        waitFor(shown, () -> shown.equals(text.getText().toString()) && overlay.getVisibility() == View.VISIBLE);
        // Waiting 100 ms per press (500 ms for n = 5) and checking again shows that no later frame
        // moved the zoom past the expected text.
        idle(n * 100L);
        assertEquals(shown, text.getText().toString());
    }

    /** Swipes up for the dial and turns it a quarter (11 of its 44 degrees): the image turns 90 degrees. */
    public static void turnDial(Activity activity, TransformativeImageView live) {
        // The width is taken before the turn. After a 90-degree turn the image's height must equal
        // it, within 1 px.
        float width = live.getmImageRect().width();
        activity.findViewById(R.id.upglide_old_view).performClick();
        View dial = activity.findViewById(R.id.camera_rotation_scale);
        assertEquals(View.VISIBLE, dial.getVisibility());
        // The dial has no layout in the test, so it is sized 600 x 1200 here, with its centre at
        // (300, 600), before any touch coordinates mean anything.
        dial.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        dial.layout(0, 0, 600, 1200);
        long t = SystemClock.uptimeMillis();
        // Only a MOVE is sent. The point (357, 306) lies 57 px right of the centre and 294 px
        // above it, which is about 11 degrees clockwise from the top and about 300 px out.
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300 + 57, 600 - 294, 0));
        dial.draw(new Canvas(Bitmap.createBitmap(600, 1200, Bitmap.Config.ARGB_8888)));
        assertEquals(width, live.getmImageRect().height(), 1f);
    }

    /** Drags a brightness slider to 80 %. */
    public static void dragSlider(View slider) {
        // Idling the main looper first gives the slider its size before getWidth and getHeight are
        // read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The thumb radius is taken as half the height, and the track runs between one radius from
        // each end. For a 220 x 20 slider: 10 + (220 - 20) x 0.8 = 170.
        float thumb = slider.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, thumb + (slider.getWidth() - 2 * thumb) * 0.8f, thumb, 0));
    }
}
