package com.ixvovo.application.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.icartool.otgcamera.R;

/**
 * A page that is one list. The one-argument constructor inflates ws_main_info itself; the
 * two-argument one leaves that to the subclass. Either way the list is bound when the layout is
 * added to this view.
 */
public class WsCenterView extends CenterView {
	protected ListView mSettingListview;

	public WsCenterView(Context context) {
		super(context);
		getInflater().inflate(R.layout.ws_main_info, this);
	}

	public WsCenterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (mSettingListview == null) {
			mSettingListview = (ListView) findViewById(R.id.setting_listview);
		}
	}
}
