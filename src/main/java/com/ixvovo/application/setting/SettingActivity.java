/*
 * Hosts the settings screen as a stack of CenterView pages shown one at a time inside a single
 * RelativeLayout, with the last page in mShowViewArray being the visible one and its title shown
 * in the top bar. Pages push a new page or pop the current one by sending
 * HANDLER_MESSAGE_CONTENTVIEW_ADD or HANDLER_MESSAGE_CONTENTVIEW_REMOVE to mHandler, which the
 * root WsMainCv receives when it is built. The back key and the top-bar back icon also pop, and
 * finish the activity when only the root page is left. A broadcast receiver is registered in
 * onCreate and unregistered in onDestroy, and onActivityResult handles request code 10, which
 * turns the floating-window option off when overlay permission was not granted.
 */
package com.ixvovo.application.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.setting.maincv.WsMainCv;
import com.ixvovo.application.setting.maincv.WsWifiCameraCv;
import com.ixvovo.application.setting.view.CenterView;

import java.util.LinkedList;

//系统设置界面
public class SettingActivity extends AppCompatActivity implements
        View.OnClickListener {

    private ImageView mTopBack;
    private TextView mTopTitle;
    private RelativeLayout mShowContentView;
    private CenterView mShowView = null;
    /**
     * Navigation stack of pages; the first entry is the root WsMainCv and the last is the one on
     * screen.
     */
    private LinkedList<CenterView> mShowViewArray = new LinkedList<CenterView>();
    public static final int HANDLER_MESSAGE_CONTENTVIEW_ADD = 0;
    public static final int HANDLER_MESSAGE_CONTENTVIEW_REMOVE = 1;

    private SettingRegisterReceiver mRegisterBoadcastReceiver = null;

    private WsMainCv wsMainCv;

    private SpUtils spUtils;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // 注册广播消息
        registerBoadcastReceiverHandle();

        setPhoneOrLand();

        // initView must run before initData and initListener, because both use the views it looks
        // up (mTopTitle, mShowContentView, mTopBack).
        initView();


        initData();

        initListener();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 监控/拦截/屏蔽返回键
                // A size of 1 means only the root page is left, so back leaves the screen;
                // otherwise it pops one page. Returning true keeps the default back handling from
                // also finishing the activity.
                if (mShowViewArray.size() == 1) {
                    finish();
                } else {
                    removeNewContentView();
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate; the stack is released only after the receiver
        // stops delivering.
        unregisterReceiver(mRegisterBoadcastReceiver);

        clearPropertyInfo();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 10 is the request WSAdapter uses when it opens the overlay permission screen. Below
        // Android M no result is checked, since that call is only made on M and later.
        if(requestCode == 10 ){
            //悬浮窗
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    // Denied permission rolls back both the in-memory flag and the stored
                    // preference, then refreshes the list so the switch shows unchecked.
                    FunctionSwitch.SHOW_WINDOE_VIEW = false;
                    spUtils.putBoolean(Constant.WINDOW_VIEW_SWITCH,false);
                    UtilTools.showToast(this, Strings.getString(R.string.Settings_Label_Window_View_ERROR,this));
                    wsMainCv.reflsahAdapter();
                }
            }
        }
    }

    /**
     * Created on the activity's thread, so page changes posted by the pages run on the UI thread.
     * For an ADD message, msg.obj must be a CenterView.
     */
    protected Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // 增加新的view
                case HANDLER_MESSAGE_CONTENTVIEW_ADD:
                    addNewContentView((CenterView) msg.obj);
                    break;
                case HANDLER_MESSAGE_CONTENTVIEW_REMOVE:
                    removeNewContentView();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Same rule as the back key: on the root page finish, otherwise pop one page.
        switch (v.getId()) {
            case R.id.app_topbar_left_image: {
                if (mShowViewArray.size() == 1) {
                    finish();
                } else {
                    removeNewContentView();
                }
            }

            break;
            default:
                break;
        }
    }

    private void initView() {
        mTopBack = (ImageView) findViewById(R.id.app_topbar_left_image);
        mTopTitle = (TextView) findViewById(R.id.app_topbar_center_text);
        mShowContentView = (RelativeLayout) findViewById(R.id.show_content_view);
        mTopBack.setVisibility(View.VISIBLE);
        mTopBack.setImageResource(R.drawable.app_back_selecter);
    }

    private void initData() {
        // Sets up the shared loading dialog with this activity as its context before any page is
        // shown.
        MainFrameHandleInstance.getInstance().initCenterProgressDialog(this, Strings.getString(R.string.App_CenterProgress_Loading,this), null);
        spUtils = new SpUtils(this);
        // The root page gets mHandler so it can push sub-pages through
        // HANDLER_MESSAGE_CONTENTVIEW_ADD.
        wsMainCv = new WsMainCv(this, mHandler);
        wsMainCv.setCvTitle(R.string.Settings_Label);
        addNewContentView(wsMainCv);
        mTopTitle.setText(Strings.getString(R.string.Settings_Label,this));
    }

    private void initListener() {
        mTopBack.setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    private void addNewContentView(CenterView cententView) {
        // Clears the container so exactly one page is attached at a time.
        mShowContentView.removeView(mShowView);
        mShowContentView.removeAllViews();
        // addNewView returns the stack top, not necessarily cententView: with stack [main, A],
        // adding main again pushes nothing and A stays shown.
        mShowView = addNewView(cententView);
        mShowContentView.addView(mShowView);
        mTopTitle.setText(mShowView.getStrTitle());
    }

    @SuppressWarnings("deprecation")
    private void removeNewContentView() {
        mShowContentView.removeView(mShowView);
        mShowContentView.removeAllViews();
        mShowViewArray.removeLast();
        mShowView = getLastView();
        mShowContentView.addView(mShowView);
        // The title is resolved from the page's resource id through Strings, so a popped-to page
        // shows it in the current language.
        mTopTitle.setText(Strings.getString(mShowView.getTitleId(),this));

        mShowContentView.requestFocus();
        mShowContentView.requestFocusFromTouch();
        // Tells the Wi-Fi camera page, through its static handler, to reload its Wi-Fi info
        // whenever a page is popped; it is skipped when that handler is null.
        if (WsWifiCameraCv.mWeakHandler != null) {
            WsWifiCameraCv.mWeakHandler.sendEmptyMessage(WsWifiCameraCv.REFLASH_WIFI_INFO);
        }

    }


    protected CenterView addNewView(CenterView newView) {
        // Duplicates are detected by identity, so a page instance appears in the stack at most
        // once.
        if (!isExistView(newView)) {
            mShowViewArray.addLast(newView);
        }

        return getLastView();
    }

    protected boolean isExistView(CenterView newView) {
        boolean isExist = false;
        int index = 0;
        for (index = 0; index < mShowViewArray.size(); index++) {
            // Reference comparison, not equals: two distinct page objects are always treated as
            // different pages.
            if (newView == mShowViewArray.get(index)) {
                isExist = true;
                break;
            }
        }

        return isExist;
    }

    /**
     * Returns null when the stack is empty.
     */
    protected CenterView getLastView() {

        int nViewSize = mShowViewArray.size();
        CenterView showView = null;
        if (nViewSize > 0) {
            showView = mShowViewArray.getLast();
        }

        return showView;
    }

    ///////////////////////////////////////////////////////////////////////////////////
    // register handle //
    ///////////////////////////////////////////////////////////////////////////////////

    /**
     * 注册广播接收者
     */
    public void registerBoadcastReceiverHandle() {
        // Actions are matched by plain string names; the same strings are switched on in
        // onReceive.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DeviceStatusChangeNotifyReflash");
        intentFilter.addAction("languageChangeNotify");
        intentFilter.addAction("DeviceInsert");
        mRegisterBoadcastReceiver = new SettingRegisterReceiver();
        registerReceiver(mRegisterBoadcastReceiver, intentFilter);
    }

    /**
     * 接收广播处理类
     */
    private class SettingRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionCode = intent.getAction();
            LogWD.writeMsg(
                    this, 8, "HomePageRegisterReceiver onReceive() action = " + actionCode);
            switch (actionCode) {
                case "DeviceStatusChangeNotifyReflash":
                    // A device status change hands control to the init screen through the shared
                    // main-frame instance.
                    MainFrameHandleInstance.getInstance().showInitActivity(SettingActivity.this);
                    break;
                case "DeviceInsert":
                    finish();
                    break;
                case "languageChangeNotify":
                    // A language change only rebuilds the root page's list; the top-bar title is
                    // not reset here.
                    setCompanentValue();
                    break;
            }
        }
    }


    private void setCompanentValue() {
        wsMainCv.reflsahAdapter();
    }

    private void setPhoneOrLand() {
        // Locks the screen to portrait on phones and to landscape otherwise, before the views are
        // set up.
        boolean isPhoneVersion = AppSrceenInfo.getInstance().isPhoneVersion();
        if (isPhoneVersion) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////
    // object destroy when destroy app //
    ///////////////////////////////////////////////////////////////////////////////////

    public void clearViewAtMemory(View showView) {
        if (showView != null) {
            // The cast and deleteObject both sit in the try, so a view that is not a CenterView,
            // or a failing cleanup, is only logged.
            try {
                ((CenterView) showView).deleteObject();
            } catch (Exception e) {
                LogWD.writeMsg(e);
            }
        }
    }

    public void clearPropertyInfo() {
        // Called from onDestroy after the receiver is unregistered; the stack is emptied and
        // dropped.
        if (mShowViewArray != null) {
            mShowViewArray.clear();
            mShowViewArray = null;
        }

    }

}
