/*
 * Shows a short text in an inflated layout and hides it again 1.5 seconds after the last update.
 * showText writes the text and either makes the view visible and arms the timer, or, if it is
 * already visible, only restarts the timer. The timer is a delayed Runnable on HideHandler that
 * sends MSG_HIDE back to that same handler, which then sets the view GONE.
 */
package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.icartool.otgcamera.R;

public class ScaleShowView extends RelativeLayout {
    private TextView scaleText;
    public final static int MSG_HIDE = 1;
    private HideHandler mHideHandler;
    protected LayoutInflater mInflater;
    private Context mContext;

    /**
     * Hiding goes through a message rather than a direct setVisibility call, so it always happens
     * in HideHandler.handleMessage.
     */
    private Runnable hideRunable = new Runnable() {
        @Override
        public void run() {
            mHideHandler.obtainMessage(MSG_HIDE).sendToTarget();
        }
    };

    public ScaleShowView(@NonNull Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ScaleShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ScaleShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        // The no-argument Handler binds to the looper of the thread constructing the view, so
        // posted hides run on that thread.
        mHideHandler = new HideHandler();

        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = LayoutInflater.from(mContext).inflate(R.layout.i4season_toast, null);
        addView(view);
        initChildView(view);
    }

    private void initChildView(View view) {
        scaleText = (TextView) view.findViewById(R.id.image_scale_text);
    }

    /**
     * Null or empty text is ignored: the text, the visibility and any pending hide all stay
     * unchanged.
     */
    public void showText(String text) {
        if (!TextUtils.isEmpty(text)) {
            scaleText.setText(text);
            if (getVisibility() == View.VISIBLE) {
                resetHideTimer();
            } else {
                startHideTimer();
            }
        }
    }

    public void startHideTimer() {
        // Cancelling first keeps at most one hide pending, so repeated calls push the hide back
        // instead of stacking several.
        mHideHandler.removeCallbacks(hideRunable);
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        mHideHandler.postDelayed(hideRunable, 1500);
    }

    /**
     * Cancels a pending hide and leaves the view in its current visibility.
     */
    public void endHideTimer() {
        mHideHandler.removeCallbacks(hideRunable);
    }

    public void resetHideTimer() {
        mHideHandler.removeCallbacks(hideRunable);
        mHideHandler.postDelayed(hideRunable, 1500);
    }

    public class HideHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only MSG_HIDE is acted on; any other message code is ignored.
            switch (msg.what) {
                case MSG_HIDE:
                    ScaleShowView.this.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    }
}
