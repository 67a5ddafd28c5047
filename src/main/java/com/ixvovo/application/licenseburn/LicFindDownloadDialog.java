/*
 * Runs a dialog that fetches a device license from a web server and then writes ("burns") it into
 * the connected camera through the vendor's SDK. The confirm button's view tag holds the current
 * screen state: updateUi redraws the screen and sets that tag, and onClick reads it to pick the
 * next step. A fetched license and serial stay in SpUtils under "lic" and "sn" until a burn
 * succeeds, so reopening the dialog skips the download. Burns run on worker threads and report
 * through burnEnd, which posts to mHandler so screen changes happen on the handler's thread; one
 * vendor's result arrives as an EventBus event, received only between show and dismiss.
 */
package com.ixvovo.application.licenseburn;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.icartool.otgcamera.R;
import com.jni.UStorageDeviceModule;
import com.joyhonest.wifination.wifination;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.devicefound.LicenseCheckInstance;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.handler.CheapSdkHandler;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 下载license对话框
 */
public class LicFindDownloadDialog extends Dialog implements View.OnClickListener {

    private ImageView mBack, mFindAndDownload, mLicBurnResultImg;
    private TextView mFindNewLicTitle, mFindNewLicPrompt, mConfirm, mLicBurnResultTv;
    private ProgressBar mLicProgressBar;
    private RelativeLayout mLicBurnResultRl, mLicFindDownloadRl;
    /**
     * These tag strings double as screen states. updateUi takes one, and the same value is stored
     * as mConfirm's tag so onClick knows what the button currently means.
     */
    public static final String TAG_UPDATE = "TAG_UPDATE";
    public static final String TAG_UPDATE_SUSS = "TAG_UPDATE_SUSS";
    public static final String TAG_UPDATE_ERROR = "TAG_UPDATE_ERROR";
    public static final String TAG_INTENER_ERROR = "TAG_INTENER_ERROR";
    public static final String TAG_NEXT = "TAG_NEXT";
    public static final String TAG_LOADING = "TAG_LOADING";
    /**
     * Message codes for mHandler, sent from worker threads and SDK callbacks.
     */
    private static final int BURN_SUSS = 1;
    private static final int BURN_ERROR = 2;
    private static final int WAIT_SUSS = 3;
    private static final int START_BURN_CLICK = 4;
    private SpUtils spUtils;
    /**
     * Requested starting state. Empty or TAG_NEXT lets initData choose from the saved license; any
     * other value is passed straight to updateUi.
     */
    private String tag;

    public LicFindDownloadDialog(@NonNull Context context, String tag) {
        super(context, R.style.wdDialog);
        this.tag = tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lic_find_download);
        initView();
        initData();
        initListener();
        // Back key and outside taps cannot close the dialog; only lic_back, or OK after a
        // successful burn, calls dismiss.
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        // Registration starts here so the Lexin write result reaches WriteData2FlashResult only
        // while the dialog is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Paired with the register in show; after this, burn results sent by EventBus are no
        // longer delivered to this dialog.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.lic_back);
        mFindAndDownload = (ImageView) findViewById(R.id.lic_download_img);
        mFindNewLicTitle = (TextView) findViewById(R.id.lic_find_lic_tv);
        mFindNewLicPrompt = (TextView) findViewById(R.id.lic_find_state_tv);
        mConfirm = (TextView) findViewById(R.id.lic_confirm_tv);

        mLicBurnResultRl = (RelativeLayout) findViewById(R.id.lic_burn_result_rl);
        mLicBurnResultImg = (ImageView) findViewById(R.id.lic_state_img);
        mLicBurnResultTv = (TextView) findViewById(R.id.lic_state_tv);

        mLicFindDownloadRl = (RelativeLayout) findViewById(R.id.lic_find_rl);
        mLicProgressBar = (ProgressBar) findViewById(R.id.progress_loading);
    }

    private void initData() {
        spUtils = new SpUtils(getContext());
        // With a license and serial already saved, the download step is skipped and the burn
        // screen shows at once; otherwise the "new license found" screen appears with a Next
        // button.
        if (TextUtils.isEmpty(tag) || TAG_NEXT.equals(tag)) {
            if (getLocalLic()) {
                updateUi(TAG_UPDATE);
            } else {
                mFindAndDownload.setImageResource(R.drawable.ic_lic_download_icon);
                mFindNewLicTitle.setText(Strings.getString(R.string.App_Lic_Find_New, getContext()));
                mFindNewLicPrompt.setText(String.format(Strings.getString(R.string.App_Lic_Find_New_State, getContext()), FunctionSwitch.deveceWifiSsid));
                mConfirm.setText(Strings.getString(R.string.PDF_Guide_Next, getContext()));
                mConfirm.setTag(TAG_NEXT);
            }

        } else {
            updateUi(tag);
        }
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lic_confirm_tv:
                // TAG_LOADING matches no branch, so taps are ignored while a request or burn is in
                // progress.
                String tag = (String) mConfirm.getTag();
                if (TAG_NEXT.equals(tag)) {
                    nextClick();
                } else if (TAG_UPDATE.equals(tag)) {
                    startBurnClick();
                } else if (TAG_UPDATE_SUSS.equals(tag)) {
                    dismiss();
                } else if (TAG_INTENER_ERROR.equals(tag)) {
                    nextClick();
                } else if (TAG_UPDATE_ERROR.equals(tag)) {
                    startBurnClick();
                }
                break;
            case R.id.lic_back:
                dismiss();
                break;
        }
    }

    private void nextClick() {
        // A saved license from an earlier download is reused, so no server call is made.
        if (getLocalLic()) {
            updateUi(TAG_UPDATE);
        } else {
            String currentWifiSsid = UtilTools.acceptCurrentWifiId(getContext());
            Log.d("LicDebug", "当前ssid" + currentWifiSsid);
            // The server is asked only when the device SSID is known and the phone is on some
            // other network. If the phone is still on the device's Wi-Fi, or the SSID is empty,
            // the network error screen asks the user to retry.
            if (!TextUtils.isEmpty(FunctionSwitch.deveceWifiSsid) && !FunctionSwitch.deveceWifiSsid.equals(currentWifiSsid)) {
                // Stays empty, so the uuid sent to the server is just the random string.
                String adresseMAC = "";
                // The random id is looked up first on the SD card, then in preferences, and only
                // then generated. Whichever source wins is copied to the other store, so the same
                // id is sent on later runs.
                String randomString = UtilTools.getRondomString2SdCard();
                if (TextUtils.isEmpty(randomString)) {
                    randomString = spUtils.getString(Constant.SERVER_RANDOM, "");
                    if (TextUtils.isEmpty(randomString)) {
                        randomString = UtilTools.getRandomStraing();
                        spUtils.putString(Constant.SERVER_RANDOM, randomString);
                    }
                    UtilTools.writeRondomFile(randomString);
                } else {
                    spUtils.putString(Constant.SERVER_RANDOM, randomString);
                }
                String uuid = adresseMAC + randomString;
                String androidVersion = "android" + SystemUtils.getSystemVersion();
                String ssid = FunctionSwitch.deveceWifiSsid;
                String modeName = FunctionSwitch.deviceModleName;
                String appName = SystemUtils.getAppName(getContext());
                // On success this saves "lic" and "sn" and moves to TAG_UPDATE; any failure leads
                // to TAG_INTENER_ERROR.
                requestLoginCommand(uuid, androidVersion, ssid, modeName, appName);
            } else {
                updateUi(TAG_INTENER_ERROR);
            }
        }
    }

    private void startBurnClick() {
        // The SSID is read on a worker thread, and the decision is made in mHandler's
        // START_BURN_CLICK case.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String currentSsid = UtilTools.acceptCurrentWifiId(getContext());
                mHandler.sendMessage(mHandler.obtainMessage(START_BURN_CLICK, currentSsid));
            }
        }).start();

    }

    private void requestLoginCommand(String uuid, String platform, String ssid, String mode, String appname) {
        // Query values are joined without URL encoding; only spaces in the SSID become
        // underscores, so "My Cam" is sent as "My_Cam".
        String url = "https://license-server.example/api/nto/miss?" + "uuid=" + uuid + "&platform=" + platform + "&ssid=" + ssid.replace(" ", "_") + "&mode=" + mode + "&appname=" + appname;
        LogWD.writeMsg(this, 8, "请求url  url: " + url);
        Log.d("LicDebug", "请求url  url: " + url);
        // A new request queue is created for each call.
        RequestQueue queue = NoHttp.newRequestQueue();
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        queue.add(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
                // Hides the confirm button and shows the spinner until onSucceed or onFailed
                // replaces the screen.
                updateUi(TAG_LOADING);
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                LogWD.writeMsg(this, 8, "请求成功  json: " + response.toString());
                try {
                    String result = response.get();
                    Gson gson = new Gson();
                    LicBean licBean = gson.fromJson(result, LicBean.class);
                    // The license is lowercased before saving, and getLicenseByte lowercases it
                    // again when it builds the payload.
                    spUtils.putString("lic", licBean.getLicense().toLowerCase());
                    spUtils.putString("sn", licBean.getSn());
                    updateUi(TAG_UPDATE);
                } catch (JsonSyntaxException e) {
                    LogWD.writeMsg(this, 8, "json转换异常: " + e.toString());
                    updateUi(TAG_INTENER_ERROR);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                LogWD.writeMsg(this, 8, "请检查网络连接");
                Log.d("LicDebug", "请求失败:" + response.getException());
                updateUi(TAG_INTENER_ERROR);
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    /**
     * @param lic 激活码
     * @param snn 设备唯一标识
     */
    private byte[] getLicenseByte(String lic, String snn) {
        // Builds the burn payload by concatenation: "v1.0", checksum string, license, magic bytes,
        // one "0" byte for no TF support, then serial. With an 8-byte checksum, 16-byte license,
        // 4-byte magic and 12-byte serial, length is 4+8+16+4+1+12=45, the "0" sits at index 32
        // and the serial fills 33 to 44.
        String tempLic = lic.toLowerCase();
        String sn = snn.toLowerCase();
        // The checksum comes from the lowercased serial and license, so it matches the bytes
        // copied below.
        String s = LicenseCheckInstance.getInstance().getNewSum("", sn, tempLic);
        byte[] version = "v1.0".getBytes();
        byte[] tempLicBytes = tempLic.getBytes();
        byte[] snBbytes = sn.getBytes();
        byte[] sumB = s.getBytes();
        byte[] magic = LicenseCheckInstance.getInstance().magicByte;
        byte[] notSupportTfByte = "0".getBytes();//不支持TF

        // The literal 1 is the length of notSupportTfByte, so the offsets below exactly fill the
        // array.
        int length = version.length + sumB.length + tempLicBytes.length + magic.length + 1 + snBbytes.length;
        byte[] license = new byte[length];
        System.arraycopy(version, 0, license, 0, version.length);
        System.arraycopy(sumB, 0, license, version.length, sumB.length);
        System.arraycopy(tempLicBytes, 0, license, version.length + sumB.length, tempLicBytes.length);
        System.arraycopy(magic, 0, license, version.length + sumB.length + tempLicBytes.length, magic.length);
        System.arraycopy(notSupportTfByte, 0, license, version.length + sumB.length + tempLicBytes.length + magic.length, notSupportTfByte.length);
        System.arraycopy(snBbytes, 0, license, version.length + sumB.length + tempLicBytes.length + magic.length + notSupportTfByte.length, snBbytes.length);
        return license;
    }

    /**
     * True from the start of a burn until burnEnd runs; it blocks a second concurrent burn and is
     * readable through isBurnLic().
     */
    private boolean isBurnLic = false;
    private long waitStartTime;
    /**
     * Limit in milliseconds for waitOnline's polling loop before the burn is reported as failed.
     */
    private long waitMaxTime = 5000;
    /**
     * Loop flag for the waitOnline thread, cleared when the device comes online or time runs out.
     */
    private boolean whileSwitch = true;
    private boolean isWaitOnline = false;

    private void startBurn() {
        // A repeated tap while a burn is running does nothing.
        if (!isBurnLic) {
            isBurnLic = true;
            updateUi(TAG_LOADING);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String license = spUtils.getString("lic", "");
                    String sn = spUtils.getString("sn", "");
                    if (!TextUtils.isEmpty(license) && !TextUtils.isEmpty(sn)) {
                        byte[] licenseByte = getLicenseByte(license, sn);
                        // Each vendor reports its result a different way: Siji returns a code at
                        // once, Lexin posts the "WriteData2FlashResult" event, and Lianjia calls
                        // cheapSdk.writeLicense. Every path ends in burnEnd.
                        if (FunctionSwitch.deviceVendor == Constant.Siji) {
                            int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiSetLic(sn, licenseByte, licenseByte.length);
                            burnEnd(errCode);
                        } else if (FunctionSwitch.deviceVendor == Constant.Lexin) {
                            wifination.naWriteData2Flash(licenseByte, licenseByte.length);
                        } else if (FunctionSwitch.deviceVendor != Constant.Bsw && FunctionSwitch.deviceVendor == Constant.Lianjia) {
                            CheapSdkHandler.getInstance().writeLicense(cheapSdk, licenseByte);
                        }
                    } else {
                        LogWD.writeMsg(this, 2, "烧录字节有误  license: " + license + "  sn: " + sn);
                    }
                }
            }).start();
        }

    }

    /**
     * Receives the Lexin flash-write result. Here a non-zero value means success and is turned
     * into errCode 0; zero becomes -1.
     */
    @Subscriber(tag = "WriteData2FlashResult")
    private void WriteData2FlashResult(int re) {
        Log.e("Read", "Write result:" + re);
        int errCode = 0;
        if (re != 0) {
            LogWD.writeMsg(this, 2, "烧入完成");
        } else {
            errCode = -1;
            LogWD.writeMsg(this, 2, "烧入失败");
        }
        burnEnd(errCode);
    }

    private void burnEnd(int errCode) {
        //烧录结束
        if (errCode == 0) {
            LogWD.writeMsg(this, 2, "烧入完成");
            // After a successful burn the saved license and serial are removed, so reopening the
            // dialog starts again from the download screen.
            FunctionSwitch.Lic_Need_Online_Burning = false;//不在需要激活
            spUtils.remove("lic");
            spUtils.remove("sn");
            // burnEnd runs on worker or SDK threads, so screen changes are posted to mHandler and
            // not made here.
            mHandler.sendEmptyMessage(BURN_SUSS);
        } else {
            LogWD.writeMsg(this, 2, "烧入失败: " + errCode);
            mHandler.sendEmptyMessage(BURN_ERROR);
        }
        isBurnLic = false;
    }

    /**
     * Built without an explicit Looper, so it runs on the thread that created the dialog; every
     * view change from background work goes through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case BURN_SUSS:
                    updateUi(TAG_UPDATE_SUSS);
                    // Besides showing success, notifies the rest of the app through
                    // MainFrameHandleInstance that the burn is done.
                    MainFrameHandleInstance.getInstance().sendOnlineBurnSussBoradcastNotify(getContext());
                    break;
                case BURN_ERROR:
                    updateUi(TAG_UPDATE_ERROR);
                    break;
                case WAIT_SUSS:
                    startBurn();
                    break;
                case START_BURN_CLICK:
                    String currentSsid = (String) msg.obj;
                    // Burning needs the phone on the device's Wi-Fi. If so, the burn starts at
                    // once when the device is online, or after waitOnline; otherwise the
                    // burn-error screen asks the user to connect and retry.
                    if (!TextUtils.isEmpty(FunctionSwitch.deveceWifiSsid) && FunctionSwitch.deveceWifiSsid.equals(currentSsid)) {
                        if (!Constant.DeviceIsOnline) {
                            LogWD.writeMsg(this, 8, "设备不在线  loading等待");
                            waitOnline();
                        } else {
                            LogWD.writeMsg(this, 8, "设备在线  开始烧录");
                            startBurn();
                        }
                    } else {
                        LogWD.writeMsg(this, 8, "不是设备wifi  提示用户连接设备wifi ");
                        updateUi(TAG_UPDATE_ERROR);
                    }
                    break;

            }
        }
    };

    /**
     * Each branch sets visibility, texts, button colour and layout, and stores the same state in
     * mConfirm's tag. An unknown tag changes nothing; a null tag would throw on equals.
     */
    private void updateUi(String tag) {
        if (tag.equals(TAG_UPDATE)) {
            mConfirm.setVisibility(View.VISIBLE);
            mLicProgressBar.setVisibility(View.GONE);

            mLicFindDownloadRl.setVisibility(View.VISIBLE);
            mLicBurnResultRl.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mConfirm.getLayoutParams();
            // Puts the button under the find/download block; the network error branch places it
            // under the result block.
            lp2.addRule(RelativeLayout.BELOW, mLicFindDownloadRl.getId());
            mConfirm.setLayoutParams(lp2);

            mFindNewLicTitle.setText(Strings.getString(R.string.App_Lic_Download_Suss, getContext()));
            mFindNewLicPrompt.setText(String.format(Strings.getString(R.string.App_Lic_Download_Suss_State, getContext()), FunctionSwitch.deveceWifiSsid));
            mConfirm.setText(Strings.getString(R.string.App_Upgrade_Update_Now, getContext()));
            mConfirm.setBackgroundResource(R.drawable.shape_green_corner20);
            mConfirm.setTag(TAG_UPDATE);
        } else if (tag.equals(TAG_UPDATE_SUSS)) {
            mConfirm.setVisibility(View.VISIBLE);
            mLicProgressBar.setVisibility(View.GONE);

            mLicFindDownloadRl.setVisibility(View.INVISIBLE);
            mLicBurnResultRl.setVisibility(View.VISIBLE);
            mLicBurnResultImg.setImageResource(R.drawable.ic_lic_suss_icon);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLicBurnResultTv.getLayoutParams();
            // Success uses a 15dp top margin and 22sp text, while the network error screen uses
            // 30dp and 14sp.
            lp.setMargins(0, UtilTools.dp2px(getContext(), 15), 0, 0);
            mLicBurnResultTv.setLayoutParams(lp);

            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mConfirm.getLayoutParams();
            lp2.addRule(RelativeLayout.BELOW, mLicFindDownloadRl.getId());
            mConfirm.setLayoutParams(lp2);

            mLicBurnResultTv.setTextColor(getContext().getResources().getColor(R.color.apptakeaction));
            mLicBurnResultTv.setTextSize(22);

            mConfirm.setBackgroundResource(R.drawable.shape_green_corner20);
            mConfirm.setText(Strings.getString(R.string.App_Button_OK, getContext()));
            mLicBurnResultTv.setText(Strings.getString(R.string.App_Lic_Update_Suss, getContext()));
            mConfirm.setTag(TAG_UPDATE_SUSS);
        } else if (tag.equals(TAG_UPDATE_ERROR)) {
            mConfirm.setVisibility(View.VISIBLE);
            mLicProgressBar.setVisibility(View.GONE);

            mLicFindDownloadRl.setVisibility(View.VISIBLE);
            mLicBurnResultRl.setVisibility(View.INVISIBLE);

            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mConfirm.getLayoutParams();
            lp2.addRule(RelativeLayout.BELOW, mLicFindDownloadRl.getId());
            mConfirm.setLayoutParams(lp2);


            mFindNewLicTitle.setText(Strings.getString(R.string.App_Lic_Download_Suss, getContext()));
            mFindNewLicPrompt.setText(String.format(Strings.getString(R.string.App_Lic_Burn_Err_Again, getContext()), FunctionSwitch.deveceWifiSsid));
            mConfirm.setText(Strings.getString(R.string.App_Upgrade_Retry, getContext()));
            mConfirm.setBackgroundResource(R.drawable.shape_red_corner20);
            mConfirm.setTag(TAG_UPDATE_ERROR);
        } else if (tag.equals(TAG_INTENER_ERROR)) {
            mConfirm.setVisibility(View.VISIBLE);
            mLicProgressBar.setVisibility(View.GONE);

            mLicFindDownloadRl.setVisibility(View.INVISIBLE);
            mLicBurnResultRl.setVisibility(View.VISIBLE);
            mLicBurnResultImg.setImageResource(R.drawable.ic_lic_err_icon);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLicBurnResultTv.getLayoutParams();
            lp.setMargins(0, UtilTools.dp2px(getContext(), 30), 0, 0);
            mLicBurnResultTv.setLayoutParams(lp);

            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mConfirm.getLayoutParams();
            lp2.addRule(RelativeLayout.BELOW, mLicBurnResultRl.getId());
            mConfirm.setLayoutParams(lp2);

            mLicBurnResultTv.setTextColor(getContext().getResources().getColor(R.color.appblack));
            mLicBurnResultTv.setTextSize(14);


            mConfirm.setBackgroundResource(R.drawable.shape_red_corner20);
            mLicBurnResultTv.setText(Strings.getString(R.string.App_Lic_Internet_Err, getContext()));
            mConfirm.setText(Strings.getString(R.string.App_Upgrade_Retry, getContext()));
            mConfirm.setTag(TAG_INTENER_ERROR);
        } else if (tag.equals(TAG_LOADING)) {
            // Only the spinner and button are changed; the rest of the previous screen stays as it
            // was.
            mLicProgressBar.setVisibility(View.VISIBLE);
            mConfirm.setVisibility(View.INVISIBLE);
            mConfirm.setTag(TAG_LOADING);
        }
    }

    /**
     * Returns the current screen state; mConfirm exists only after onCreate.
     */
    public String getTag() {
        return (String) mConfirm.getTag();
    }

    /**
     * Polls Constant.DeviceIsOnline every 50 ms on a new thread. Online posts WAIT_SUSS, which
     * starts the burn; if that has not happened within waitMaxTime (5000 ms, about 100 polls),
     * BURN_ERROR is posted instead.
     */
    public void waitOnline() {
        isWaitOnline = true;
        whileSwitch = true;
        waitStartTime = System.currentTimeMillis();
        updateUi(TAG_LOADING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (whileSwitch) {
                    LogWD.writeMsg(this, 8, "等待设备上线 ");
                    long timeDifference = System.currentTimeMillis() - waitStartTime;
                    // Timeout and online are checked separately in the same pass, so one pass can
                    // send both messages before the loop ends.
                    if (timeDifference >= waitMaxTime) {
                        LogWD.writeMsg(this, 8, "等待超时 ");
                        mHandler.sendEmptyMessage(BURN_ERROR);
                        whileSwitch = false;
                        isWaitOnline = false;
                    }
                    if (Constant.DeviceIsOnline) {
                        LogWD.writeMsg(this, 8, "设备上线 ");
                        mHandler.sendEmptyMessage(WAIT_SUSS);
                        whileSwitch = false;
                        isWaitOnline = false;
                    }
                    SystemClock.sleep(50);
                }
            }
        }).start();
    }

    /**
     * True only when both "lic" and "sn" are non-empty; either one missing counts as no license.
     */
    private boolean getLocalLic() {
        String license = spUtils.getString("lic", "");
        String sn = spUtils.getString("sn", "");
        if (!TextUtils.isEmpty(license) && !TextUtils.isEmpty(sn)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isBurnLic() {
        return isBurnLic;
    }

    /**
     * Stays true while waitOnline's loop is polling and is cleared when the loop exits.
     */
    public boolean isWaitOnline() {
        return isWaitOnline;
    }

    /**
     * Callback passed to CheapSdkHandler.writeLicense for Lianjia devices; only its write result
     * is used.
     */
    CheapSdkHandler.ReadOrWriteLicense cheapSdk = new CheapSdkHandler.ReadOrWriteLicense() {
        @Override
        public void readLicense(boolean result, byte[] license) {

        }

        @Override
        public void writeLicense(boolean result) {
            //烧录结束
            int errCode = 0;
            // Turns the SDK's boolean into burnEnd's code: true becomes 0 and false becomes -1.
            if (result) {
                LogWD.writeMsg(this, 2, "烧入完成");
            } else {
                errCode = -1;
                LogWD.writeMsg(this, 2, "烧入失败");
            }
            burnEnd(errCode);
        }
    };
}
