package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Live view of the camera frames: pinch zoom, drag, and a rotation/zoom matrix that callers
 * change through getmMatrix(). The matrix is kept while new frames of the same size arrive; a
 * frame of another size (new resolution, or a frame turned by 90 degrees) fits the image again.
 * A tap is a click.
 */
public class TransformativeImageView extends ImageView {

    private static final float MAX_SCALE = 4.0f;
    private static final float KEY_SCALE_STEP = 0.1f;

    private Matrix mMatrix = new Matrix();
    private RectF mImageRect = new RectF();
    private float mScaleFactor = 1.0f;
    private int mDrawableWidth;
    private int mDrawableHeight;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TransformativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(mScaleFactor * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        int width = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int height = drawable == null ? 0 : drawable.getIntrinsicHeight();
        if (width != mDrawableWidth || height != mDrawableHeight) {
            mDrawableWidth = width;
            mDrawableHeight = height;
            initImgPositionAndSize();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initImgPositionAndSize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Fits the image in the view, centred, unrotated, at the initial zoom.
     */
    public void initImgPositionAndSize() {
        // the ImageView constructor may set a drawable before this class's fields exist
        if (mMatrix == null) {
            return;
        }
        mMatrix.reset();
        mScaleFactor = 1.0f;
        if (mDrawableWidth > 0 && mDrawableHeight > 0 && getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min((float) getWidth() / mDrawableWidth, (float) getHeight() / mDrawableHeight) * getInitScale();
            mMatrix.postScale(scale, scale);
            mMatrix.postTranslate((getWidth() - mDrawableWidth * scale) / 2f, (getHeight() - mDrawableHeight * scale) / 2f);
        }
        applyMatrix();
    }

    protected float getInitScale() {
        return 1.0f;
    }

    /**
     * One zoom step about the view centre: small true zooms out, false zooms in.
     */
    public void changeSmallOrBig(boolean small) {
        float target = Math.round((mScaleFactor + (small ? -KEY_SCALE_STEP : KEY_SCALE_STEP)) * 10) / 10f;
        zoomTo(target, getWidth() / 2f, getHeight() / 2f);
    }

    private void zoomTo(float target, float px, float py) {
        target = Math.max(1.0f, Math.min(MAX_SCALE, target));
        float factor = target / mScaleFactor;
        mScaleFactor = target;
        mMatrix.postScale(factor, factor, px, py);
        applyMatrix();
    }

    public void applyMatrix() {
        setImageMatrix(mMatrix);
    }

    public Matrix getmMatrix() {
        return mMatrix;
    }

    /**
     * The drawn image's bounds in view coordinates.
     */
    public RectF getmImageRect() {
        mImageRect.set(0, 0, mDrawableWidth, mDrawableHeight);
        mMatrix.mapRect(mImageRect);
        return mImageRect;
    }

    public float getmScaleFactorValue() {
        return mScaleFactor;
    }
}
