/*
 * Exercises the homepage's custom views directly, without an activity for most of them. Each view
 * is given an exact size, fed synthetic touch events, drawn into a bitmap where needed, and then
 * checked through its listener reports or its pixels. GuideView needs a real activity window, and
 * GlideCircleTransform gets its bitmap pool from Glide.
 */
package com.ixvovo.application.homepage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The rotation ring, the dial, the brightness slider, the coach mark and the round thumbnail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomepageControlsTest {

    /**
     * Builds a single event whose down time and event time are both now, with no meta state, and
     * dispatches it straight to the view.
     */
    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /**
     * Exact measure specs followed by layout at (0, 0) fix the view's size, so touch coordinates
     * and drawn pixels map directly onto it.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void ringReportsAbsoluteAngleAndShortWayChange() {
        // The ring is 100 x 100, so its centre is (50, 50) and angles run clockwise from the top.
        CirqueProgressControlViewNew ring = new CirqueProgressControlViewNew(RuntimeEnvironment.getApplication(), null);
        layout(ring, 100, 100);
        final List<String> reports = new ArrayList<>();
        ring.setChangeListener(new CirqueProgressControlViewNew.OnProgressChangeListener() {
            @Override
            public void onProgressChange(int duration, int progress, int changeProgress) {
                reports.add(progress + "/" + changeProgress);
            }

            @Override
            public void onProgressChangeEnd(int duration, int progress, int changeProgress) {
                reports.add("end " + progress + "/" + changeProgress);
            }
        });
        touch(ring, MotionEvent.ACTION_DOWN, 100, 50);   // right: 90
        touch(ring, MotionEvent.ACTION_MOVE, 50, 100);   // bottom: 180
        touch(ring, MotionEvent.ACTION_MOVE, 0, 50);     // left: 270
        touch(ring, MotionEvent.ACTION_MOVE, 45, 0);     // just left of the top: about 354
        touch(ring, MotionEvent.ACTION_UP, 55, 0);       // just right of the top: about 6
        // The first report measures from 0, so DOWN gives 90/90. Each move then reports the step
        // from the previous angle. Going from 354 to 6 takes the short way across the top, giving
        // 12 and not -348. The end callback then reports 6/6.
        assertEquals("[90/90, 180/90, 270/90, 354/84, 6/12, end 6/6]", reports.toString());
    }

    @Test
    public void dialDrawsFineTicksThinnerThanLongOnes() {
        DialScaleCircle dial = new DialScaleCircle(RuntimeEnvironment.getApplication(), null);
        layout(dial, 1400, 1400);
        Bitmap shot = Bitmap.createBitmap(1400, 1400, Bitmap.Config.ARGB_8888);
        dial.draw(new Canvas(shot));
        // the top of the scale, radius 630..645: the long "0" tick at x 700, the next fine tick at
        // x 709; the alpha summed is how much of the band each one covers
        int longTick = 0, fineTick = 0;
        // Rows 55 to 70 lie 645 to 630 px above the centre at 700. Columns up to 704 hold the long
        // tick, and columns 705 to 714 hold the fine one.
        for (int y = 55; y <= 70; y++) {
            for (int x = 696; x <= 714; x++) {
                if (x <= 704) {
                    longTick += Color.alpha(shot.getPixel(x, y));
                } else {
                    fineTick += Color.alpha(shot.getPixel(x, y));
                }
            }
        }
        // A fine tick must cover less than half the alpha of the long tick in the same band.
        assertTrue(fineTick < longTick / 2);
    }

    @Test
    public void dialKeepsItsPointerWhenTheTouchIsCancelled() {
        DialScaleCircle dial = new DialScaleCircle(RuntimeEnvironment.getApplication(), null);
        layout(dial, 1400, 1400);
        final List<String> reports = new ArrayList<>();
        dial.setChangeListener(new DialScaleCircle.OnProgressChangeListener() {
            @Override
            public void onProgressChange(int progress, int rotationProgress) {
                reports.add(progress + "/" + rotationProgress);
            }
        });
        Canvas canvas = new Canvas(Bitmap.createBitmap(1400, 1400, Bitmap.Config.ARGB_8888));
        // (1000, 180) lies 300 px right of the centre and 520 px above it, about 30 degrees
        // clockwise from the top. Drawing between the events gives each report its turn.
        touch(dial, MotionEvent.ACTION_DOWN, 1000, 180);   // 30 degrees right of the top
        dial.draw(canvas);
        touch(dial, MotionEvent.ACTION_CANCEL, 1000, 180);
        dial.draw(canvas);
        // After the cancel, the pointer value stays at 245 while the second value drops to 0.
        assertEquals("[245/245, 245/0]", reports.toString());
    }

    @Test
    public void sliderReportsDraggedValueAsDecimalText() {
        ProgressBarView bar = new ProgressBarView(RuntimeEnvironment.getApplication(), null);
        // A 220 x 20 bar with max 100: x 110 is the middle of the bar and reads as 50.
        layout(bar, 220, 20);
        final List<String> reports = new ArrayList<>();
        bar.setOnProgressChangeLisener(new ProgressBarView.onProgressChangeLisener() {
            @Override
            public void onProgressChange(String progress) {
                reports.add(progress);
            }
        });
        bar.setMax(100);
        bar.setProgress(30);
        touch(bar, MotionEvent.ACTION_DOWN, 110, 10);
        // Dragging to x 300, well past the right edge, reports the maximum, 100.
        touch(bar, MotionEvent.ACTION_MOVE, 300, 10);
        assertEquals("[50, 100]", reports.toString());
        bar.setDraggingEnabled(false);
        touch(bar, MotionEvent.ACTION_DOWN, 10, 10);
        // With dragging disabled, a new touch adds no report.
        assertEquals(2, reports.size());
    }

    @Test
    public void guideDimsAllButTheTargetAndPassesTapsOnItsButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setBackgroundColor(Color.WHITE);
        View target = new View(activity);
        content.addView(target, new FrameLayout.LayoutParams(100, 100));
        // The target is a 100 x 100 view in the top-left corner of a white content view, so a
        // white pixel can only come from the cut-out over it.
        activity.setContentView(content);
        TextView button = new TextView(activity);
        final int[] clicks = {0};
        GuideView guide = GuideView.Builder.newInstance(activity)
                .setTargetView(target)
                .setCustomGuideView(button)
                .setClickView(button)
                .setDirction(GuideView.Direction.CENTER)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setBgColor(0xFF000000)
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicks[0]++;
                    }
                });
        guide.show();
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        // The decor is laid out again at its current size so the newly added guide is measured
        // before it is drawn.
        layout(decor, decor.getWidth(), decor.getHeight());
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        int[] origin = new int[2];
        target.getLocationInWindow(origin);
        assertEquals(Color.WHITE, shot.getPixel(origin[0] + 50, origin[1] + 50));
        // Inside the target (offset 50, 50) the white content shows through. Just outside it
        // (offset 150, 150) the opaque black background covers everything.
        assertEquals(Color.BLACK, shot.getPixel(origin[0] + 150, origin[1] + 150));

        button.performClick();
        assertEquals(1, clicks[0]);
        // The guide attaches itself to the decor view, and hide removes it again.
        assertSame(decor, guide.getParent());
        guide.hide();
        assertNull(guide.getParent());
    }

    @Test
    public void thumbnailIsTheCentreSquareCutRound() {
        // The 120 x 60 photo is red with a green band over x 30 to 90, so only the centre 60 x 60
        // square is green.
        Bitmap photo = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(30, 0, 90, 60);
        canvas.drawColor(Color.GREEN);
        Application app = RuntimeEnvironment.getApplication();
        Bitmap round = new GlideCircleTransform(app)
                .transform(BitmapResource.obtain(photo, Glide.get(app).getBitmapPool()), 60, 60).get();
        assertEquals(60, round.getWidth());
        assertEquals(60, round.getHeight());
        // At (3, 30), 27 px from the centre, the pixel is still green, so the red sides were cut
        // off rather than scaled in. The corner (2, 2) is about 39.6 px from the centre, outside
        // the 30 px radius, and is transparent. (57, 30) lies inside the circle and is opaque.
        assertEquals(Color.GREEN, round.getPixel(30, 30));
        assertEquals(Color.GREEN, round.getPixel(3, 30));
        assertEquals(0, Color.alpha(round.getPixel(2, 2)));
        assertNotEquals(0, Color.alpha(round.getPixel(57, 30)));
    }
}
