/*
 * Binds the settings list rows from WSBean items, inflating ws_list_item once per row and caching
 * its child views in a GridHolder stored as the row's tag. Each bound row gets a localized title,
 * an icon picked from the bean's click type, a next-page arrow hidden for beans that cannot be
 * selected, and a switch shown only for beans that have one. The switch is checked from the global
 * FunctionSwitch.SHOW_WINDOE_VIEW flag. Its listener acts only for click type 2, setting that flag
 * and the stored preference together, and on Android M or later it opens the overlay permission
 * screen with request code 10, which SettingActivity checks in onActivityResult.
 */
package com.ixvovo.application.setting.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.WSBean;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;

import java.util.List;

public class WSAdapter extends ArrayAdapter<WSBean> {

	/**
	 * The same list handed to the ArrayAdapter superclass; getView bounds-checks against it.
	 */
	private List<WSBean> mSettingItems;

	private Context mContext;

	private Handler handler;

	/**
	 * Persists the floating-window switch under Constant.WINDOW_VIEW_SWITCH.
	 */
	private SpUtils spUtils;

	public WSAdapter(Context context, List<WSBean> wsBeans, Handler myhandler) {
		super(context, R.layout.ws_list_item, android.R.id.text1, wsBeans);
		mContext = context;
		mSettingItems = wsBeans;
		handler  = myhandler;
		spUtils = new SpUtils(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// With no items, or a position at or past the end (size 3, position 3), the recycled view
		// is returned unchanged, which may be null.
		if (mSettingItems == null) {
			return convertView;
		} else {
			int size = mSettingItems.size();
			if (size == 0 || size <= position)
				return convertView;
		}

		GridHolder holder;
		// New rows are inflated without attaching to parent (the ListView adds them) and their
		// child lookups are cached in the tag; recycled rows reuse that holder.
		if (convertView == null) {
			holder = new GridHolder();

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.ws_list_item, parent,
					false);

			holder.appWs_list_item_titletv = (TextView) convertView
					.findViewById(R.id.ws_list_item_titletv);
			holder.setting_icon_iv = (ImageView) convertView
					.findViewById(R.id.iv_settingType_icon);
			holder.setting_icon_iv.setVisibility(View.VISIBLE);
			holder.appWs_list_item_infoll_iv = (ImageView) convertView
					.findViewById(R.id.ws_list_item_infoll_iv);
			holder.appWs_list_item_infoll_iv
					.setImageResource(R.drawable.app_setting_next_page);
			holder.showDefaultPath = (TextView) convertView
					.findViewById(R.id.ws_list_item_infoll_defautpath);
			holder.appWs_list_item_onoffiv = (Switch) convertView
					.findViewById(R.id.ws_list_item_onoffiv);
			holder.appWs_list_item_infotv = (TextView) convertView
					.findViewById(R.id.ws_list_item_infotv);
			holder.showCacheContentTV = (TextView) convertView
					.findViewById(R.id.tv_settingItem_cache_content);
			holder.showCleanCache = (ProgressBar) convertView
					.findViewById(R.id.ws_clean_cache_process);

			convertView.setTag(holder);

		} else {
			holder = (GridHolder) convertView.getTag();

		}

		final WSBean wsBean = mSettingItems.get(position);
		if (wsBean != null) {
			holder.appWs_list_item_titletv.setText(Strings.getString(wsBean.getTitleId(),mContext));
			setItemIcon(holder,wsBean);
			// The arrow is set both ways because a recycled row may carry the previous item's
			// visibility.
			if (wsBean.isCanNotSelect()) {
				holder.appWs_list_item_infoll_iv.setVisibility(View.GONE);
			} else {
				holder.appWs_list_item_infoll_iv.setVisibility(View.VISIBLE);
			}


			// The recycled row's listener must not take this bind's setChecked for the user's.
			holder.appWs_list_item_onoffiv.setOnCheckedChangeListener(null);
			if(wsBean.isHasOnOff()) {
				holder.appWs_list_item_onoffiv.setVisibility(View.VISIBLE);
				// Every switch row reflects the one global flag, whatever bean it belongs to.
				if(FunctionSwitch.SHOW_WINDOE_VIEW){
					holder.appWs_list_item_onoffiv.setChecked(true);
				}else {
					holder.appWs_list_item_onoffiv.setChecked(false);
				}
			}else {
				holder.appWs_list_item_onoffiv.setVisibility(View.GONE);
			}
		}

		final GridHolder holder1 = holder;

		/**
		 * 设置开关监听
		 */
		holder.appWs_list_item_onoffiv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only click type 2, the floating-window row, reacts to the switch; other types
				// ignore it.
				switch (wsBean.getClickType()){
					case 2:
						// A tap and a slide of the thumb both end here, once the switch has
						// changed, so this reads the new state.
						boolean isCheck = holder1.appWs_list_item_onoffiv.isChecked();
						if (isCheck){
							// Turning on stores true before permission is known; if the user then
							// denies it, SettingActivity's onActivityResult resets both back to
							// false.
							FunctionSwitch.SHOW_WINDOE_VIEW = true;
							spUtils.putBoolean(Constant.WINDOW_VIEW_SWITCH,true);

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								if (!Settings.canDrawOverlays(mContext)) {
									Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
											Uri.parse("package:" + mContext.getPackageName()));
									((Activity)mContext).startActivityForResult(intent,10);
								}
							}
						}else {
							FunctionSwitch.SHOW_WINDOE_VIEW = false;
							spUtils.putBoolean(Constant.WINDOW_VIEW_SWITCH,false);
						}
						break;
				}
			}
		});

		return convertView;
	}



	private void setItemIcon(GridHolder holder ,WSBean wsBean){
		// Click types 0 to 7 each map to one icon; any other value sets no image, so a recycled
		// row keeps its previous icon.
		switch (wsBean.getClickType()){
			case 0:
				holder.setting_icon_iv.setImageResource(R.drawable.ic_setting_language);
				break;
			case 1:
				holder.setting_icon_iv.setImageResource(R.drawable.ic_setting_about);
				break;
			case 2:
				holder.setting_icon_iv.setImageResource(R.drawable.ic_setting_window_view);
				break;
			case 3:
				holder.setting_icon_iv.setImageResource(R.drawable.ic_setting_frame_rate);
				break;
			case 4:
				holder.setting_icon_iv.setImageResource(R.drawable.ic_setting_image_format);
				break;
			case 5:
				holder.setting_icon_iv.setImageResource(R.drawable.ic_setting_pdf);
				break;
			case 6:
				holder.setting_icon_iv.setImageResource(R.drawable.ic_setting_privacy_policy);
				break;
			case 7:
				holder.setting_icon_iv.setImageResource(R.drawable.ic_setting_wifi_camera);
				break;
		}
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class GridHolder {
		TextView appWs_list_item_titletv;
		ImageView appWs_list_item_infoll_iv;
		Switch appWs_list_item_onoffiv;
		ImageView setting_icon_iv;
		TextView showDefaultPath;
		TextView appWs_list_item_infotv;
		TextView showCacheContentTV;
		ProgressBar showCleanCache;

		public ImageView getItemIv() {
			return appWs_list_item_infoll_iv;
		}

		public TextView getItemTv() {
			return appWs_list_item_titletv;
		}
	}
}
