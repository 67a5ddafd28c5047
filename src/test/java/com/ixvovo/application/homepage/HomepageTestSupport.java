package com.ixvovo.application.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

/** Waiting on the camera threads, and reading back what the homepages show and write. */
public final class HomepageTestSupport {

    public interface Condition {
        boolean holds() throws Exception;
    }

    private HomepageTestSupport() {
    }

    /** Runs the main looper (frames, results) until the condition holds. */
    public static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    public static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    public static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Waits for two different camera frames on the view; returns the last. */
    public static Bitmap waitForChangingFrames(final ImageView view) throws Exception {
        waitFor("a frame", () -> shown(view) != null);
        final Bitmap first = shown(view).copy(Bitmap.Config.ARGB_8888, false);
        waitFor("another frame", () -> !shown(view).sameAs(first));
        return shown(view);
    }

    /** The view as drawn: a round thumbnail has see-through corners and an opaque middle. */
    public static boolean showsRoundImage(ImageView view) {
        if (view.getDrawable() == null || view.getWidth() == 0) {
            return false;
        }
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return Color.alpha(shot.getPixel(1, 1)) == 0 && Color.alpha(shot.getPixel(view.getWidth() / 2, view.getHeight() / 2)) == 255;
    }

    /** The newest file (by its time-stamped name) in the camera folder DCIM/<app> with that start and end, or null. */
    public static File newest(String prefix, String suffix) {
        File[] files = new File(AppPathInfo.getSaveCameraDataPath()).listFiles();
        File newest = null;
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().startsWith(prefix) && f.getName().endsWith(suffix) && (newest == null || f.getName().compareTo(newest.getName()) > 0)) {
                newest = f;
            }
        }
        return newest;
    }

    /** Waits for a photo other than the given one; returns the decoded JPEG. */
    public static Bitmap waitForNewPhoto(final File before) throws Exception {
        final Bitmap[] photo = new Bitmap[1];
        waitFor("the photo", () -> {
            File f = newest("Image_", Constant.SAVE_PHOTO_SUFFIX);
            photo[0] = f == null || f.equals(before) ? null : BitmapFactory.decodeFile(f.getPath());
            return photo[0] != null;
        });
        return photo[0];
    }

    /** Runs the action and waits for the photo it takes (files of earlier tests stay in the folder). */
    public static Bitmap takesPhoto(Runnable action) throws Exception {
        File before = newest("Image_", Constant.SAVE_PHOTO_SUFFIX);
        action.run();
        return waitForNewPhoto(before);
    }

    /**
     * Starts a recording with the action, lets it run until a few frames are written (the encoder is
     * slower than real time, more so on a loaded machine), stops it with the action again and
     * returns the saved MP4, checked by waitForVideo.
     */
    public static File records(Runnable startOrStop) throws Exception {
        final File before = newest("Video_", ".mp4");
        startOrStop.run();
        waitFor("frames being recorded", () -> {
            File f = newest("Video_", ".mp4");
            return f != null && !f.equals(before) && f.length() > 40000;
        });
        startOrStop.run();
        return waitForVideo();
    }

    /**
     * Waits until a recording is saved (the last saved path names an MP4); checks that the file
     * manager's listing (name and suffix) finds it and that it plays: several frames, the first
     * one decodes.
     */
    public static File waitForVideo() throws Exception {
        final SpUtils saved = new SpUtils(RuntimeEnvironment.getApplication());
        waitFor("the saved video", () -> saved.getString(Constant.LAST_SAVE_PATH, "").endsWith(".mp4"));
        File video = new File(saved.getString(Constant.LAST_SAVE_PATH, ""));
        assertEquals(newest("Video_", ".mp4"), video);
        // an MP4 without frames is a few hundred bytes (and can send jcodec's demuxer into a loop)
        assertTrue(video.length() > 10000);
        assertTrue(MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(video)).getVideoTrack().getMeta().getTotalFrames() > 2);
        assertNotNull(FrameGrab.createFrameGrab(NIOUtils.readableChannel(video)).getNativeFrame());
        return video;
    }

    /** The list of the resolution popup last shown. */
    public static ListView resolutionPopupList() {
        return (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_resolution_lv);
    }

    public static TextView row(ListView list, int position) {
        return (TextView) list.getAdapter().getView(position, null, list);
    }

    /** The class name of the next activity the given one started. */
    public static String started(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The live image of the floating window, or null when it is not up. */
    public static ImageView floatingWindowImage() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.small_microscope_photoview) != null) {
                return (ImageView) v.findViewById(R.id.small_microscope_photoview);
            }
        }
        return null;
    }

    /** Ends the activity (its camera stops), with no floating window left behind. */
    public static void close(ActivityController<? extends Activity> controller) {
        FunctionSwitch.SHOW_WINDOE_VIEW = false;
        controller.pause().stop().destroy();
    }

    /** Whether a thread the page started is still alive in a message loop. */
    public static boolean loopingThreadOf(Class<? extends Activity> page) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            boolean loop = false;
            boolean ofPage = false;
            for (StackTraceElement e : stack) {
                loop |= e.getClassName().equals("android.os.Looper") && e.getMethodName().equals("loop");
                ofPage |= e.getClassName().startsWith(page.getName() + "$");
            }
            if (loop && ofPage) {
                return true;
            }
        }
        return false;
    }

    /** Dismisses the first-run guide if it is up. */
    public static void skipGuide(Activity activity) {
        View skip = activity.getWindow().getDecorView().findViewById(R.id.guide_view_click);
        if (skip != null && skip.isShown()) {
            skip.performClick();
        }
    }
}
