/*
 * A layout that toggles between a collapsed default view and an expanded panel, switched by taps
 * or by an upward swipe. The constructors inflate the layout, find its three children and register
 * this class as their click listener. Expanding hides the default view, shows the panel and calls
 * scrollChange; collapsing does the reverse and calls onButtonClick. mIsEnable gates swipe
 * handling only, not the child clicks.
 */
package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.icartool.otgcamera.R;

public class UpglideActionRelative extends RelativeLayout implements View.OnClickListener{

	protected LayoutInflater mInflater;
	protected RelativeLayout mContentView;
	protected View mDefaultView;
	protected RelativeLayout mScrollView;
	protected ImageView mRecoverView;
	private float x1 = 0;
	private float y1 = 0;
	protected boolean mIsEnable = true;
	private Context mContext;
	/**
	 * May stay null; every callback site checks it first, so the toggling still works without a
	 * listener.
	 */
	private OnButtonClickListener onButtonClickListener;
	public UpglideActionRelative(Context context){
		super(context);
		mContext = context;
		init();
	}
	public UpglideActionRelative(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	public UpglideActionRelative(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		mContext = context;
		init();
	}
	/**
	 * Order matters: the children must be looked up before listeners are attached, or initListener
	 * would dereference null fields.
	 */
	private void init(){
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root element's layout_ attributes from the XML are
		// not applied when it is added here.
		mContentView = (RelativeLayout)mInflater.inflate(R.layout.upglide_action_layout,null);
		addView(mContentView);
		initChildView();
		initListener();
	}
	private void initChildView(){
		mDefaultView = mContentView.findViewById(R.id.upglide_old_view);
		mScrollView = (RelativeLayout)mContentView.findViewById(R.id.upglide_new_view);
		mRecoverView = (ImageView)mContentView.findViewById(R.id.upglide_recover);
	}
	private void initListener(){
		mDefaultView.setOnClickListener(this);
		mScrollView.setOnClickListener(this);
		mRecoverView.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.upglide_old_view:
			mDefaultView.setVisibility(View.GONE);
			mScrollView.setVisibility(View.VISIBLE);
			if(onButtonClickListener != null){
				onButtonClickListener.scrollChange();
			}
			break;
		// Tapping either the recover icon or the expanded panel itself collapses back to the
		// default view.
		case R.id.upglide_recover:
		case R.id.upglide_new_view:
			mDefaultView.setVisibility(View.VISIBLE);
			mScrollView.setVisibility(View.GONE);
			if(onButtonClickListener != null){
				onButtonClickListener.onButtonClick();
				}
			break;
		}
	}
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		if(mIsEnable){
	        switch (event.getActionMasked()) {
	            case MotionEvent.ACTION_DOWN:
	                // The down position is kept so the up or cancel event can measure the gesture
	                // against it.
	                x1 = event.getX();
	                y1 = event.getY();
	                break;
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_CANCEL:
	                // Example: down at y=300 and up at y=240 gives 60, above 50, so the panel
	                // expands; up at y=260 gives 40 and nothing changes.
	                float x2 = event.getX();
	                float y2 = event.getY();
	                // An upward swipe opens the expanded view
	                if (y1 - y2 > 50) {
	                	mDefaultView.setVisibility(View.GONE);
	        			mScrollView.setVisibility(View.VISIBLE);
	        			if(onButtonClickListener != null){
	    					onButtonClickListener.scrollChange();
	    				}
	                } else if (y2 - y1 > 50) {
	                } else if (x1 - x2 > 50) {
	                } else if (x2 - x1 > 50) {
	                }
	                break;
	        }
	        super.onTouchEvent(event);
		}
        // True is returned even when disabled, so this view still consumes the whole gesture.
        return true;
    }
	public boolean ismIsEnable() {
		return mIsEnable;
	}
	public void setmIsEnable(boolean mIsEnable) {
		this.mIsEnable = mIsEnable;
	}
	public void setOnButtonClickListener(OnButtonClickListener buttClickListener) {
		this.onButtonClickListener = buttClickListener;
	}
	public interface OnButtonClickListener{
		public void onButtonClick();
		public void scrollChange();
	}
}
