/*
 * Lets the user pick JPEG images for a PDF header, footer and logo, shows what was saved before,
 * and walks through the three choices with overlay guides. onCreate registers a device broadcast
 * receiver, locks the orientation, binds views and loads saved paths from SpUtils into the rows
 * with Glide. It then shows the header guide, whose Next button opens the footer guide, whose Next
 * opens the logo guide. Each Select button launches the gallery with a request code;
 * onActivityResult checks the file extension and selectPicHandler keeps the Uri and previews it. A
 * choice is written to SpUtils only when that step's Next is pressed, so picking alone saves
 * nothing.
 */
package com.ixvovo.application.pdfmake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;

/**
 * Only the top-bar back button goes through this onClick; the guide buttons use their own
 * anonymous listeners.
 */
public class PDFHeaderFooterSettingActivity extends AppCompatActivity  implements View.OnClickListener{
    private ImageView mTopBack ;
    private TextView mTopTitle ;

    //头设置
    private RelativeLayout mPdfHeader;
    /**
     * The header and footer rows share child ids, so these lookups are scoped to the row rather
     * than the whole window.
     */
    private ImageView mPdfHeaderIcon;
    private TextView mPdfHeaderHint;

    /**
     * Kept in a field so the guide's own Next handler can hide it.
     */
    private GuideView mHeaderGuideView;

    //引导页面头设置
    private TextView mPdfGuideHeaderHint;
    private ImageView mPdfGuideHeaderIcon;

    //尾设置
    private RelativeLayout mPdfFotter;
    private ImageView mPdfFooterIcon;
    private TextView mPdfFooterHint;

    /**
     * Created only after the header guide's Next is pressed.
     */
    private GuideView mFotterGuideView;

    //引导页面尾设置
    private TextView mPdfGuideFooterHint;
    private ImageView mPdfGuideFooterIcon;

    //logo设置
    private ImageView mPdfLogo;

    /**
     * Created only after the footer guide's Next is pressed; this is the last step of the chain.
     */
    private GuideView mLogoGuideView;

    /**
     * The guide listeners pass these codes to acceptPhoto2Album, and selectPicHandler routes on
     * them.
     */
    private static final int PHOTO_REQUEST_HEADER = 0;
    private static final int PHOTO_REQUEST_FOOTER = 1;
    private static final int PHOTO_REQUEST_LOGO = 2;

    /**
     * Set by selectPicHandler and read by the Next handlers; null means nothing was picked, so the
     * saved value for that slot is left as it was.
     */
    private Uri mHeaderUri ;
    private Uri mFooterUri ;
    private Uri mLogoUri ;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private PDFHeaderFooterRegisterReceiver mRegisterBoadcastReceiver = null;

    private SpUtils spUtils;

    /**
     * Handles the device actions registered in registerBoadcastReceiverHandle;
     * languageChangeNotify is also registered but matches no case here, so it is ignored.
     */
    private class PDFHeaderFooterRegisterReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionCode = intent.getAction();
            LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + actionCode);
            // Both device actions fall through to the same call, which hands the screen to the
            // main frame's init activity.
            switch(actionCode){
                case "DeviceStatusChangeNotifyReflash":
                case "DeviceInsert":
                    MainFrameHandleInstance.getInstance().showInitActivity(PDFHeaderFooterSettingActivity.this);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_setting_header);
        // The receiver is registered before any view work, and onDestroy undoes it.
        registerBoadcastReceiverHandle();
        setPhoneOrLand();
        // initView must run before initData, because initData fills and targets the views it
        // binds.
        initView();
        initData();
        initListener();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mRegisterBoadcastReceiver);
    }

    /**
     * The initView
     */
    private void initView(){
        // These ids belong to the shared top bar layout.
        mTopBack = (ImageView) findViewById(R.id.app_topbar_left_image);
        mTopTitle = (TextView) findViewById(R.id.app_topbar_center_text);

        mTopBack.setVisibility(View.VISIBLE);
        mTopBack.setImageResource(R.drawable.app_back_selecter);
        mTopTitle.setText(Strings.getString(R.string.Settings_PDF_SettingHeader_Footer,PDFHeaderFooterSettingActivity.this));


        // Both rows use the same child layout, so the footer block below finds the same ids inside
        // its own row.
        mPdfHeader = (RelativeLayout) findViewById(R.id.pdf_header);
        mPdfHeaderIcon = (ImageView) mPdfHeader.findViewById(R.id.pdf_header_or_footer);
        mPdfHeaderHint = (TextView) mPdfHeader.findViewById(R.id.pdf_header_or_footer_size);

        mPdfFotter = (RelativeLayout) findViewById(R.id.pdf_footer);
        mPdfFooterIcon = (ImageView) mPdfFotter.findViewById(R.id.pdf_header_or_footer);
        mPdfFooterHint = (TextView) mPdfFotter.findViewById(R.id.pdf_header_or_footer_size);

        mPdfLogo = (ImageView) findViewById(R.id.pdf_logo);

        // The size hint stays visible until an image replaces it.
        mPdfHeaderHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint,this));
        mPdfFooterHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint,this));

    }

    /**
     * The initData
     */
    private void initData() {
        // The same instance is used by every Next handler to persist the chosen paths.
        spUtils = new SpUtils(PDFHeaderFooterSettingActivity.this);

        // spUtils must exist before this reads the saved paths. The guide that follows needs
        // mPdfHeader from initView as its target.
        setHeaderFooterLogo();

        setGuideHeader();
    }

    /**
     * 显示已保存的Header、Footer和Logo图片
     */
    private void setHeaderFooterLogo() {
        // An empty default means nothing has been saved, which keeps the hint visible.
        String headerPath = spUtils.getString(Constant.PDF_HEADER, "");

        if (TextUtils.isEmpty(headerPath)) {
            mPdfHeaderHint.setVisibility(View.VISIBLE);
        } else {
            mPdfHeaderHint.setVisibility(View.GONE);
            // Glide loads the saved string path directly into the row's icon.
            Glide.with(PDFHeaderFooterSettingActivity.this).load(headerPath).into(mPdfHeaderIcon);
        }

        String footerPath = spUtils.getString(Constant.PDF_FOOTER, "");
        if (TextUtils.isEmpty(footerPath)) {
            mPdfFooterHint.setVisibility(View.VISIBLE);
        } else {
            mPdfFooterHint.setVisibility(View.GONE);
            Glide.with(PDFHeaderFooterSettingActivity.this).load(footerPath).into(mPdfFooterIcon);
        }

        // The logo has no size hint, so only a saved image is shown.
        String logoPath = spUtils.getString(Constant.PDF_LOGO, "");
        if (!TextUtils.isEmpty(logoPath)) {
            Glide.with(PDFHeaderFooterSettingActivity.this).load(logoPath).into(mPdfLogo);
        }
    }



    private void initListener() {
        // Only the back button is wired here; the rows themselves get no click listener.
        mTopBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_topbar_left_image:
                finish();
                break;
        }
    }

    /**
     * 设置Header的引导布局
     */
    private void setGuideHeader() {
        // The guide content is inflated with no parent, so its layout params are set by hand to
        // fill the overlay.
        View view = View.inflate(PDFHeaderFooterSettingActivity.this, R.layout.guide_set_header, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);

        // Kept in fields so selectPicHandler can show a picked image inside the guide as well as
        // in the row.
        mPdfGuideHeaderHint = (TextView) view.findViewById(R.id.pdf_header_or_footer_size);
        TextView guideHeaderHint = (TextView) view.findViewById(R.id.pdf_guide_header_hint);
        mPdfGuideHeaderIcon = (ImageView) view.findViewById(R.id.pdf_header_or_footer);
        TextView leftButton = (TextView) view.findViewById(R.id.button_left);
        TextView rightButton = (TextView) view.findViewById(R.id.button_right);

        mPdfGuideHeaderHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint,this));
        guideHeaderHint.setText(Strings.getString(R.string.PDF_Header_Hint,this));
        leftButton.setText(Strings.getString(R.string.PDF_File_Select,this));
        rightButton.setText(Strings.getString(R.string.PDF_Guide_Next,this));

        // The font is loaded from assets again for each guide and applied to its hint and both
        // buttons.
        Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/senty.ttf");
        guideHeaderHint.setTypeface(typeFace);
        leftButton.setTypeface(typeFace);
        rightButton.setTypeface(typeFace);

        // Highlights the header row with a rectangle and attaches the custom guide view. Select
        // opens the picker and Next saves and goes on to the footer step.
        mHeaderGuideView = GuideView.Builder.newInstance(this)
                .setTargetView(mPdfHeader)
                .setCustomGuideView(view)
                .setClickView(leftButton,rightButton)
                .setDirction(GuideView.Direction.SELF_BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    // Both buttons were registered through setClickView, so the listener tells
                    // them apart by id.
                    @Override
                    public void onClick(View v) {
                        switch(v.getId()){
                           case R.id.button_left:
                               // Opens the gallery; the result comes back through onActivityResult
                               // with code 0 for the header.
                               acceptPhoto2Album(PHOTO_REQUEST_HEADER);
                               break;

                            case R.id.button_right:
                                // The footer guide is shown before the path is saved, so a failing
                                // conversion still lets the chain go on.
                                mHeaderGuideView.hide();
                                setGuideFooter();
                                // Saves only an image picked in this session; if the Uri cannot be
                                // turned into a path, the exception is printed and the old saved
                                // value stays.
                                if (mHeaderUri != null) {
                                    try {
                                        // The Uri is stored as a file path string, which
                                        // setHeaderFooterLogo later hands to Glide.
                                        String path = UtilTools.getPath2Uri(mHeaderUri, PDFHeaderFooterSettingActivity.this);
                                        spUtils.putString(Constant.PDF_HEADER,path);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                        }

                    }
                });

        mHeaderGuideView.show();
    }

    /**
     * 设置Footer的引导布局
     */
    private void setGuideFooter() {
        // Built the same way as the header guide, but for the footer row and its own layout.
        View view = View.inflate(PDFHeaderFooterSettingActivity.this, R.layout.guide_set_footer, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);

        // These fields first become non-null here, after the header step has finished.
        mPdfGuideFooterHint = (TextView) view.findViewById(R.id.pdf_header_or_footer_size);
        TextView guideFooterHint = (TextView) view.findViewById(R.id.pdf_guide_footer_hint);
        mPdfGuideFooterIcon = (ImageView) view.findViewById(R.id.pdf_header_or_footer);
        TextView leftButton = (TextView) view.findViewById(R.id.button_left);
        TextView rightButton = (TextView) view.findViewById(R.id.button_right);

        mPdfGuideFooterHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint,this));
        guideFooterHint.setText(Strings.getString(R.string.PDF_Footer_Hint,this));
        leftButton.setText(Strings.getString(R.string.PDF_File_Select,this));
        rightButton.setText(Strings.getString(R.string.PDF_Guide_Next,this));

        Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/senty.ttf");
        guideFooterHint.setTypeface(typeFace);
        leftButton.setTypeface(typeFace);
        rightButton.setTypeface(typeFace);

        // Points at the footer row and places the guide content above it, the reverse of the
        // header step.
        mFotterGuideView = GuideView.Builder.newInstance(this)
                .setTargetView(mPdfFotter)
                .setCustomGuideView(view)
                .setClickView(leftButton,rightButton)
                .setDirction(GuideView.Direction.SELF_TOP)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch(v.getId()){
                            case R.id.button_left:
                                // Result returns with code 1 and is routed to the footer branch.
                                acceptPhoto2Album(PHOTO_REQUEST_FOOTER);
                                break;

                            case R.id.button_right:
                                // Hiding this guide and opening the logo guide happen before the
                                // save, as in the header step.
                                mFotterGuideView.hide();
                                setGuideLogo();
                                // Without a pick in this session the saved footer path is left
                                // untouched.
                                if (mFooterUri != null) {
                                    try {
                                        String path = UtilTools.getPath2Uri(mFooterUri, PDFHeaderFooterSettingActivity.this);
                                        spUtils.putString(Constant.PDF_FOOTER,path);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                break;
                        }

                    }
                });
        mFotterGuideView.show();
    }

    /**
     * 设置Logo的引导布局
     */
    private void setGuideLogo() {
        // The logo guide has no size hint or preview icon of its own, only a text hint and two
        // buttons.
        View view = View.inflate(PDFHeaderFooterSettingActivity.this, R.layout.guide_set_logo, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);


        TextView guideLogoHint = (TextView) view.findViewById(R.id.pdf_guide_logo_hint);
        TextView leftButton = (TextView) view.findViewById(R.id.button_left);
        TextView rightButton = (TextView) view.findViewById(R.id.button_right);

        guideLogoHint.setText(Strings.getString(R.string.PDF_Footer_Logo,this));
        leftButton.setText(Strings.getString(R.string.PDF_File_Select,this));
        rightButton.setText(Strings.getString(R.string.PDF_Guide_Next,this));

        Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/senty.ttf");
        guideLogoHint.setTypeface(typeFace);
        leftButton.setTypeface(typeFace);
        rightButton.setTypeface(typeFace);

        // A circular highlight is drawn around the logo image, with the content placed to the left
        // and below.
        mLogoGuideView = GuideView.Builder.newInstance(this)
                .setTargetView(mPdfLogo)
                .setCustomGuideView(view)
                .setClickView(leftButton,rightButton)
                .setDirction(GuideView.Direction.LEFT_BOTTOM)
                .setShape(GuideView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch(v.getId()){
                            case R.id.button_left:
                                // Result returns with code 2; selectPicHandler then updates
                                // mPdfLogo only.
                                acceptPhoto2Album(PHOTO_REQUEST_LOGO);
                                break;

                            case R.id.button_right:
                                // The last step, so nothing follows the hide.
                                mLogoGuideView.hide();
                                if (mLogoUri != null) {
                                    try {
                                        String path = UtilTools.getPath2Uri(mLogoUri, PDFHeaderFooterSettingActivity.this);
                                        spUtils.putString(Constant.PDF_LOGO,path);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                break;
                        }

                    }
                });
        mLogoGuideView.show();
    }

    private void acceptPhoto2Album(int requestCode) {
        // A gallery pick limited to image MIME types; the request code tells selectPicHandler
        // which slot to fill.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a returned Intent is handled; a cancelled picker gives no data and nothing changes.
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            Uri uri = data.getData();
            // Starts empty so that if path conversion throws, the extension check below fails and
            // the error toast is shown.
            String path = "";
            try {
                path = UtilTools.getPath2Uri(uri, PDFHeaderFooterSettingActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Upper-casing makes the check case-insensitive: "/sdcard/a.jpeg" becomes
            // "/SDCARD/A.JPEG", ends with "JPEG" and is accepted, while "a.png" is rejected with a
            // toast.
            path = path.toUpperCase();
            if (!path.endsWith("JPG") && !path.endsWith("JPEG")) {
                UtilTools.showToast(PDFHeaderFooterSettingActivity.this, Strings.getString(R.string.PDF_Image_Error,this));
            } else {
                try {
                    // Any failure while storing or previewing the pick is printed and otherwise
                    // ignored.
                    selectPicHandler(requestCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Routes on the request code given to acceptPhoto2Album and keeps the picked Uri for the
     * matching Next handler.
     */
    private void selectPicHandler(int requestCode, Intent data) {
        switch (requestCode) {
            case PHOTO_REQUEST_HEADER:
                // The variable declared in this case is reused by the later cases, since a switch
                // body forms one scope.
                Uri uri = data.getData();
                mHeaderUri = uri;
                // The guide preview exists only while the header guide has been built; the row
                // preview is updated as well.
                if(mPdfGuideHeaderHint != null){
                    mPdfGuideHeaderHint.setVisibility(View.GONE);
                    Glide.with(PDFHeaderFooterSettingActivity.this).load(uri).into(mPdfGuideHeaderIcon);
                }
                if (mPdfHeaderHint != null) {
                    mPdfHeaderHint.setVisibility(View.GONE);
                    Glide.with(PDFHeaderFooterSettingActivity.this).load(uri).into(mPdfHeaderIcon);
                }
                break;
            case PHOTO_REQUEST_FOOTER:
                uri = data.getData();
                mFooterUri = uri;
                // Null if the footer guide has not been built yet, in which case only the row is
                // updated.
                if(mPdfGuideFooterHint != null){
                    mPdfGuideFooterHint.setVisibility(View.GONE);
                    Glide.with(PDFHeaderFooterSettingActivity.this).load(uri).into(mPdfGuideFooterIcon);
                }
                if (mPdfFooterHint != null) {
                    mPdfFooterHint.setVisibility(View.GONE);
                    Glide.with(PDFHeaderFooterSettingActivity.this).load(uri).into(mPdfFooterIcon);
                }
                break;
            case PHOTO_REQUEST_LOGO:
                uri = data.getData();
                // The logo is shown only in its main image view; no guide copy exists.
                mLogoUri = uri;
                Glide.with(PDFHeaderFooterSettingActivity.this).load(uri).into(mPdfLogo);
                break;
        }
    }

    /**
     * The method to set up the activity Portrait Mode Or Landscape Mode.
     */
    private void setPhoneOrLand() {
        // Phones are locked to portrait and other devices to landscape.
        boolean isPhone = AppSrceenInfo.getInstance().isPhoneVersion();
        if (isPhone) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 注册广播用来设备的的插入
     */
    public void registerBoadcastReceiverHandle() {
        // Three actions are registered, though onReceive acts only on the two device ones.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DeviceStatusChangeNotifyReflash");
        intentFilter.addAction("languageChangeNotify");
        intentFilter.addAction("DeviceInsert");
        mRegisterBoadcastReceiver = new PDFHeaderFooterRegisterReceiver();
        // The receiver instance is kept in a field so onDestroy can unregister the same object.
        registerReceiver(mRegisterBoadcastReceiver, intentFilter);
    }



}
