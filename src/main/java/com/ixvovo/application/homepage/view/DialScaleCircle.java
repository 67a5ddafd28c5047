/*
 * Draws a 100° scale arc across the top of a circle, with a pointer that follows the user's touch,
 * and reports the pointer's angle as a progress value. onTouchEvent stores the touch position
 * relative to the view centre and invalidates. onDraw then rebuilds the two arc paths, walks them
 * with PathMeasure to draw 121 ticks and their labels, and places the pointer end 520 px out in
 * the touch direction. Pointer angles beyond 44° either side of vertical are held at a stored
 * limit point, and inside that range the scaled angle goes to the OnProgressChangeListener.
 */
package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.icartool.otgcamera.R;

import java.math.BigDecimal;

/**
 * 刻度盘控件
 */
public class DialScaleCircle extends View {
    private float nowX = 0;
    private float nowY = 0;
    //最外层圆的半径
    private static int outerR = 650;
    //弧线二的半径
    private static int innerR = 585;
    //两个初始端点的连接线与弧线的交点（左右端点）与中心点的连接线的长度和半径的比值
    private static float percent = 0.8f;
    //外圈圆
    private Path outerCirclePath;
    private RectF outRectF;
    private Paint outerCirclePaint;
    //里层圆弧
    private Path innerCirclePath;
    //指针颜色
    private int mPointColor = -1;
    //刻度线颜色
    private int mScaleColor = -1;
    //刻度数字颜色1
    private int mAngleColor1 = -1;
    //刻度数字颜色2
    private int mAngleColor2 = -1;
    private RectF innerRectF;
    //里层圆
    private Paint innerCirclePaint;
    //刻度线
    private Path linePath;
    private Paint linePaint;
    //刻度数字
    private Paint textPaint;
    //刻度长度范围0-360
    private int mRotationAngle = 360;
    //细刻度总数
    private int count = 120;
    //缺失的角度
    private int shortageAngle = 260;
    //开始绘制弧形的角度  以X轴正方向为0度
    private int startAngle;
    //从startAngle开始绘制的长度  逆时针为负
    private int sweepAngle;

    private Path measureArrowPath;
    private PathMeasure arrowMeasure;
    private Path arrowPath;
    /**
     * 650 × 0.8 = 520 px, the distance of the pointer end from the centre before any clamping.
     */
    private float arrowLength = outerR * percent;
    private Paint arrowPaint;

    /**
     * Target for a reset draw. It starts at the origin and is replaced by the end point of any
     * draw whose angle rounds to 0.
     */
    private float[] centerPoint = new float[2];
    //最左端的点
    private float[] leftPoint = new float[]{-371.96808f, -363.3725f};
    //最右端的点
    private float[] rightPoint = new float[]{374.08276f, -361.1951f};
    //两个初始端点的连接线与弧线的交点（左右端点）
    private float[] leftEndPoint;
    /**
     * Filled once by drawLine on the first draw. The inner arc's start point scaled by 0.8 is
     * about (-358.5, -300.8), so leftEndTan is about 0.839; the right end mirrors it at (358.5,
     * -300.8) with a tan of about -0.839.
     */
    private float leftEndTan;
    private float[] rightEndPoint;
    private float rightEndTan;

    private int width;
    private int height;

    private OnProgressChangeListener changeListener;
    private int lastProgress;

    /**
     * When true, the next draw points at centerPoint, sends no progress and clears the flag. The
     * stored touch position is kept, so a later redraw without the flag follows it again.
     */
    private boolean mIsRecover=false;
    public int getmRotationAngle() {
        return mRotationAngle;
    }

    public void setmRotationAngle(int mRotationAngle) {
        this.mRotationAngle = mRotationAngle;
    }


    public boolean ismIsRecover() {
        return mIsRecover;
    }

    public void setmIsRecover(boolean mIsRecover) {
        this.mIsRecover = mIsRecover;
    }
    /**
     * Without attributes, init is skipped and every colour stays -1. initPaint then uses red ticks
     * and a yellow pointer, and labels are drawn with colour -1, which is opaque white.
     */
    public DialScaleCircle(Context context) {
        super(context);
        initPaint();
        initAngle();
    }

    public DialScaleCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);

        initPaint();
        initAngle();
    }

    public DialScaleCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);

        initPaint();
        initAngle();
    }

    /**
     * Missing attributes take the defaults given here. Because initPaint treats -1 as unset, a
     * scale or pointer colour of opaque white (0xffffffff, which equals -1) also gets the fallback
     * colour.
     */
    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RotationDisc);
        mRotationAngle = typedArray.getInt(R.styleable.RotationDisc_rotation_angle, 360);
        mScaleColor = typedArray.getColor(R.styleable.RotationDisc_scale_color, 0xffff0000);
        mPointColor = typedArray.getColor(R.styleable.RotationDisc_pointer_color, 0xffffff00);
        mAngleColor1 = typedArray.getColor(R.styleable.RotationDisc_angle_color1, 0xffffff00);
        mAngleColor2 = typedArray.getColor(R.styleable.RotationDisc_angle_color2, 0xffff0000);
        typedArray.recycle();
    }

    /**
     * Stores the size used for centring and puts the touch at (0, -1), just above the centre, so
     * the pointer starts straight up at (0, -520).
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        nowX = 0f;
        nowY = -1f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moves the origin to the view centre; all later geometry uses centre-relative
        // coordinates, with y growing downward. drawLine must run before drawArrow, because it
        // fills leftEndPoint and rightEndPoint, which the clamps in drawArrow read.
        canvas.translate(width / 2, height / 2);

        drawOuterCircle();
        drawInnerCircle();
        drawLine(canvas);
        drawArrow(canvas);
    }
    //画最外层圆
    private void drawOuterCircle() {
        outerCirclePath = new Path();
        if (outRectF==null){
            outRectF=new RectF(-outerR, -outerR, outerR, outerR);
        }
        outerCirclePath.addArc(outRectF, startAngle, sweepAngle);
    }
    private void drawInnerCircle() {
        innerCirclePath = new Path();
        if (innerRectF==null){
            innerRectF = new RectF(-innerR, -innerR, innerR, innerR);
        }
        innerCirclePath.addArc(innerRectF, startAngle, sweepAngle);
    }

    private void drawLine(Canvas canvas) {
        linePath = new Path();
        //最外层的大圆弧对应的Path对象和位置(后面用来取值)
        PathMeasure outMeasure = new PathMeasure(outerCirclePath, false);
        // The outer arc is 650 × 1.745 rad ≈ 1134 px long; the inner arc is 585 × 1.745 ≈ 1021 px
        // long.
        float outlength = outMeasure.getLength();
        float[] outPos = new float[2];
        //比最外层大圆弧小一圈的半径对应的Path对象和位置(后面用来取值)
        PathMeasure inMeasure = new PathMeasure(innerCirclePath, false);
        float inlength = inMeasure.getLength();
        float[] inPos = new float[2];
        //获取左右端点的连接线与内层弧线的交点
        if (leftEndPoint == null) {
            leftEndPoint = new float[2];
            inMeasure.getPosTan(0, leftEndPoint, null);
            leftEndPoint[0] = leftEndPoint[0] * percent;
            leftEndPoint[1] = leftEndPoint[1] * percent;
            leftEndTan = leftEndPoint[1] / leftEndPoint[0];
        }
        if (rightEndPoint == null) {
            rightEndPoint = new float[2];
            inMeasure.getPosTan(inlength, rightEndPoint, null);
            rightEndPoint[0] = rightEndPoint[0] * percent;
            rightEndPoint[1] = rightEndPoint[1] * percent;
            rightEndTan = rightEndPoint[1] / rightEndPoint[0];
        }
        for (int i = 0; i <= count; i++) {
            //两端点之间的弧分120等分
            float outNowLength = i * outlength / (count * 1.0f);
            // Tick i sits at the same fraction i/120 of both arcs, so each tick points at the
            // centre, and adjacent ticks are 100/120 ≈ 0.83° apart.
            outMeasure.getPosTan(outNowLength, outPos, null);
            float inNowLength = i * inlength / (count * 1.0f);
            inMeasure.getPosTan(inNowLength, inPos, null);
            linePath.reset();
            linePath.moveTo(outPos[0], outPos[1]);
            //每10格画一条刻度大线并标注数字
            if (i % 10 == 0) {
                // Major ticks at i = 0, 10, ..., 120 span the full 65 px band between the arcs and
                // get a label 25 px below their inner end.
                linePaint.setStrokeWidth(2f);
                linePath.lineTo(inPos[0], inPos[1]);

                // Labels run 180, 150, ... down to 0 at i = 60 (straight up), then back up to 180.
                // Only the 0 label uses mAngleColor1.
                switch (i / 10) {
                    case 0: {
                        textPaint.setColor(mAngleColor2);
                        canvas.drawText("180", inPos[0], inPos[1] + 25, textPaint);
                    }
                        break;
                    case 1: {
                        textPaint.setColor(mAngleColor2);
                        canvas.drawText("150", inPos[0], inPos[1] + 25, textPaint);
                    }
                        break;
                    case 2: {
                        textPaint.setColor(mAngleColor2);
                        canvas.drawText("120", inPos[0], inPos[1] + 25, textPaint);
                    }
                        break;
                    case 3: {
                        textPaint.setColor(mAngleColor2);
                        canvas.drawText("90", inPos[0], inPos[1] + 25, textPaint);
                    }
                        break;
                    case 4: {
                        textPaint.setColor(mAngleColor2);
                        canvas.drawText("60", inPos[0], inPos[1] + 25, textPaint);
                    }
                        break;
                    case 5: {
                        textPaint.setColor(mAngleColor2);
                        canvas.drawText("30", inPos[0], inPos[1] + 25, textPaint);
                    }
                        break;
                    case 6: {
                        textPaint.setColor(mAngleColor1);
                        canvas.drawText("0", inPos[0], inPos[1] + 25, textPaint);
                    }
                        break;
                    case 7: {
                        textPaint.setColor(mAngleColor2);
                        canvas.drawText("30", inPos[0], inPos[1] + 25, textPaint);
                    }
                        break;
                    case 8: {
                        textPaint.setColor(mAngleColor2);
                        canvas.drawText("60", inPos[0], inPos[1] + 25, textPaint);
                    }
                        break;
                    case 9: {
                        textPaint.setColor(mAngleColor2);
                        canvas.drawText("90", inPos[0], inPos[1] + 25, textPaint);
                    }
                        break;
                    case 10: {
                        textPaint.setColor(mAngleColor2);
                        canvas.drawText("120", inPos[0], inPos[1] + 25, textPaint);
                    }
                        break;
                    case 11: {
                        textPaint.setColor(mAngleColor2);
                        canvas.drawText("150", inPos[0], inPos[1] + 25, textPaint);
                    }
                        break;
                    case 12: {
                        textPaint.setColor(mAngleColor2);
                        canvas.drawText("180", inPos[0], inPos[1] + 25, textPaint);
                    }
                        break;
                }

                //每5格画一条刻度中线
            } else if (i % 5 == 0) {
                // Mid ticks run from the outer arc to a point one third of the way out from the
                // inner arc, covering about 43 px of the 65 px band.
                linePaint.setStrokeWidth(1f);
                linePath.lineTo(inPos[0] + (outPos[0] - inPos[0]) / 3f, inPos[1]
                        + (outPos[1] - inPos[1]) / 3f);
            } else {
                // Minor ticks stop three fifths of the way out from the inner arc, so they cover
                // the outer 26 px.
                linePaint.setStrokeWidth(0.5f);
                linePath.lineTo(inPos[0] + (outPos[0] - inPos[0]) / 5f * 3, inPos[1]
                        + (outPos[1] - inPos[1]) / 5f * 3);

            }
            // linePath is reset for each tick, so each drawPath draws only this tick with its own
            // stroke width.
            canvas.drawPath(linePath, linePaint);

        }
    }

    private void drawArrow(Canvas canvas) {
        measureArrowPath = new Path();
        arrowPath = new Path();
        arrowPath.reset();
        measureArrowPath.reset();
        //终点的XY坐标点
        float[] endPoint = new float[2];

        measureArrowPath.moveTo(0, 0);
        measureArrowPath.lineTo(nowX, nowY);
        arrowMeasure = new PathMeasure(measureArrowPath, false);
        //绘制当前线(指向指先)的长度
        float nowLineLength = arrowMeasure.getLength();
        //如果当前线的长度小于半径
        //计算一个线上当前长度和半径长度的比率
        //如果一条直线的绘制长度小于半径，则获取这条线的梯度，按比率计算另一条同梯度线的相对终点
        // （因为圆的形状，此线的坐标可以确定指针的正确位置）
        if (nowLineLength < arrowLength) {
            // A touch closer than 520 px is stretched outward. For example, a touch at (0, -100)
            // gives expand 5.2 and a line to (0, -520).
            float expand = arrowLength / nowLineLength;
            measureArrowPath.reset();
            //同一条线的梯度在PathMeasure的两个实例里是一样的
            measureArrowPath.moveTo(0, 0);
            measureArrowPath.lineTo(nowX * expand, nowY * expand);
            arrowMeasure = new PathMeasure(measureArrowPath, false);
        }
        //获取箭头位置的终点
        arrowMeasure.getPosTan(arrowLength, endPoint, null);
        //如果当前位置在连接圆点的直线的右边的正t轴区域
        if (endPoint[0] > 0 && endPoint[1] > 0) {
            // Below the centre on the right, nowTan is positive and therefore always greater than
            // rightEndTan (about -0.839), so every such point becomes rightEndPoint.
            double nowTan = endPoint[1] / endPoint[0];
            //且Tan值大于最右边两端点连接线与内层圆周线的交点与中心点的连接线的Tan值 则强制终点坐标为这个交点坐标
            if (nowTan > rightEndTan) {
                endPoint[0] = rightEndPoint[0];
                endPoint[1] = rightEndPoint[1];
            }

        }
        //如果当前位置在连接圆点的直线的左边的负t轴区域
        if (endPoint[0] < 0 && endPoint[1] > 1) {
            // Below the centre on the left, nowTan is negative and therefore always less than
            // leftEndTan (about 0.839), so every such point becomes leftEndPoint. A clamped point
            // lies 468 px out at about ±50°, which is outside ±44°, so it ends up drawn at the
            // stored limit point.
            double nowTan = endPoint[1] / endPoint[0];
            if (nowTan < leftEndTan) {
                endPoint[0] = leftEndPoint[0];
                endPoint[1] = leftEndPoint[1];
            }
        }
        //箭头圆点
        arrowPath.moveTo(0, -380);
        // The pointer is drawn from this fixed disk at (0, -380) to the end point, not from the
        // centre.
        canvas.drawCircle(0, -380, 20, arrowPaint);
        if (mIsRecover){
            endPoint=centerPoint;
            mIsRecover=false;
            arrowPath.lineTo(endPoint[0], endPoint[1]);
            canvas.drawPath(arrowPath, arrowPaint);
        }else {
            //计算终点坐标和圆中心的夹角
            double z = Math.sqrt(endPoint[1] * endPoint[1] + endPoint[0] * endPoint[0]);
            // asin(x / distance) gives the signed angle from vertical in whole degrees: 0 straight
            // up or down, positive to the right. For example, the end point (361.2, -374.1) is 520
            // px out and gives 44.
            int angle = Math.round((float) (Math.asin(endPoint[0] / z) / Math.PI * 180));

            // A draw at exactly ±44° overwrites the stored limit point on that side, and a draw at
            // 0° overwrites centerPoint. Out-of-range draws and reset draws use these arrays.
            if (angle == -44) {
                leftPoint = endPoint;
            } else if (angle == 44) {
                rightPoint = endPoint;
            }
            if (angle == 0) {
                centerPoint = endPoint;
            }
            //根据角度限制绘制指针的范围
            if (Math.abs(angle) <= 44) {
                arrowPath.lineTo(endPoint[0], endPoint[1]);
                canvas.drawPath(arrowPath, arrowPaint);
                // Progress is angle / 44, rounded to three decimals, times mRotationAngle, then
                // truncated to int. Angle 10 gives 0.227 × 360 = 81.72, so 81; angle -44 gives
                // -360.
                angle = (int) (getRoundDecimal(angle, 44, 3) * (mRotationAngle));
                if (changeListener != null) {
                    int changeProgress = angle - lastProgress;
                    // Called on every draw within range, so a redraw with no movement reports a
                    // delta of 0. lastProgress changes only while a listener is set.
                    changeListener.onProgressChange(angle, changeProgress);
                    lastProgress = angle;
                }

            } else {
                if (angle < 0) {
                    endPoint = leftPoint;
                } else {
                    endPoint = rightPoint;
                }

                arrowPath.lineTo(endPoint[0], endPoint[1]);
                canvas.drawPath(arrowPath, arrowPaint);

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN, MOVE and UP each store the touch. Other actions leave the position unchanged but
        // still trigger a redraw, and every event is consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                nowX = event.getX() - width / 2;
                nowY = event.getY() - height / 2;
            }
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void initPaint() {
        //刻度外层圆
        if (outerCirclePaint == null) {
            outerCirclePaint = new Paint();
            outerCirclePaint.setStyle(Paint.Style.STROKE);
            outerCirclePaint.setColor(Color.BLACK);
        }
        //刻度内层圆
        if (innerCirclePaint == null) {
            innerCirclePaint = new Paint();
            innerCirclePaint.setStyle(Paint.Style.STROKE);
            innerCirclePaint.setColor(Color.BLACK);
        }
        //刻度线
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2);
            if (mScaleColor == -1) {
                linePaint.setColor(Color.RED);
            } else {
                linePaint.setColor(mScaleColor);
            }
        }
        //箭头
        if (arrowPaint == null) {
            arrowPaint = new Paint();
            arrowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            arrowPaint.setStrokeWidth(4);
            if (mPointColor == -1) {
                arrowPaint.setColor(Color.YELLOW);
            } else {
                arrowPaint.setColor(mPointColor);
            }
        }
        if (textPaint == null) {
            textPaint = new Paint();
            // 12 sp is converted using the display's scaled density, for example 36 px at a scaled
            // density of 3.
            textPaint.setTextSize(spToPx(12));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(Typeface.DEFAULT);
            if (mPointColor == -1) {
                textPaint.setColor(Color.YELLOW);
            } else {
                textPaint.setColor(mPointColor);
            }
        }
    }

    private void initAngle() {
        // With shortageAngle 260, the sweep is 100 and the start is 90 + 130 = 220. The arcs
        // therefore run clockwise from 220° to 320°, centred on straight up (270°).
        sweepAngle = 360 - shortageAngle;
        startAngle = 90 + shortageAngle / 2;
    }

    private double getRoundDecimal(int v1, int v2, int scale) {
        // Double.toString gives exact decimals such as 10.0, so the division rounds half up only
        // at the third decimal: 10 / 44 = 0.22727... becomes 0.227.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        //除不尽的情况，四舍五入，保留小数点scale位
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources()
                .getDisplayMetrics());

    }

    public void setChangeListener(OnProgressChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface OnProgressChangeListener {
        /**
         * progress is the scaled pointer angle, negative to the left. rotationProgress is its
         * change since the previous call, and the first call measures from 0.
         */
        void onProgressChange(int progress, int rotationProgress);
    }
}
