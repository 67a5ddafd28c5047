/*
 * Lists the frame rates the attached camera supports for its current format and size, and lets the
 * user pick one. The constructor starts a worker thread that reads the camera config and its
 * supported intervals. It builds one choice bean per interval, checks the current one, and then
 * posts GET_FRAMERATE_LIST so the handler attaches the adapter. A tap starts a second worker that
 * re-reads the config, writes the chosen interval back, moves the check mark on success and posts
 * SET_FRAMERATE with the error code. intervalArray and mWsChooseBeans are filled in the same
 * order, so one list position indexes both.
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
import com.jni.AOADeviceHandle.AOADeviceCameraInterval;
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

public class WsFrameRateCv extends WsCenterView implements AdapterView.OnItemClickListener{
	private Context mContext;
	/**
	 * Message codes for mHandler: the list has finished loading, and a save attempt has finished.
	 */
	public final static int GET_FRAMERATE_LIST = 0;
	public final static int SET_FRAMERATE = 1;
	
	private List<WSChooseBean> mWsChooseBeans = new ArrayList<WSChooseBean>();
	private WSChooseAdapter wsChooseAdapter;
	/**
	 * Kept in step with mWsChooseBeans row by row; onItemClick reads both lists with the same
	 * position.
	 */
	private ArrayList<AOADeviceCameraInterval> intervalArray = new ArrayList<AOADeviceCameraInterval>();
	
	/**
	 * Receives the results of both worker threads, so adapter creation, list refresh and toasts
	 * happen on the handler's thread instead of the workers'.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case GET_FRAMERATE_LIST:
				initView();
				break;
			case SET_FRAMERATE:
				// msg.obj is the boxed int error code from onItemClick; 0 means both the config
				// read and the write succeeded, and only then did any bean's selection change, so
				// only then is the adapter refreshed.
				int resultCode = (Integer) msg.obj;
				MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
				if(resultCode == 0){
					wsChooseAdapter.notifyDataSetChanged();
					UtilTools.showToast(mContext, Strings.getString(R.string.Camera_Tip_Message_Save_Success,mContext));
				}else{
					UtilTools.showToast(mContext, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,mContext));
				}
				break;
			}
		}
	}; 
	
	public WsFrameRateCv(Context context) {
		this(context,null);
	}
	public WsFrameRateCv(Context context, AttributeSet attrs){
		super(context,attrs);
		getInflater().inflate(R.layout.ws_main_info, this);
		mContext = context;
		initData();
		initListener();
	}
	private void initData() {
		// The dialog stays up until initView hides it, after the list has been built.
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
		
		new Thread(){
			public void run() {
				int errCode;
				AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
				// The current format, width and height are read first because the interval query
				// below takes them; this error code is only logged, so the query runs even if the
				// read fails.
				errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig,Constant.CAMERA_MARK);
				LogWD.writeMsg(this,2,"获取当前配置信息: errCode： "+ errCode +" aoaDeviceCameraConfig.toString(): "+ aoaDeviceCameraConfig.toString());
				// Cleared before the native call fills it, so the list holds only the intervals
				// from this query.
				intervalArray.clear();
				errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraIntervalGet(intervalArray,
						aoaDeviceCameraConfig.bFormatType,
						aoaDeviceCameraConfig.wWidth,
						aoaDeviceCameraConfig.wHeight,Constant.CAMERA_MARK);
				LogWD.writeMsg(this,2,"获取当前可支持帧率信息: errCode： "+ errCode + "intervalArray.size(): "+ intervalArray.size());
				for (AOADeviceCameraInterval aoaDeviceCameraInterval : intervalArray) {
					WSChooseBean wsChooseBean = new WSChooseBean();
					// Integer division turns the interval into the displayed rate: an Interval of
					// 333333 gives 10000000 / 333333 = 30, shown as "30 f/s".
					String frameRate =	10000000 / aoaDeviceCameraInterval.Interval + " f/s";
					LogWD.writeMsg(this,2,"显示当前帧率信息: frameRate： "+ frameRate + "aoaDeviceCameraInterval.toString(): " + aoaDeviceCameraInterval.toString());
					wsChooseBean.setWSChTitle(frameRate);
					wsChooseBean.setWSChInfo(frameRate);
					// Only an exact match with the camera's current dwFrameInterval is checked, so
					// if the current interval is not in the list, no row is checked.
					if(aoaDeviceCameraConfig.dwFrameInterval == aoaDeviceCameraInterval.Interval){
						wsChooseBean.setChSelect(true);
					}else{
						wsChooseBean.setChSelect(false);
					}
					mWsChooseBeans.add(wsChooseBean);
				}
				// show the list only once it has been filled
				mHandler.sendEmptyMessage(GET_FRAMERATE_LIST);
			};
		}.start();
	}
	private void initView() {
		// Runs from the handler after the worker has filled mWsChooseBeans, then hides the dialog
		// that initData opened.
		wsChooseAdapter = new WSChooseAdapter(mContext, mWsChooseBeans, null);
		mSettingListview.setAdapter(wsChooseAdapter);
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
	}

	private void initListener() {
		mSettingListview.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(final AdapterView<?> parent, View view, final int position,
			long id) {
		// This dialog is hidden in the SET_FRAMERATE branch of mHandler, whatever the result.
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
		Thread  setFrameRate = new Thread(){
			public void run() {
				// The same position picks both the bean and its interval, which relies on the two
				// lists being built in matching order.
				WSChooseBean wsChooseBean = mWsChooseBeans.get(position);
				AOADeviceCameraInterval aoaDeviceCameraInterval = intervalArray.get(position);
				
				AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
				// The config is re-read so that the device's format and size are kept and only the
				// interval is replaced before the write.
				int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig,Constant.CAMERA_MARK);
				LogWD.writeMsg(this,2,"获取当前配置信息: errCode： "+ errCode +"aoaDeviceCameraConfig.toString(): "+ aoaDeviceCameraConfig.toString());
				// If the read fails, nothing is written and the read's error code is the one sent
				// to the handler.
				if(errCode == 0){
					aoaDeviceCameraConfig.SetFrameInterval(aoaDeviceCameraInterval.Interval);
					errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigSet(aoaDeviceCameraConfig,Constant.CAMERA_MARK);
					LogWD.writeMsg(this,2,"设置当前配置信息: errCode： "+ errCode +"aoaDeviceCameraConfig.toString(): "+ aoaDeviceCameraConfig.toString());
					if(errCode == 0){
						// The check mark moves to the tapped row only after the device accepts the
						// write; on failure the previous selection stays.
						for (WSChooseBean wsChooseBean2 : mWsChooseBeans) {
							wsChooseBean2.setChSelect(false);
						}
						wsChooseBean.setChSelect(true);
					}
				}
				// errCode comes from the read or the write, whichever ran last; any nonzero value
				// shows the failure toast.
				Message message = Message.obtain();
				message.what = SET_FRAMERATE;
				message.obj = errCode;
				mHandler.sendMessage(message);
			}
		};
		setFrameRate.start();
	}
	
}
