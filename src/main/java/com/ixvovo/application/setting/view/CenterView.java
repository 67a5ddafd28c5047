package com.ixvovo.application.setting.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixvovo.application.Language.Strings;

/**
 * 设置界面的页面基类: a page inflates its layout into itself and asks SettingActivity, through
 * mHandler, to show a sub-page (what 0, obj the page) or to go back (what 1).
 */
public class CenterView extends RelativeLayout {
	protected Handler mHandler;
	private LayoutInflater mInflater;
	private int mTitleId;
	private String mStrTitle = "";

	public CenterView(Context context) {
		this(context, null);
	}

	public CenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected LayoutInflater getInflater() {
		return mInflater;
	}

	public void setmHandler(Handler handler) {
		mHandler = handler;
	}

	public void setCvTitle(int resId) {
		mTitleId = resId;
		mStrTitle = Strings.getString(resId, getContext());
	}

	public void setCvTitle(String title) {
		mStrTitle = title;
	}

	public String getStrTitle() {
		return mStrTitle;
	}

	public int getTitleId() {
		return mTitleId;
	}

	public void deleteObject() {
	}
}
