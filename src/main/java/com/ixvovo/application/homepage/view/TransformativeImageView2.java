package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The live view behind the round mask of gyro cameras: in gyro mode the image starts zoomed by
 * INIT_SCALE_FACTOR so that it still covers the mask when it turns.
 */
public class TransformativeImageView2 extends TransformativeImageView {

    public static float INIT_SCALE_FACTOR = 1.0f;
    private boolean mIsTuoluoyi;

    public TransformativeImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmIsTuoluoyi(boolean isTuoluoyi) {
        mIsTuoluoyi = isTuoluoyi;
        initImgPositionAndSize();
    }

    @Override
    protected float getInitScale() {
        return mIsTuoluoyi ? INIT_SCALE_FACTOR : 1.0f;
    }
}
