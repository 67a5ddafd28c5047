/*
 * Lists the image formats the attached camera reports and lets the user switch to one. The
 * constructor starts a worker that reads the current config and the supported format types. It
 * makes one choice bean per type, checks the current format, and then posts GET_FOEMAT_LIST so the
 * handler attaches the adapter. A tap starts another worker that fetches the chosen format's
 * default resolution, writes a new config built from it, moves the check mark on success and posts
 * SET_FOEMAT with the error code for the toast. typeArray and mWsChooseBeans are filled in the
 * same order, so one position indexes both.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.icartool.otgcamera.R;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceCameraType;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.WSChooseBean;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.setting.adapter.WSChooseAdapter;
import com.ixvovo.application.setting.view.WsCenterView;

import java.util.ArrayList;
import java.util.List;

public class WsImageFormatCv extends WsCenterView implements
		AdapterView.OnItemClickListener {
	private Context mContext;
	/**
	 * Message codes for mHandler: the format list is ready, and a save attempt has finished.
	 */
	public final static int GET_FOEMAT_LIST = 0;
	public final static int SET_FOEMAT = 1;

	private List<WSChooseBean> mWsChooseBeans = new ArrayList<WSChooseBean>();
	private WSChooseAdapter wsChooseAdapter;
	/**
	 * Row-parallel with mWsChooseBeans; onItemClick reads both lists at the tapped position.
	 */
	private ArrayList<AOADeviceCameraType> typeArray = new ArrayList<AOADeviceCameraType>();
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case GET_FOEMAT_LIST:
				initView();
				break;
			case SET_FOEMAT:
				// msg.obj is the boxed error code from onItemClick; 0 means the resolution query
				// and the config write both succeeded.
				int resultCode = (Integer) msg.obj;
				MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
				if (resultCode == 0) {
					wsChooseAdapter.notifyDataSetChanged();
					UtilTools.showToast(mContext, Strings.getString(R.string.Camera_Tip_Message_Save_Success,
							mContext));
				} else {
					UtilTools.showToast(mContext, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,
							mContext));
				}
				break;
			}
		}
	};

	public WsImageFormatCv(Context context) {
		this(context, null);
	}

	public WsImageFormatCv(Context context, AttributeSet attrs) {
		super(context, attrs);
		getInflater().inflate(R.layout.ws_main_info, this);
		mContext = context;
		initData();
		initListener();
	}

	private void initData() {
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
		new Thread() {
			public void run() {
				int errCode;
				AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
				// Read only to learn the current bFormatType for the check mark; its error code is
				// logged and otherwise ignored.
				errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig,
						Constant.CAMERA_MARK);
				LogWD.writeMsg(this, 2, "获取当前配置信息: errCode： " + errCode + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
				// Emptied before cameraTypeGet fills it, so only this query's types are listed.
				typeArray.clear();
				errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraTypeGet(typeArray,
						Constant.CAMERA_MARK);
				LogWD.writeMsg(this, 2, "获取当前可支持帧率信息: errCode： " + errCode	+ "typeArray.size(): " + typeArray.size());
				for (AOADeviceCameraType aoaDeviceCameraType : typeArray) {
					WSChooseBean wsChooseBean = new WSChooseBean();
					String format = "";
					// Maps the numeric type to a label, so Type 3 gives "NV12". A Type outside 1
					// to 5 keeps the initial "" label, but its row is still added and can be
					// tapped.
					switch (aoaDeviceCameraType.Type) {
					case 1:
						format = "MJPEG";
						break;
					case 2:
						format = "YUV";
						break;
					case 3:
						format = "NV12";
						break;
					case 4:
						format = "M420";
						break;
					case 5:
						format = "I420";
						break;
					}
					LogWD.writeMsg(this, 2, "显示当前格式信息: format： " + format + "aoaDeviceCameraType.toString(): "+ aoaDeviceCameraType.toString());
					wsChooseBean.setWSChTitle(format);
					wsChooseBean.setWSChInfo(format);
					// Checks the row whose Type equals the camera's current bFormatType.
					if (aoaDeviceCameraConfig.bFormatType == aoaDeviceCameraType.Type) {
						wsChooseBean.setChSelect(true);
					} else {
						wsChooseBean.setChSelect(false);
					}
					mWsChooseBeans.add(wsChooseBean);
				}
				// show the list only once it has been filled
				mHandler.sendEmptyMessage(GET_FOEMAT_LIST);
			};
		}.start();
	}

	/**
	 * Called from the handler once the worker has filled the beans; it also closes the dialog
	 * opened in initData.
	 */
	private void initView() {
		wsChooseAdapter = new WSChooseAdapter(mContext, mWsChooseBeans, null);
		mSettingListview.setAdapter(wsChooseAdapter);
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
	}

	private void initListener() {
		mSettingListview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View view,
			final int position, long id) {
		// Stays shown until the SET_FOEMAT branch of mHandler hides it.
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
		Thread setFormat = new Thread() {
			public void run() {
				WSChooseBean wsChooseBean = mWsChooseBeans.get(position);
				AOADeviceCameraType aoaDeviceCameraType = typeArray
						.get(position);
				AOADeviceCameraResolution defaultResolution = new AOADeviceCameraResolution();
				ArrayList<AOADeviceCameraResolution> resolutionArray = new ArrayList<AOADeviceCameraResolution>();
				// The query is keyed on the tapped format's Type and returns its resolutions plus
				// a default one; only defaultResolution is used below.
				int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraResolutionGet(defaultResolution, resolutionArray, aoaDeviceCameraType.Type,Constant.CAMERA_MARK);
				LogWD.writeMsg(this, 2, "获取当前可支持分辨率信息: errCode： " + errCode + "defaultResolution.toString(): " + defaultResolution.toString());
				if (errCode == 0) {
					// Unlike the frame-rate screen, this config is built fresh instead of read
					// from the device. Width, height and frame interval all come from the new
					// format's default resolution, so the previous size and rate are not carried
					// over.
					AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
					aoaDeviceCameraConfig.SetFrameInterval(defaultResolution.dwDefaultFrameInterval);
					aoaDeviceCameraConfig.SetHeight(defaultResolution.wHeight);
					aoaDeviceCameraConfig.SetWidth(defaultResolution.wWidth);
					aoaDeviceCameraConfig.SetFormatType(aoaDeviceCameraType.Type);
					errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigSet(
							aoaDeviceCameraConfig, Constant.CAMERA_MARK);
					LogWD.writeMsg(this, 2, "设置当前配置信息: errCode： "+ errCode + "aoaDeviceCameraConfig.toString(): "+ aoaDeviceCameraConfig.toString());
					// The check mark moves only after the device accepts the config; otherwise the
					// old selection stays.
					if (errCode == 0) {
						for (WSChooseBean wsChooseBean2 : mWsChooseBeans) {
							wsChooseBean2.setChSelect(false);
						}
						wsChooseBean.setChSelect(true);
					}
				}
				// Sends whichever error code ran last, from the resolution query or the write, so
				// the handler can choose the toast.
				Message message = Message.obtain();
				message.what = SET_FOEMAT;
				message.obj = errCode;
				mHandler.sendMessage(message);
			}
		};
		setFormat.start();
	}
}
