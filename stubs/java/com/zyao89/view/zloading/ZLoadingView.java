/*
 * Replacement for the ZLoadingView library's view (com.zyao89.view.zloading), which no registry here serves:
 * a view that draws a loading animation of the chosen Z_TYPE (a bouncing ball or a turning arc).
 */
package com.zyao89.view.zloading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class ZLoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private Z_TYPE type = Z_TYPE.SINGLE_CIRCLE;

    public ZLoadingView(Context context) {
        this(context, null);
    }

    public ZLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1E88E5);
        paint.setStrokeWidth(6);
    }

    public void setLoadingBuilder(Z_TYPE type) {
        this.type = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2 - 6;
        float phase = (SystemClock.uptimeMillis() % 1000) / 1000f;
        if (type == Z_TYPE.ELASTIC_BALL) {
            paint.setStyle(Paint.Style.FILL);
            float y = h / 2 + (float) Math.sin(phase * 2 * Math.PI) * r / 2;
            canvas.drawCircle(w / 2, y, r / 3, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            arc.set(w / 2 - r, h / 2 - r, w / 2 + r, h / 2 + r);
            canvas.drawArc(arc, phase * 360, 270, false, paint);
        }
        if (getVisibility() == VISIBLE)
            postInvalidateDelayed(40);
    }
}
