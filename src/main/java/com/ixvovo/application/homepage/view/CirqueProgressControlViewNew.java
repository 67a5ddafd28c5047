/*
 * Keeps one piece of state, mProgress, the knob angle in degrees. Every handled touch moves it
 * straight to the finger's angle, redraws the view and reports to the listener. A press can
 * therefore make the knob jump, and that jump is reported as a change. On release the listener
 * also gets the net change since the press.
 */
package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Ring-shaped rotation control: the knob follows the finger round the ring. It reports the
 * absolute angle (0..359, clockwise from the top) and the change since the previous report,
 * taken the short way round (-180..180).
 */
public class CirqueProgressControlViewNew extends View {

    /**
     * One unit per degree. The value also serves as the modulus that wraps angles into 0..359.
     */
    private static final int MAX_PROGRESS = 360;

    private Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress = 0;
    private int mDownProgress = 0;
    private OnProgressChangeListener changeListener;

    public CirqueProgressControlViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setColor(0x99FFFFFF);
        mKnobPaint.setColor(Color.rgb(0xFF, 0x98, 0x00));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The knob radius is a tenth of the shorter side, and the ring is shrunk by that much so
        // the knob stays inside the view. For a 200x300 view, knob is 20 and radius is 80, so the
        // knob's edge reaches 100 from the centre.
        float knob = Math.min(getWidth(), getHeight()) / 10f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - knob;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mRingPaint.setStrokeWidth(knob / 2);
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        double angle = Math.toRadians(mProgress);
        // sin for x and minus cos for y put 0 at the top and run clockwise. For example, progress
        // 90 puts the knob at (cx + radius, cy).
        canvas.drawCircle(cx + (float) (radius * Math.sin(angle)), cy - (float) (radius * Math.cos(angle)), knob, mKnobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Cancel and extra-pointer events are consumed without moving the knob; returning true
        // keeps the rest of the gesture coming to this view.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return true;
        }
        // atan2(dx, -dy) gives 0 straight up and positive angles clockwise. A touch straight left
        // of centre gives -90, which the next line wraps to (-90 + 360) % 360 = 270.
        double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        int progress = ((int) Math.round(degrees) + MAX_PROGRESS) % MAX_PROGRESS;
        if (action == MotionEvent.ACTION_DOWN) {
            // Snapshot at press time, so the end report covers the whole gesture.
            mDownProgress = mProgress;
        }
        // Change since the last report. Crossing the top from 350 to 10 gives 10 - 350 = -340, and
        // shortWay turns that into +20.
        int changeProgress = shortWay(progress - mProgress);
        mProgress = progress;
        invalidate();
        if (changeListener != null) {
            // Moves that round to the same degree send nothing, but a release still sends the end
            // report.
            if (changeProgress != 0) {
                changeListener.onProgressChange(MAX_PROGRESS, progress, changeProgress);
            }
            if (action == MotionEvent.ACTION_UP) {
                // Also taken the short way, so a drag of more than half a turn reads as the other
                // direction. A 270-degree clockwise drag from 0 reports -90.
                changeListener.onProgressChangeEnd(MAX_PROGRESS, progress, shortWay(progress - mDownProgress));
            }
        }
        return true;
    }

    /**
     * Input lies in -359..359. Exactly 180 or -180 is returned unchanged.
     */
    private static int shortWay(int change) {
        if (change > MAX_PROGRESS / 2) {
            return change - MAX_PROGRESS;
        }
        if (change < -MAX_PROGRESS / 2) {
            return change + MAX_PROGRESS;
        }
        return change;
    }

    public void setChangeListener(OnProgressChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface OnProgressChangeListener {
        void onProgressChange(int duration, int progress, int changeProgress);

        void onProgressChangeEnd(int duration, int progress, int changeProgress);
    }
}
