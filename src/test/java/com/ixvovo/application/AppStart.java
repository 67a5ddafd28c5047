/*
 * Launches the app from its launcher intent under Robolectric while the statistics and licence
 * servers run, prints what the screens show, and saves a PNG of the last one. start accepts the
 * user notice if it appears and grants exactly the permissions then requested. For eight seconds
 * it follows the activities the app starts. show and screenshot read the same top activity and
 * showing dialogs, and draw lays each window out into the bitmap.
 */
package com.ixvovo.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import com.icartool.otgcamera.R;
import com.ixvovo.application.initframe.dialog.UserNoticeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubs.server.LicenseServer;
import stubs.server.StatisticsServer;

/**
 * Starts the app as its launcher does, with the vendor servers stood in, and shows what it does:
 * mvn -q test -Dtest=AppStart -Dstub.camera=none|siji|lexin|cheap|uvc|aoa   (screenshot: target/appstart.png)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws IOException {
        // Both servers start before the launch so that the app's first requests reach them; the
        // finally block stops them even when a step throws.
        StatisticsServer statistics = StatisticsServer.start();
        LicenseServer licence = LicenseServer.start();
        try {
            System.out.println("stub.camera = " + System.getProperty("stub.camera"));
            Activity top = AppDriver.launch().get();
            AppDriver.run(1000);
            show("after launch", top);
            UserNoticeDialog notice = AppDriver.dialog(UserNoticeDialog.class);
            if (notice != null) {
                System.out.println("the user agrees to the notice and grants the permissions asked for");
                // The permission request read below is the one made after this click, if any;
                // run(200) gives the click's handlers time to issue it.
                notice.findViewById(R.id.dialog_bottom_button_ok).performClick();
                AppDriver.run(200);
                ShadowActivity.PermissionsRequest asked = shadowOf(top).getLastRequestedPermission();
                if (asked != null) {
                    // The grant goes into the application shadow before the callback, so
                    // permission checks inside onRequestPermissionsResult already see it. The
                    // zero-filled int array means PERMISSION_GRANTED for every entry.
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                    top.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
                }
            }
            // Each pass runs one second and then starts at most one intent the app queued. The
            // started activity becomes top, so the later report and the screenshot use the last
            // one started.
            for (int second = 0; second < 8; second++) {
                AppDriver.run(1000);
                ActivityController<? extends Activity> next = AppDriver.startNext();
                if (next != null) {
                    top = next.get();
                    System.out.println("started " + top.getClass().getName());
                }
            }
            show("after 8 s", top);
            System.out.println("statistics server got: " + statistics.reports);
            System.out.println("licence server got: " + licence.requests);
            File png = new File("target/appstart.png");
            screenshot(top, png);
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            StatisticsServer.stop();
            LicenseServer.stop();
        }
    }

    private static void show(String when, Activity top) {
        System.out.println("== " + when + ": on top " + top.getClass().getName() + (top.isFinishing() ? " (finishing)" : ""));
        System.out.println("   shows " + AppDriver.texts(top.getWindow().getDecorView()));
        // getShownDialogs also holds dialogs shown earlier and since dismissed, so only those
        // still showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                System.out.println("   dialog " + dialog.getClass().getSimpleName() + " shows " + AppDriver.texts(dialog.getWindow().getDecorView()));
    }

    private static void screenshot(Activity activity, File file) throws IOException {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The bitmap takes the configured screen's pixel size: 360 by 640 dp at xhdpi (2x) gives
        // 720 by 1280.
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(activity.getWindow().getDecorView(), canvas, View.MeasureSpec.EXACTLY);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                // Each showing dialog first dims everything drawn so far with black at alpha 0x99
                // (153 of 255, 60 percent), then is drawn centred.
                canvas.drawColor(0x99000000);
                draw(dialog.getWindow().getDecorView(), canvas, View.MeasureSpec.AT_MOST);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Lays the view out in the canvas' size (or less, centred) and draws it. */
    private static void draw(View view, Canvas canvas, int mode) {
        int w = canvas.getWidth(), h = canvas.getHeight();
        // EXACTLY forces the window to fill the canvas; AT_MOST lets a dialog keep its wrapped
        // size, up to the canvas.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, mode), View.MeasureSpec.makeMeasureSpec(h, mode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        canvas.save();
        // The offset centres a smaller view, so a 600-pixel-wide dialog on a 720-pixel canvas
        // shifts by 60; a full-size view gets 0. save and restore keep the shift from moving the
        // next draw.
        canvas.translate((w - view.getMeasuredWidth()) / 2f, (h - view.getMeasuredHeight()) / 2f);
        view.draw(canvas);
        canvas.restore();
    }
}
