/*
 * Builds the top-level settings menu and opens the screen for a tapped row. addSettingItemBean
 * fills mSettingItems with rows, each tagged with a click type. Some rows appear only when
 * Constant or FunctionSwitch flags are set, so positions shift, and onItemClick dispatches on the
 * stored click type rather than the position. Most taps create the matching center view, give it
 * the handler and a title, and send it to the constructor's handler as
 * HANDLER_MESSAGE_CONTENTVIEW_ADD. The privacy row instead fires an ACTION_VIEW intent for
 * FunctionSwitch.contentURL.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.WSBean;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.setting.SettingActivity;
import com.ixvovo.application.setting.adapter.WSAdapter;
import com.ixvovo.application.setting.view.CenterView;
import com.ixvovo.application.setting.view.WsCenterView;

import java.util.ArrayList;

public class WsMainCv extends WsCenterView implements 
									AdapterView.OnItemClickListener {
	private WSAdapter mSettingAdapter;
	private ArrayList<WSBean> mSettingItems = new ArrayList<WSBean>();
	private Context context;

	public WsMainCv(Context context, Handler handler) {
		super(context);
		this.context = context;
		// The handler is stored before initData because both the adapter and every view opened
		// from this menu receive it.
		mHandler = handler;
		initData();
		initListener();
	}

	private void initData() {
		addSettingItemBean();
		mSettingAdapter = new WSAdapter(context,mSettingItems,mHandler);
		mSettingListview.setAdapter(mSettingAdapter);
	}
	private void initListener() {
		mSettingListview.setOnItemClickListener(this);
	}

	private void addSettingItemBean() {
		// Cleared so the list is rebuilt from the current flags instead of being appended to.
		mSettingItems.clear();
		//语言
		WSBean wsBean = new WSBean();
		wsBean.setTitleId(R.string.Settings_Label_Language);
		wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_Language,context));
		wsBean.setHasOnOff(false);
		// Click types 0 to 7 are the keys that onItemClick switches on, so each must stay unique
		// and match a case there.
		wsBean.setClickType(0);
		mSettingItems.add(wsBean);
		//关于
		 wsBean = new WSBean();
		wsBean.setTitleId(R.string.Settings_Label_About);
		wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_About,context));
		wsBean.setHasOnOff(false);
		wsBean.setClickType(1);
		mSettingItems.add(wsBean);
		//设备设置
		if(Constant.IS_WIFI_CAMERA
				&& Constant.DEVICE_IS_ONLINE
				&& Constant.IS_NOT_JL_WIFI
				&& !Constant.mIsTuoluoyi){
			wsBean = new WSBean();
			wsBean.setTitleId(R.string.Settings_Label_DeviceSetting);
			wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_DeviceSetting,context));
			wsBean.setHasOnOff(false);
			wsBean.setClickType(7);
			mSettingItems.add(wsBean);
		}
		//视图显示
		if(Constant.IS_USTORAGE_MODE){
			wsBean = new WSBean();
			wsBean.setTitleId(R.string.Settings_Label_Window_View);
			wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_Window_View,context));
			wsBean.setHasOnOff(true);
			wsBean.setCanNotSelect(true);
			wsBean.setClickType(2);
			mSettingItems.add(wsBean);
			//帧率
			wsBean = new WSBean();
			wsBean.setTitleId(R.string.Settings_Label_FrameRate);
			wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_FrameRate,context));
			wsBean.setHasOnOff(false);
			wsBean.setClickType(3);
			mSettingItems.add(wsBean);
			//格式
			WSBean wsBean_imageFormat = new WSBean();
			wsBean_imageFormat.setTitleId(R.string.Settings_Label_Image_Format);
			wsBean_imageFormat.setWSTitle(Strings.getString(R.string.Settings_Label_Image_Format,context));
			wsBean_imageFormat.setHasOnOff(false);
			wsBean_imageFormat.setClickType(4);
			mSettingItems.add(wsBean_imageFormat);
		}
		//PDF生成设置
		if(FunctionSwitch.SUPPORT_PDF){
			wsBean = new WSBean();
			wsBean.setTitleId(R.string.Settings_Label_PDF);
			wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_PDF,context));
			wsBean.setHasOnOff(false);
			wsBean.setClickType(5);
			mSettingItems.add(wsBean);
		}
		//隐私政策
		wsBean = new WSBean();
		wsBean.setTitleId(R.string.Settings_Label_PrivacyPolicy);
		wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_PrivacyPolicy,context));
		wsBean.setHasOnOff(false);
		wsBean.setClickType(6);
		mSettingItems.add(wsBean);
	}

	/**
	 * Only tells the adapter to redraw; mSettingItems is not rebuilt, so flags that change after
	 * construction do not add or remove rows.
	 */
	public void reflsahAdapter() {
		mSettingAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Only clicks from setting_listview are handled; any other source falls to default and
		// does nothing.
		switch (adapterView.getId()) {
		case R.id.setting_listview:
			CenterView centerView = null;
			int titleId = 0;
			// Dispatch uses the click type because positions depend on the optional rows. For
			// example, with no Wi-Fi or storage rows, the PDF row sits at position 2 but has type
			// 5.
			switch (mSettingItems.get(position).getClickType()) {
			case 0:
				centerView = new WSLanguageCV(context);
				titleId = R.string.Settings_Label_Language;
				break;
			case 1:
				centerView = new WsAboutCv(context);
				titleId = R.string.Settings_Label_About;
				break;
			case 2:
				// The window-view row is changed through its switch only.
				return;
			case 3:
				centerView = new WsFrameRateCv(context);
				titleId = R.string.Settings_Label_FrameRate;
				break;
			case 4:
				centerView = new WsImageFormatCv(context);
				titleId = R.string.Settings_Label_Image_Format;
				break;
			case 5:
				centerView = new WsPdfMakeCv(context);
				titleId = R.string.Settings_Label_PDF;
				break;
			case 6:
				// This branch hands the link to another activity and pushes no center view, so it
				// returns instead of breaking out to the send below.
				Uri uri = Uri.parse(FunctionSwitch.contentURL);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
				return;
			case 7:
				centerView = new WsWifiCameraCv(context);
				titleId = R.string.Settings_Label_DeviceSetting;
				break;
			}
			// Each opened view gets the same handler and a string-resource title before it is
			// sent.
			centerView.setmHandler(mHandler);
			centerView.setCvTitle(titleId);
			// The new view travels in msg.obj under HANDLER_MESSAGE_CONTENTVIEW_ADD to the handler
			// passed into the constructor, which decides how to show it.
			Message msg = Message.obtain();
			msg.what = SettingActivity.HANDLER_MESSAGE_CONTENTVIEW_ADD;
			msg.obj = centerView;
			mHandler.sendMessage(msg);
			break;
		default:
			break;
		}

	}
}
