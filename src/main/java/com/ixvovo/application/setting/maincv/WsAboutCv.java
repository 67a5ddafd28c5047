/*
 * About page in settings: shows firmware and app versions, links to the contact page and a web
 * address, and hides a log switch behind ten taps on the icon. The firmware version comes from the
 * device command API or the Wi-Fi camera command handle, then from two SDK handlers, then from an
 * error string. The switch state is saved through SpUtils and, when clicked, copied into the log
 * flags of several modules at once. The contact page is opened by posting it to mHandler rather
 * than showing it directly.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.icartool.otgcamera.R;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.UStorageDeviceModule;
import com.jni.logmanage.LogManagerWD;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.handler.CheapSdkHandler;
import com.ixvovo.application.homepage.handler.LexinSdkHandler;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.setting.SettingActivity;
import com.ixvovo.application.setting.view.CenterView;

public class WsAboutCv extends CenterView implements View.OnClickListener {
	private Context mContext;
	/**
	 * Tap counter for the icon; neither time nor other clicks reset it, only reaching ten.
	 */
	private int num;
	private TextView mFirmwareName;
	private TextView mFirmwareVersion;
	private TextView mAppName;
	private TextView mAppVersion;
	private TextView mConnectionQQ;
	private TextView mConnectionWebset;
	private RelativeLayout mQQClick;
	private RelativeLayout mWebClick;
	private RelativeLayout mSwitchRl;
	private Switch mSwitch;
	private ImageView mIcon;
	private SpUtils spUtils;

	public WsAboutCv(Context context) {
		this(context, null);
	}

	public WsAboutCv(Context context, AttributeSet attrs) {
		super(context, attrs);
		getInflater().inflate(R.layout.ws_about_info, this);
		mContext = context;
		// Views are looked up before initData writes to them, and spUtils is created in initData
		// before any switch click can use it.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		mFirmwareName = (TextView) findViewById(R.id.app_about_firmware_name);
		mFirmwareVersion = (TextView) findViewById(R.id.app_about_firmware_version);
		mAppName = (TextView) findViewById(R.id.app_about_app_name);
		mAppVersion = (TextView) findViewById(R.id.app_about_app_version);
		mConnectionQQ = (TextView) findViewById(R.id.app_about_connection);
		mConnectionWebset = (TextView) findViewById(R.id.app_about_webset);
		mIcon = (ImageView) findViewById(R.id.app_about_icon);
		mSwitch = (Switch) findViewById(R.id.app_about_logcat_switch);
		mSwitchRl =  (RelativeLayout) findViewById(R.id.app_about_logcat);
		mQQClick = (RelativeLayout) findViewById(R.id.app_about_connection_rl);
		mWebClick = (RelativeLayout) findViewById(R.id.app_about_connection_webset);
	}

	private void initData() {
		mFirmwareName.setText(Strings.getString(
				R.string.Settings_Label_About_Firmware, mContext));
		mAppName.setText(Strings
				.getString(R.string.Settings_Label_About_Version, mContext));
		mConnectionQQ.setText(Strings.getString(
				R.string.Settings_Label_About_QQ, mContext));
		mConnectionWebset.setText(Strings.getString(
				R.string.Settings_Label_About_Webset, mContext));
		String fv = getFirmwareVersion();
		String av = getAppVersion();
		mFirmwareVersion.setText(fv);
		mAppVersion.setText(av);
		spUtils = new SpUtils(mContext);
		// Only the switch's checked state is restored from preferences here; the log flags
		// themselves change only when the switch is clicked.
		boolean sw = spUtils.getBoolean(Constant.LOGCAT_SWITCH, false);
		mSwitch.setChecked(sw);
	}

	private void initListener() {
		mConnectionQQ.setOnClickListener(this);
		mConnectionWebset.setOnClickListener(this);
		mQQClick.setOnClickListener(this);
		mWebClick.setOnClickListener(this);
		mSwitch.setOnClickListener(this);
		mIcon.setOnClickListener(this);
	}

	/**
	 * Always returns a display string: the version the device reports on success, otherwise the
	 * fallback chain below.
	 */
	public String getFirmwareVersion() {
		AOADeviceFirmInfo aoaDeviceFirmInfo = new AOADeviceFirmInfo();
		int aoaRet = -1;
		// Constant.IS_WIFI_CAMERA picks the query path; both fill aoaDeviceFirmInfo, and only a
		// return of 0 counts as success.
		if (Constant.IS_WIFI_CAMERA) {
			aoaRet = UStorageDeviceModule.getInstance().gStorageCommandHandle
					.cameraWifiGetFirmInfo(aoaDeviceFirmInfo);
		} else {
			aoaRet = UStorageDeviceCommandAPI.getInstance().getFirmwareInfo(
					aoaDeviceFirmInfo);
		}
		String firmware_version = "";
		if (aoaRet == 0) {
			LogWD.writeMsg(
					WsAboutCv.this,
					8,
					"aoaDeviceFirmInfo.getFwVersion(): "
							+ aoaDeviceFirmInfo.getFwVersion());
			firmware_version = aoaDeviceFirmInfo.getFwVersion();
		} else {
			// 回退到其他SDK上报的固件版本
			String lexinVersion = LexinSdkHandler.getInstance()
					.getmFirmwareVersion();
			String cheapVersion = CheapSdkHandler.getInstance().getFw();
			// getmFirmwareVersion is tried first and getFw second, each skipped when null or
			// empty; if both are, the localized no-version message is used. Example: first empty
			// and second "1.2" gives "1.2".
			if (!TextUtils.isEmpty(lexinVersion)) {
				firmware_version = lexinVersion;
			} else if (!TextUtils.isEmpty(cheapVersion)) {
				firmware_version = cheapVersion;
			} else {
				firmware_version = Strings.getString(
						R.string.Error_MSG_Device_Error_No_Version, mContext);
			}
		}
		return firmware_version;
	}

	public String getAppVersion() {
		PackageManager manager = mContext.getPackageManager();
		String version = "";
		try {
			// Flag 0 asks for basic package info only; versionName comes from the manifest, and
			// the catch covers a failed lookup of this package name.
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),
					0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogWD.writeMsg(e);
			version = Strings.getString(
					R.string.Error_MSG_Device_Error_No_Version, mContext);
		}
		return version;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.app_about_icon:
			// 连续点击10次图标切换日志开关的显示
			num++;
			if (num == 10) {
				num = 0;
				if (mSwitchRl.getVisibility() == View.VISIBLE) {
					mSwitchRl.setVisibility(View.GONE);
				}else {
					mSwitchRl.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.app_about_connection:
		case R.id.app_about_connection_rl:
			// A new contact view is built on each click and given this view's mHandler so it can
			// post its own messages; the add message carries it as obj.
			CenterView contentView = new WsAboutConnectionCv(mContext);
			String title = Strings.getString(R.string.Settings_Label_About_QQ,
					mContext);
			contentView.setCvTitle(title);
			Message msg = new Message();
			msg.what = SettingActivity.HANDLER_MESSAGE_CONTENTVIEW_ADD;
			msg.obj = contentView;
			contentView.setmHandler(mHandler);
			mHandler.sendMessage(msg);
			break;
		case R.id.app_about_webset:
		case R.id.app_about_connection_webset:
			Uri uri = Uri.parse(FunctionSwitch.phone_about_link_url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(it);
			break;
		case R.id.app_about_logcat_switch:
			// isChecked already holds the new state when onClick runs, because a Switch toggles
			// itself before calling its click listener, so the stored value matches what the user
			// sees.
			spUtils.putBoolean(Constant.LOGCAT_SWITCH, mSwitch.isChecked());
			if (!mSwitch.isChecked()) {
				// Off sets every listed flag to 0; on sets the SDK switch and recorder flag to 1
				// and the three LogManagerWD switches to 0xFFFFFF.
				UStorageDeviceModule.getInstance().sdk_switch = 0;
				LogManagerWD.LOG_SWITCH = 0;
				Constant.RECODER_LOGCAT_SWITCH = 0;
				com.ixvovo.application.logmanage.LogManagerWD.LOG_SWITCH = 0;
				com.filemanagersdk.logmanage.LogManagerWD.LOG_SWITCH = 0;
			} else {
				UStorageDeviceModule.getInstance().sdk_switch = 1;
				LogManagerWD.LOG_SWITCH = 0xFFFFFF;
				Constant.RECODER_LOGCAT_SWITCH = 1;
				com.ixvovo.application.logmanage.LogManagerWD.LOG_SWITCH = 0xFFFFFF;
				com.filemanagersdk.logmanage.LogManagerWD.LOG_SWITCH = 0xFFFFFF;
			}
			break;
		default:
			break;
		}
	}
}
