/*
 * Draws a slider whose track is inset by half the view height at each end, so the round thumb
 * stays inside the view. Touches along that track map to a value between 0 and mMax. Drawing and
 * touch handling share mMax and mProgress, and the setters clamp both so they stay in range.
 */
package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal slider (brightness). Dragging reports the new value, a decimal integer 0..max, as
 * a String; setProgress does not report.
 */
public class ProgressBarView extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMax = 100;
    private int mProgress = 0;
    private boolean mDraggingEnabled = true;
    private onProgressChangeLisener mOnProgressChangeLisener;

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float thumb = getHeight() / 2f;
        float cy = getHeight() / 2f;
        // With height 20 and width 220 the track spans 10 to 210, so a progress of 50 out of 100
        // puts the thumb at 110.
        float x = thumb + (getWidth() - 2 * thumb) * mProgress / mMax;
        mPaint.setStrokeWidth(getHeight() / 6f);
        mPaint.setColor(0x99FFFFFF);
        canvas.drawLine(thumb, cy, getWidth() - thumb, cy, mPaint);
        mPaint.setColor(0xFFFDD835);
        canvas.drawLine(thumb, cy, x, cy, mPaint);
        canvas.drawCircle(x, cy, thumb * 0.8f, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The width check keeps the track length positive before it is used as a divisor.
        // Returning false lets the touch go to other views.
        if (!mDraggingEnabled || getWidth() <= getHeight()) {
            return false;
        }
        float thumb = getHeight() / 2f;
        // Clamping maps touches beyond either end to 0 or mMax. On the track above, x = 60 gives
        // 0.25, which rounds to 25.
        float fraction = Math.max(0f, Math.min(1f, (event.getX() - thumb) / (getWidth() - 2 * thumb)));
        int progress = Math.round(fraction * mMax);
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
            if (mOnProgressChangeLisener != null) {
                mOnProgressChangeLisener.onProgressChange(String.valueOf(progress));
            }
        }
        return true;
    }

    public void setDraggingEnabled(boolean draggingEnabled) {
        mDraggingEnabled = draggingEnabled;
    }

    public void setMax(int max) {
        if (max > 0) {
            mMax = max;
            // The max > 0 guard keeps mMax a usable divisor, and progress is lowered to fit under
            // the new max.
            mProgress = Math.min(mProgress, max);
            invalidate();
        }
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(mMax, progress));
        invalidate();
    }

    public void setOnProgressChangeLisener(onProgressChangeLisener lisener) {
        mOnProgressChangeLisener = lisener;
    }

    public interface onProgressChangeLisener {
        void onProgressChange(String progress);
    }
}
