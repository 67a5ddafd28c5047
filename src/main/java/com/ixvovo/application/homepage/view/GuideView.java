/*
 * Created only through Builder, whose setters write straight into the view and whose last call,
 * setOnClickViewListener, returns it. show attaches it to the activity's decor view and hide
 * detaches it. Each layout and draw pass reads the target's window position again, so the hole
 * follows the target whenever the overlay is laid out or redrawn. The dim layer is one even-odd
 * path: the full-size rectangle plus the target shape, which leaves the shape as a hole.
 */
package com.ixvovo.application.homepage.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * First-run coach mark: dims the whole window with the background colour, leaves a hole (circle
 * or rectangle) over the target view, lays the custom guide view out by the direction (the whole
 * window; from the target's top down; from the top down to the target's bottom; below the target;
 * or at the window's bottom), always the window's width, and hands taps on the click views to the
 * listener. It swallows every other tap while shown.
 */
public class GuideView extends FrameLayout {

    public enum Direction {CENTER, BOTTOM_HIDE, TOP_HIDE, LEFT_BOTTOM, SELF_BOTTOM, SELF_TOP, SCREEN_BOTTOM}

    public enum MyShape {CIRCULAR, RECTANGULAR}

    private View targetView;
    private View customGuideView;
    /**
     * Empty by default, so setOnClickViewListener wires nothing if setClickView was never called.
     */
    private View[] clickViews = new View[0];
    private Direction direction = Direction.CENTER;
    private MyShape myShape = MyShape.CIRCULAR;
    /**
     * Its colour is the dim colour; until setBgColor is called the paint keeps Paint's default
     * colour.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mTargetRect = new RectF();
    private Path mPath = new Path();

    private GuideView(Context context) {
        super(context);
        // A FrameLayout skips onDraw by default, and the dim layer is drawn there.
        setWillNotDraw(false);
        // Clickable, so taps that miss the click views are consumed here and do not reach the
        // views underneath.
        setClickable(true);
    }

    public void show() {
        if (getParent() == null) {
            // The context must be an Activity for this cast; the null-parent check keeps the
            // overlay from being added twice.
            ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
            decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private void locateTarget() {
        // With no target the rect stays empty, which leaves no hole and gives 0 for the layout
        // positions taken from the target.
        mTargetRect.setEmpty();
        if (targetView != null) {
            int[] target = new int[2];
            int[] self = new int[2];
            targetView.getLocationInWindow(target);
            getLocationInWindow(self);
            // Converts to the overlay's own coordinates. A target at (100, 500) in the window with
            // the overlay at (0, 0) gives the rect (100, 500, 100 + width, 500 + height).
            float left = target[0] - self[0];
            float top = target[1] - self[1];
            mTargetRect.set(left, top, left + targetView.getWidth(), top + targetView.getHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        locateTarget();
        // Without a custom view only the target rect is refreshed.
        if (customGuideView == null) {
            return;
        }
        // By default, which covers CENTER, the child fills the whole overlay.
        int childTop = 0;
        int childBottom = bottom - top;
        int childRight = right - left;
        switch (direction) {
            case BOTTOM_HIDE:
            case SELF_BOTTOM:
                childTop = (int) mTargetRect.top;
                break;
            case TOP_HIDE:
            case SELF_TOP:
                childBottom = (int) mTargetRect.bottom;
                break;
            case SCREEN_BOTTOM:
                // Measured once first, up to the full height, to learn the child's natural height,
                // and then placed flush with the bottom. With height 1000 and a child that wants
                // 200, childTop becomes 800.
                customGuideView.measure(MeasureSpec.makeMeasureSpec(childRight, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childBottom, MeasureSpec.AT_MOST));
                childTop = childBottom - customGuideView.getMeasuredHeight();
                break;
            case LEFT_BOTTOM:
                childTop = (int) mTargetRect.bottom;
                break;
            default:
                break;
        }
        // Clamped so that a target above the overlay, or a bottom above the top, gives zero height
        // and never a negative size.
        childTop = Math.max(0, childTop);
        childBottom = Math.max(childTop, childBottom);
        childRight = Math.max(0, childRight);
        // The final measure forces the chosen box, whatever size the child asked for.
        customGuideView.measure(MeasureSpec.makeMeasureSpec(childRight, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childBottom - childTop, MeasureSpec.EXACTLY));
        customGuideView.layout(0, childTop, childRight, childBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        locateTarget();
        mPath.reset();
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (!mTargetRect.isEmpty()) {
            if (myShape == MyShape.CIRCULAR) {
                // The radius is half the larger side. An 80x40 target gets radius 40, so the
                // circle is taller than the target while its corners poke out sideways.
                mPath.addCircle(mTargetRect.centerX(), mTargetRect.centerY(),
                        Math.max(mTargetRect.width(), mTargetRect.height()) / 2f, Path.Direction.CW);
            } else {
                mPath.addRect(mTargetRect, Path.Direction.CW);
            }
        }
        canvas.drawPath(mPath, mPaint);
    }

    public static class Builder {
        private GuideView guideView;

        private Builder(Context context) {
            // The constructor is private, so newInstance is the only entry point.
            guideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View target) {
            guideView.targetView = target;
            return this;
        }

        public Builder setCustomGuideView(View view) {
            guideView.customGuideView = view;
            // Added as a child right away; onLayout positions only the view passed last.
            guideView.addView(view);
            return this;
        }

        public Builder setClickView(View... views) {
            // Must come before setOnClickViewListener, which wires only the views present at that
            // moment.
            guideView.clickViews = views;
            return this;
        }

        public Builder setDirction(Direction direction) {
            guideView.direction = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            guideView.myShape = shape;
            return this;
        }

        public Builder setBgColor(int color) {
            guideView.mPaint.setColor(color);
            return this;
        }

        /**
         * Ends the chain: every click view gets the same listener, which receives the tapped view
         * itself, so the listener tells them apart by that view.
         */
        public GuideView setOnClickViewListener(View.OnClickListener listener) {
            for (View view : guideView.clickViews) {
                view.setOnClickListener(listener);
            }
            return guideView;
        }
    }
}
