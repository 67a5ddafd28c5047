/*
 * Tests TransformativeImageView, the zoomable live image, at a fixed 200 x 200 size. Each test
 * loads two-colour frames and reads back either getmImageRect or pixels drawn from the whole view.
 * rotate applies a turn the way the dial would, by post-rotating the view's matrix about the
 * image's centre and setting it back. The final test covers TransformativeImageView2, whose static
 * INIT_SCALE_FACTOR must be set before construction.
 */
package com.ixvovo.application.homepage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransformativeImageViewTest {

    private TransformativeImageView view;

    @Before
    public void setUp() {
        view = new TransformativeImageView(RuntimeEnvironment.getApplication(), null);
        layout(view);
    }

    /**
     * Both views need a fixed 200 x 200 size for the fitted rectangles below to hold.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 200, 200);
    }

    /** A 100 x 50 frame: left half one colour, right half another. */
    private static Bitmap frame(int left, int right) {
        // The whole bitmap is filled with the right colour first, then only the clipped left half
        // is painted over.
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 50, 50);
        canvas.drawColor(left);
        return bitmap;
    }

    private int pixel(int x, int y) {
        // The view is drawn into a new bitmap on every call, so each pixel read reflects the
        // current matrix.
        Bitmap shot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    private void rotate(float degrees) {
        Matrix matrix = view.getmMatrix();
        RectF rect = view.getmImageRect();
        // The turn is about the image rectangle's centre, (100, 100) for a fitted frame, so the
        // image stays in place while it turns.
        matrix.postRotate(degrees, rect.centerX(), rect.centerY());
        view.setImageMatrix(matrix);
    }

    @Test
    public void newFramesKeepTheRotationUntilTheFrameSizeChanges() {
        view.setImageBitmap(frame(Color.RED, Color.BLUE));
        // fitted: 200 x 100 in the middle, red on the left
        assertEquals(Color.RED, pixel(20, 100));
        // A 100 x 50 frame scaled by 2 fills the 200 px width, and its 100 px height is centred
        // between y 50 and 150.
        assertEquals(new RectF(0, 50, 200, 150), view.getmImageRect());

        rotate(90);
        // A 90-degree clockwise turn about (100, 100) moves the red left half to the top and the
        // blue right half to the bottom.
        assertEquals(Color.RED, pixel(100, 30));
        assertEquals(Color.BLUE, pixel(100, 170));

        view.setImageBitmap(frame(Color.GREEN, Color.YELLOW));
        // A new frame of the same size keeps the turn: the new left colour appears at the top.
        assertEquals(Color.GREEN, pixel(100, 30));
        assertEquals(Color.YELLOW, pixel(100, 170));

        // a frame already turned by 90 degrees (50 x 100) is fitted again, unrotated
        Bitmap turned = Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888);
        turned.eraseColor(Color.CYAN);
        view.setImageBitmap(turned);
        // The 50 x 100 frame is scaled by 2 to 100 x 200 and centred horizontally between x 50 and
        // 150, with no turn.
        assertEquals(new RectF(50, 0, 150, 200), view.getmImageRect());
        assertEquals(Color.CYAN, pixel(100, 5));
    }

    @Test
    public void zoomKeysStepByATenthWithinBounds() {
        view.setImageBitmap(frame(Color.RED, Color.BLUE));
        view.changeSmallOrBig(false);
        // Each zoom-in step adds 0.1: 1.0 becomes 1.1, and the width grows from 200 to 220.
        assertEquals(1.1f, view.getmScaleFactorValue(), 1e-4);
        assertEquals(220f, view.getmImageRect().width(), 0.01);
        view.changeSmallOrBig(true);
        view.changeSmallOrBig(true);
        // Two zoom-out steps from 1.1 stop at 1.0, so the second one has no effect.
        assertEquals(1.0f, view.getmScaleFactorValue(), 1e-4);
        for (int i = 0; i < 10; i++) {
            view.changeSmallOrBig(false);
        }
        // Ten steps from 1.0 land exactly at 2.0.
        assertEquals(2.0f, view.getmScaleFactorValue(), 1e-4);

        rotate(45);
        view.initImgPositionAndSize();
        // Re-initialising clears both the 45-degree turn and the zoom, restoring the fitted
        // rectangle.
        assertEquals(1.0f, view.getmScaleFactorValue(), 1e-4);
        assertEquals(new RectF(0, 50, 200, 150), view.getmImageRect());
    }

    @Test
    public void aTapClicksAndADragMovesTheImage() {
        view.setImageBitmap(frame(Color.RED, Color.BLUE));
        final int[] clicks = {0};
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point, 50 ms apart, count as one click.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(1, clicks[0]);

        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Moving 60 px down between DOWN and UP is a drag: no click is added, and the image's top
        // moves below its fitted 50.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1050, MotionEvent.ACTION_MOVE, 100, 140, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, 100, 160, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1150, MotionEvent.ACTION_UP, 100, 160, 0));
        assertEquals(1, clicks[0]);
        assertTrue(view.getmImageRect().top > 50);
    }

    @Test
    public void gyroViewStartsZoomedSoThatTurningCoversTheMask() {
        // The field is static and shared by every TransformativeImageView2, so it is set before
        // the view is built.
        TransformativeImageView2.INIT_SCALE_FACTOR = 1.4f;
        TransformativeImageView2 gyro = new TransformativeImageView2(RuntimeEnvironment.getApplication(), null);
        layout(gyro);
        gyro.setImageBitmap(frame(Color.RED, Color.BLUE));
        // Outside Tuoluoyi mode the frame is fitted plainly, 200 px wide.
        assertEquals(200f, gyro.getmImageRect().width(), 0.01);
        gyro.setmIsTuoluoyi(true);
        // Switching the mode on scales the image by INIT_SCALE_FACTOR, from 200 to 280, about its
        // centre, which stays at y 100.
        assertEquals(280f, gyro.getmImageRect().width(), 0.01);
        assertEquals(100f, gyro.getmImageRect().centerY(), 0.01);
    }
}
