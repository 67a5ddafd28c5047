/*
 * Static helpers that report identity details of the phone and of the attached camera device: an
 * identifier, the OS release, the app label, the camera model name, and the phone's model and
 * brand. None of them keep state. getDeviceModelName asks the device firmware over Wi‑Fi or
 * through the storage command API, depending on Constant.IS_WIFI_CAMERA, and falls back to a model
 * string held by LexinSdkHandler.
 */
package com.ixvovo.application.licenseburn;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.homepage.handler.LexinSdkHandler;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.logmanage.LogWD;

public class SystemUtils {

    @SuppressLint({"MissingPermission", "ObsoleteSdkInt"})
    public static String getIMEI(Context ctx) {
        // Stays null on older releases when the telephony service is unavailable.
        String imei = null;
        //SDK版本大于28的设备改用ANDROID_ID
        if (Build.VERSION.SDK_INT > 28) {
            imei = Settings.System.getString(ctx.getContentResolver(), Settings.System.ANDROID_ID);
        } else {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // The lint suppression above only silences the permission check; it does not grant
                // the phone-state permission this call needs.
                imei = tm.getDeviceId();
            }
        }
        return imei;
    }


    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取app名字
     */
    public static synchronized String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // If the label is a literal string rather than a resource, labelRes is 0, getString
            // throws, and the catch leaves appName null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * 获取设备型号信息
     */
    public static String getDeviceModelName(Context context) {
        int nRet = 0;
        String deviceModel = "";
        AOADeviceFirmInfo aoaDeviceFirmInfo = new AOADeviceFirmInfo();
        if (Constant.IS_WIFI_CAMERA) {
            // Both branches fill aoaDeviceFirmInfo and return 0 on success; any other value
            // selects the fallback below.
            nRet = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiGetFirmInfo(aoaDeviceFirmInfo);
        } else {
            nRet = UStorageDeviceCommandAPI.getInstance().getFirmwareInfo(aoaDeviceFirmInfo);
        }
        if (nRet == 0) {
            deviceModel = aoaDeviceFirmInfo.getModelName();
        } else {
            String tmpModel = LexinSdkHandler.getInstance().getmModel();
            if (!TextUtils.isEmpty(tmpModel)) {
                // Keeps at most the first six characters, e.g. "ABCDEFGH" becomes "ABCDEF" and
                // "ABC" stays "ABC"; an empty or null fallback leaves the result as "".
                deviceModel = tmpModel.substring(0,Math.min(6, tmpModel.length()));
            }
        }
        LogWD.writeMsg(context, 8, "aoaDeviceFirmInfo.getModelName: " + aoaDeviceFirmInfo.getFwVersion());
        return deviceModel;
    }

    /**
     * 获取手机型号信息
     */
    public static String getSystemModel() {
        return android.os.Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }


}
