/*
 * Process-wide singleton that centralises three jobs: screen navigation, one reusable centred
 * progress dialog, and device-event broadcasts. The dialog is built by initCenterProgressDialog
 * or, failing that, on demand from the static context stored by setCurrentContext; if neither has
 * happened, showCenterProgressDialog(true) shows nothing. The init and home-page navigations start
 * the target screen and finish the calling Activity, while settings, file, preview, video and PDF
 * screens stack on top of the caller. Broadcasts carry fixed action strings, and receivers
 * elsewhere must register for them.
 */
package com.ixvovo.application.mainframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.ixvovo.application.WDApplication;
import com.ixvovo.application.dialog.CenterProgressDialog;
import com.ixvovo.application.filemanager.FileShowManagerActivity;
import com.ixvovo.application.homepage.HomepageOTGCameraActivity;
import com.ixvovo.application.homepage.HomepageRotationOffetActivity;
import com.ixvovo.application.homepage.HomepageWiFi2CameraActivity;
import com.ixvovo.application.homepage.HomepageWiFi4CameraActivity;
import com.ixvovo.application.homepage.HomepageWiFiCameraActivity;
import com.ixvovo.application.homepage.HomepageYiPCOTGCameraActivity;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.pdfmake.PDFFileManagerActivity;
import com.ixvovo.application.pdfmake.PDFHeaderFooterSettingActivity;
import com.ixvovo.application.pdfmake.PDFMakeActivity;
import com.ixvovo.application.photopreview.PhotoPreviewActivity;
import com.ixvovo.application.setting.SettingActivity;
import com.ixvovo.application.videoplay.VideoPlayerActivity;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MainFrameHandleInstance
{
	/**
	 * Created lazily by getInstance and then shared for the lifetime of the process.
	 */
	private  static MainFrameHandleInstance instance = null;
	private static Lock reentantLock = new ReentrantLock();
	
	private CenterProgressDialog mCenterProgressWin;
	/**
	 * Fallback context used only when the progress dialog has to be built on demand.
	 */
	private static Context mCurrentContext;

	/**
	 * A screen that drives the camera registers this Handler so that others can fetch it through
	 * getmCameraHandler; it is null until set.
	 */
	private Handler mCameraHandler;

	public static MainFrameHandleInstance getInstance()
	{
		// The outer check skips the lock once the instance exists. The inner check, made under the
		// lock, stops two racing first callers from each creating an instance.
		if(instance == null)
		{
			try
            {
				reentantLock.lock();
				if(instance == null)
				{
					instance = new MainFrameHandleInstance();
				}
            }
			finally
            {
	            reentantLock.unlock();
            }
		}
		return instance;
	}
	
	public void setCurrentContext(Context context)
	{
		LogWD.writeMsg(this, 8, "setCurrentContext()");
		mCurrentContext = context;
	}
	
	public void initCenterProgressDialog(Context context , @NonNull Z_TYPE builder)
	{
		LogWD.writeMsg(this, 8, "initCenterProgressDialog()");
		// Each call replaces the held dialog with a new one bound to the given context. The
		// earlier object is dropped without dismiss, so a later close only affects the new dialog.
		if (mCenterProgressWin != null) {
			mCenterProgressWin = null;
			mCenterProgressWin = new CenterProgressDialog(context, builder);
		} else {
			mCenterProgressWin = new CenterProgressDialog(context,builder);
		}
	}
	/**
	 * Same replacement as above, with a loading text passed to the dialog.
	 */
	public void initCenterProgressDialog(Context context ,String loading, @NonNull Z_TYPE builder)
	{
		if (mCenterProgressWin != null) {
			mCenterProgressWin = null;
			mCenterProgressWin = new CenterProgressDialog(context,loading,builder);
		} else {
			mCenterProgressWin = new CenterProgressDialog(context, loading, builder);
		}
	}
	
	public void showCenterProgressDialog(boolean isShow)
	{
		LogWD.writeMsg(this, 8, "showCenterProgressDialog() isShow = "+isShow);
        // Exceptions from showing or dismissing are logged and swallowed, so callers never see a
        // failure here.
        try
        {
        	if(isShow)
        	{
        		showCenterProgressDialog();
        	}
        	else
        	{
        		closeCenterProgressDialog();
        	}
        }
        catch(Exception e)
        {
        	LogWD.writeMsg(e);
        }
	}
	/**
	 * 显示自定义等待页面
	 */
	private void showCenterProgressDialog()
	{
		// A dialog that is already showing is left as is, so repeated show requests do not stack.
		if(mCenterProgressWin != null)
		{
			if(!mCenterProgressWin.isShowing())
				mCenterProgressWin.show();
		}
		else if(mCurrentContext != null)
		{
			initCenterProgressDialog(mCurrentContext,null);
			mCenterProgressWin.show();
		}
	}
	
	/**
	 * 关闭自定义等待页面
	 */
	private void closeCenterProgressDialog()
	{
		// The dialog object is kept after dismiss, so the next show reuses it.
		if(mCenterProgressWin!= null && mCenterProgressWin.isShowing())
		{
			mCenterProgressWin.dismiss();
		}
	}
	
	public void sendDeviceStatusChangeBoradcastNotify(int nStatus, Context context)
	{
		LogWD.writeMsg(this, 8, "sendDeviceStatusChangeBoradcastNotify() nStatus = "+nStatus);
		
		// Receivers match on the action string alone; nStatus is only logged and is not put in the
		// intent.
		Intent deviceStatusIntent = new Intent();
		deviceStatusIntent.setAction("DeviceStatusChangeNotifyReflash");
		context.sendBroadcast(deviceStatusIntent); 
		
		LogWD.writeMsg(this, 8, "sendDeviceStatusChangeBoradcastNotify() nStatus = "+nStatus);
	}

	public void sendTemperatureChangeBoradcastNotify(int temperature, Context context)
	{
		LogWD.writeMsg(this, 8, "sendDeviceStatusChangeBoradcastNotify() nStatus = "+temperature);
        Intent deviceStatusIntent = new Intent();
        // Receivers read the temperature under this extra key.
        deviceStatusIntent.putExtra("DEVICE_TEMPERATURE_VALUE", temperature);
        deviceStatusIntent.setAction("Device_Temperature");

        context.sendBroadcast(deviceStatusIntent);
		LogWD.writeMsg(this, 8, "sendDeviceStatusChangeBoradcastNotify() nStatus = "+temperature);
	}
	public void sendLightChangeBoradcastNotify(int pvm)
	{
		LogWD.writeMsg(this, 8, "sendLightChangeBoradcastNotify() pvm = "+pvm);
		Intent deviceStatusIntent = new Intent();
		deviceStatusIntent.putExtra("DEVICE_TLIGHT_VALUE", pvm);
		deviceStatusIntent.setAction("DEVICE_TTLIGHT_NOTIFY");
		// Sent through the application context, so no caller context is needed.
		WDApplication.getInstance().sendBroadcast(deviceStatusIntent); 
		
		LogWD.writeMsg(this, 8, "sendLightChangeBoradcastNotify() pvm = "+pvm);
	}
	
	public void sendDeviceInsertBoradcastNotify(Context context)
	{
		LogWD.writeMsg(this, 8, "sendDeviceInsertBoradcastNotify()");
		Intent deviceStatusIntent = new Intent();
		deviceStatusIntent.setAction("DeviceInsert");
		context.sendBroadcast(deviceStatusIntent); 
	}
	
	public void showInitActivity(Context context)
	{
		LogWD.writeMsg(this, 8, "showInitActivity()");
		Intent mIntent = new Intent(context, InitFrameActivity.class);
		// context must be an Activity. It is cast and finished right after the new screen starts,
		// which removes the caller from the back stack; any other Context type throws
		// ClassCastException.
		context.startActivity(mIntent); 
		((Activity)context).finish();
	}
	public void showInitActivity(Context context,boolean isInit)
	{
		LogWD.writeMsg(this, 8, "showInitActivity()");
		Intent mIntent = new Intent(context, InitFrameActivity.class);
		// Forwards the flag to InitFrameActivity under the key "isInit".
		mIntent.putExtra("isInit",isInit);
		context.startActivity(mIntent);
		((Activity)context).finish();
	}
	public void showHomePageActivity(Context context)
	{
		LogWD.writeMsg(this, 8, "showLoginActivity()");
		Intent mIntent;
		// Wi‑Fi builds open the Wi‑Fi camera home page; otherwise the rotation-offset home page
		// opens. As with the init screen, the caller is finished afterwards.
		if (Constant.IS_WIFI_CAMERA) {
			mIntent = new Intent(context, HomepageWiFiCameraActivity.class);
		} else {
			mIntent = new Intent(context, HomepageRotationOffetActivity.class);
		}
		context.startActivity(mIntent); 
		((Activity)context).finish();
	}
	
	public void showHomePageActivity2(Context context)
	{
		LogWD.writeMsg(this, 8, "showLoginActivity()");
		Intent mIntent = new Intent(context, HomepageWiFi2CameraActivity.class);
		context.startActivity(mIntent);
		((Activity)context).finish();
	}
	public void showHomePageActivity4(Context context)
	{
		LogWD.writeMsg(this, 8, "showHomePageActivity3()");
		Intent mIntent = new Intent(context, HomepageWiFi4CameraActivity.class);
		context.startActivity(mIntent); 
		((Activity)context).finish();
	}
	public void showHomepageOTGCameraActivity(Context context){
		LogWD.writeMsg(this, 8, "showHomepageOTGCameraActivity()");
		Intent mIntent = new Intent(context, HomepageOTGCameraActivity.class);
		context.startActivity(mIntent);
		((Activity)context).finish();
	}
	public void showHomepageYiPCOTGCameraActivity(Context context){
		LogWD.writeMsg(this, 8, "HomepageYiPCOTGCameraActivity()");
		Intent mIntent = new Intent(context, HomepageYiPCOTGCameraActivity.class);
		context.startActivity(mIntent);
		((Activity)context).finish();
	}
	
	public void showSettingActivity(Context context)
	{
		LogWD.writeMsg(this, 8, "SettingActivity()");
		Intent mIntent = new Intent(context,SettingActivity.class);
		// The caller is not finished here, so back navigation returns to it.
		context.startActivity(mIntent);
	}
	
	public void showFileShowActivity(Context context){
		LogWD.writeMsg(this, 8, "SettingActivity()");
		Intent mIntent = new Intent(context,FileShowManagerActivity.class);
		context.startActivity(mIntent);
	}
	
	public void showPhotoPreviewActivity(Context context ,Bundle bundle){
		LogWD.writeMsg(this, 8, "SettingActivity()");
		Intent mIntent = new Intent(context,PhotoPreviewActivity.class);
		// All entries of the bundle become extras of the intent.
		mIntent.putExtras(bundle);
		context.startActivity(mIntent);
	}


	public void showVideoPlayerActivity(Context mContext, Bundle bundle){
		LogWD.writeMsg(this,8,"showVideoPlayerActivity()");
		// The video and PDF screens are started through an Activity cast, so mContext must be an
		// Activity or a ClassCastException is thrown.
		Intent intent = new Intent(mContext, VideoPlayerActivity.class);
		intent.putExtras(bundle);
		((Activity)mContext).startActivity(intent);
	}

	public void showPDFMakeActivity(Context mContext){
		LogWD.writeMsg(this,8,"showVideoPlayerActivity()");
		Intent intent = new Intent(mContext, PDFMakeActivity.class);
		((Activity)mContext).startActivity(intent);
	}

	public void showPDFHeaderFooterSettingActivity(Context mContext){
		LogWD.writeMsg(this,8,"showVideoPlayerActivity()");
		Intent intent = new Intent(mContext, PDFHeaderFooterSettingActivity.class);
		((Activity)mContext).startActivity(intent);
	}

	public void showPDFFileManagerActivity(Context mContext){
		LogWD.writeMsg(this,8,"showPDFFileManagerActivity()");
		Intent intent = new Intent(mContext, PDFFileManagerActivity.class);
		((Activity)mContext).startActivity(intent);
	}

	public Handler getmCameraHandler() {
		return mCameraHandler;
	}
	public void setmCameraHandler(Handler handler) {
		mCameraHandler = handler;
	}
	public void sendOnlineBurnSussBoradcastNotify(Context context){
		LogWD.writeMsg(this, 8, "在线烧入lic成功通知");
		Intent intent = new Intent();
		// Action announcing a successful online license burn; no extras are attached.
		intent.setAction("ONLINE_BURNING_SUSS");
		context.sendBroadcast(intent);
	}
}
