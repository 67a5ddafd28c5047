/*
 * Sends device and app details to a remote endpoint by POST and stores settings from its JSON
 * reply through SpUtils. One shared instance is created lazily under a lock, and its flag lets
 * acceptAndUploadServer start only one report. Both upload methods build the identifier from a
 * random string kept under Constant.SERVER_RANDOM. acceptAndUploadServer also mirrors that string
 * to a file through UtilTools. Replies arrive later on NoHttp listeners, which update the failure
 * counter, the ShowAd and HotUpdate switches, or a per-serial availability flag with its time.
 */
package com.ixvovo.application.serverstatistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ServerStatisticsInstance {
    /**
     * Assigned only inside the lock in getInstance.
     */
    private static ServerStatisticsInstance instance;
    private static Lock mLock = new ReentrantLock();
    /**
     * Cleared again only when no identifier can be built, so after one request has been queued
     * every later call returns at once.
     */
    private  boolean isUploadData = false;
    private ServerStatisticsInstance() {
    }


    /**
     * The outer null test skips the lock once the instance exists. The inner test stops a second
     * instance when two threads both saw null before locking.
     */
    public static ServerStatisticsInstance getInstance() {
        if (instance == null) {
            mLock.lock();
            if (instance == null) {
                instance = new ServerStatisticsInstance();
            }
            mLock.unlock();
        }
        return instance;
    }


    public void acceptAndUploadServer(Context context) {
        // 防止重复上传
        if(isUploadData)
            return;
        // Set before any work, so calls made from here on return at the check above.
        isUploadData = true;
        // 采集上传的数据
        final SpUtils spUtils = new SpUtils(context);

        String requestUrl = "http://www.statistics.example/api/report/app/status";

        String MobVer = Build.VERSION.RELEASE;      // 设备系统版本
        String AppVer = getAppVersion(context); // app版本
        String AppName =  Strings.getAppName(context);  // app名称
        String MobVendor =  Build.BRAND;    // 设备品牌
        String MobModel = Build.MODEL;      // 设备型号
        String MobType = "Android";         // 设备类型
        String adresseMAC = "";
        // The identifier is looked up first in the file, then in preferences, and is freshly
        // generated and saved only when both are empty. A value found in the file overwrites
        // preferences so the two stores match.
        String randomString = UtilTools.getRondomString2SdCard();
        if(TextUtils.isEmpty(randomString)){
            randomString = spUtils.getString(Constant.SERVER_RANDOM, "");
            if(TextUtils.isEmpty(randomString)){
                randomString = UtilTools.getRandomStraing();
                spUtils.putString(Constant.SERVER_RANDOM, randomString);
            }
            // Writes the value back so the file holds it on the next call.
            UtilTools.writeRondomFile(randomString);
        }else {
            spUtils.putString(Constant.SERVER_RANDOM, randomString);
        }
        // adresseMAC is always empty, so UUID equals randomString, for example "" + "k3x9" gives
        // "k3x9".
        String UUID = adresseMAC+randomString;
        if(TextUtils.isEmpty(UUID)) {
            // Clearing the flag lets a later call try again.
            isUploadData = false;
            return;
        }

        // 传增大之前的失败次数
        int fail = spUtils.getInt(Constant.ADVERT_UPLOAD_FAIL, 0);
        // Sent as decimal text, so three earlier failures send "3".
        String FailTimes = fail+"";

        RequestQueue queue = NoHttp.newRequestQueue();
        Request<String> request = NoHttp.createStringRequest(requestUrl, RequestMethod.POST);
        request.add("MobVer", MobVer);
        request.add("AppVer", AppVer);
        request.add("AppName", AppName);
        request.add("UUID", UUID);
        request.add("MobVendor", MobVendor);
        request.add("MobModel", MobModel);
        request.add("MobType", MobType);
        request.add("FailTimes", FailTimes); // 为失败次数
        // The what value 1 is passed back to each callback but none of them reads it.
        queue.add(1, request,  new OnResponseListener<String>() { // 请求的what
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // A reply with any code other than 200 counts as a failure, the same as a
                // transport error, for example raising a stored 2 to 3.
                if (response.responseCode() != 200) {
                    int fail = spUtils.getInt(Constant.ADVERT_UPLOAD_FAIL, 0);
                    fail++;
                    spUtils.putInt(Constant.ADVERT_UPLOAD_FAIL, fail);
                } else {
                    try {
                        String gsonString = response.get();
                        Gson gson = new Gson();
                        SeaverStatistics seaverStatistics = gson.fromJson(gsonString, SeaverStatistics.class);
                        // An empty body parses to null and, like a body that is no JSON, changes
                        // nothing stored.
                        if (seaverStatistics != null) {
                            // Each switch is true only when the field is exactly 1, so 0 or any
                            // other number turns it off. The counter is reset only after a 200
                            // reply that parses to an object.
                            spUtils.putBoolean(Constant.ADVERT_SWITCH, seaverStatistics.ShowAd == 1);
                            spUtils.putBoolean(Constant.HOTFIX_SWITCH, seaverStatistics.HotUpdate == 1);
                            spUtils.putInt(Constant.ADVERT_UPLOAD_FAIL, 0);
                        }
                    }catch (JsonSyntaxException e){
                        // A body that is not valid JSON is only logged, and the counter and
                        // switches keep their old values.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // The count is read fresh from preferences, so the next report sends the raised
                // value.
                int fail = spUtils.getInt(Constant.ADVERT_UPLOAD_FAIL, 0);
                fail++;
                spUtils.putInt(Constant.ADVERT_UPLOAD_FAIL, fail);
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * Returns the installed versionName, or "" when the package lookup throws.
     */
    private String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogWD.writeMsg(e);
        }
        return versionName;
    }


    /**
     * Posts the given serial, the identifier, the product name of a USB device and the app name.
     * There is no once-only flag, so each call sends a request.
     */
    public void uploadLisenseAndSn(Context context, final String sn) {
        final SpUtils spUtils = new SpUtils(context);
        String requestUrl = "http://www.statistics.example/api/report/dev/check";

        String adresseMAC = "";
        // Unlike acceptAndUploadServer, reads only preferences and never reads or writes the file
        // copy.
        String randomString = spUtils.getString(Constant.SERVER_RANDOM, "");
        if(TextUtils.isEmpty(randomString)){
            randomString = UtilTools.getRandomStraing();
            spUtils.putString(Constant.SERVER_RANDOM, randomString);
        }
        String UUID = adresseMAC+randomString;
        UsbDevice usbDevice = acceptDevice(context);
        String DevMode = "";
        try {
            // With no USB device attached, usbDevice is null and this call throws, so DevMode
            // becomes "error". On a platform without getProductName, NoSuchMethodError leaves
            // DevMode empty.
            DevMode = usbDevice.getProductName();
        }catch (NoSuchMethodError noSuchMethodError){

        }catch (Exception e){
            e.printStackTrace();
            DevMode = "error";
        }
        String AppName = Strings.getAppName(context);
        RequestQueue queue = NoHttp.newRequestQueue();
        Request<String> request = NoHttp.createStringRequest(requestUrl, RequestMethod.POST);
        request.add("SN", sn);
        request.add("UUID", UUID);
        request.add("DevMode", DevMode);
        request.add("AppName", AppName);
        queue.add(2, request, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    String gsonString = response.get();
                    Gson gson = new Gson();
                    SeaverStatistics seaverStatistics = gson.fromJson(gsonString, SeaverStatistics.class);
                    // The serial string itself is the preference key, so each serial keeps its own
                    // flag, true only when Available is 1. The timestamp is in milliseconds since
                    // the epoch.
                    spUtils.putBoolean(sn, seaverStatistics.Available==1);
                    spUtils.putLong(Constant.LICENSE_UPLOAD_TIME,System.currentTimeMillis());
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }

            @Override
            public void onFinish(int what) {

            }
        });
    }


    // 取第一个USB设备
    private  UsbDevice acceptDevice(Context context){
        // The device taken is whichever the map's value iterator yields first. Null is returned
        // when no device is attached.
        UsbDevice usbDevice = null;
        UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        if (iterator.hasNext()) {
            usbDevice = iterator.next();
        }
        return usbDevice;
    }

}
