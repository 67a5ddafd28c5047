/*
 * Builds a PDF report from a title, six photos and a remark that the user enters through three
 * guide overlays shown in turn. onCreate ends in setGuideTitle, whose Next button opens
 * setGuidePic, whose Next opens setGuideRemark, and Previous steps back one overlay. Photo picks
 * leave through startActivityForResult and come back in onActivityResult keyed by request code.
 * The final button runs makePdf2 on a worker thread, which reports to mHandler on the main thread.
 * A receiver registered in onCreate and removed in onDestroy sends device-insert and device-status
 * broadcasts to showInitActivity.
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
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.icartool.otgcamera.R;
import com.jni.UStorageDeviceModule;
import com.jni.tool.ToolCreatePdf;
import com.jni.tool.ToolCreatePdf2;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.pdfmake.thumbnails.GenerateThumb;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;

/**
 * The activity is its own click listener for the top-bar back image and the save and share
 * buttons. Guide overlays install their own listeners.
 */
public class PDFMakeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes 0 to 5 select which of the six photo slots a gallery pick fills.
     * onActivityResult switches on the same values, so they must stay distinct.
     */
    private static final int PHOTO_REQUEST_1 = 0; // 相册选择
    private static final int PHOTO_REQUEST_2 = 1; // 相册选择
    private static final int PHOTO_REQUEST_3 = 2; // 相册选择
    private static final int PHOTO_REQUEST_4 = 3; // 相册选择
    private static final int PHOTO_REQUEST_5 = 4; // 相册选择
    private static final int PHOTO_REQUEST_6 = 5; // 相册选择
    /**
     * Request code that routes a picked image to the remark image view instead of a photo slot.
     */
    private static final int PHOTO_REMARK = 6; // 相册选择

    private ImageView mTopBack;
    private TextView mTopTitle;

    private RelativeLayout mPdfHeader;
    private RelativeLayout mPdfRemarkRl;
    private LinearLayout mPdfTitle;
    private ImageView mPic1;
    private ImageView mPic2;
    private ImageView mPic3;
    private ImageView mPic4;
    private ImageView mPic5;
    private ImageView mPic6;
    private ImageView mPdfHeaderIcon;
    private ImageView mPdfLogo;
    private TextView mPdfRemark;
    private ImageView mMakePicBtn;
    private ImageView mShareBtn;
    private TextView mPdfTitleContent;
    private View mPdfView;
    private TextView mPdfHeaderHint;
    private ImageView mGuidePic1;
    private ImageView mGuidePic2;
    private ImageView mGuidePic3;
    private ImageView mGuidePic4;
    private ImageView mGuidePic5;
    private ImageView mGuidePic6;
    private TextView mOldTv;
    private TextView mNewTv;
    private TextView mPdfTitleInput;
    private TextView mPdfTitleSecondInput;

    private GuideView mTitleGuideView;
    private GuideView mPicGuideView;
    private GuideView mRemarkGuideView;

    private SpUtils spUtils;

    /**
     * Image paths read from preferences in setHeaderFooterLogo. They start empty rather than null,
     * so the string calls made on them later do not throw.
     */
    private String mHeaderPath = "";
    private String mFooterPath = "";
    private String mLogoPath = "";
    private String mTitleInput = "";
    private String mTitleSecondInput = "";
    /**
     * Filesystem paths of the six chosen photos, set in onActivityResult. A slot the user never
     * fills stays empty and is still passed to the thumbnail step.
     */
    private String mPicFile1 = "";
    private String mPicFile2 = "";
    private String mPicFile3 = "";
    private String mPicFile4 = "";
    private String mPicFile5 = "";
    private String mPicFile6 = "";
    /**
     * Holds the remark saved in preferences, then the text typed in the remark guide. The
     * PHOTO_REMARK pick can also overwrite it with an image path.
     */
    private String mRemark = "";
    /**
     * Path of the last PDF written. makePdf2 sets it on its worker thread before posting
     * MAKE_SUCCESSFUL, so the value is in place by the time the share button is enabled.
     */
    private String mSavePath = "";

    /**
     * Message codes that the PDF builders post to mHandler. Each one hides the progress dialog and
     * shows its own toast.
     */
    public static final int MAKE_SUCCESSFUL = 0;
    public static final int MAKE_ERROR = 1;
    public static final int MAKE_IMAGE_ERROR = 2;

    /**
     * Order matters here. The progress dialog and the receiver are set up before initView, and
     * initData needs the views from initView because it loads images into them and anchors the
     * first guide overlay on mPdfTitle.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ws_pdf_bg);
        MainFrameHandleInstance.getInstance().initCenterProgressDialog(this, Z_TYPE.SINGLE_CIRCLE);
        registerBoadcastReceiverHandle();
        setPhoneOrLand();
        initView();
        initData();
        initListener();
    }

    /**
     * Unregisters the receiver added in onCreate. The two calls are a pair, so moving either one
     * to a different lifecycle method means moving the other.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mRegisterBoadcastReceiver);

    }

    /**
     * Looks up the static preview views and sets their localized labels. The share button starts
     * disabled and only mHandler's success case enables it.
     */
    private void initView() {
        mPdfView = findViewById(R.id.pdf_view);

        mTopBack = (ImageView) findViewById(R.id.app_topbar_left_image);
        mTopTitle = (TextView) findViewById(R.id.app_topbar_center_text);

        mTopBack.setVisibility(View.VISIBLE);
        mTopBack.setImageResource(R.drawable.app_back_selecter);
        mTopTitle.setText(Strings.getString(R.string.Settings_Label_PDF, this));

        // header or footer
        mPdfHeader = (RelativeLayout) findViewById(R.id.pdf_header);
        mPdfHeaderIcon = (ImageView) mPdfHeader.findViewById(R.id.pdf_header_or_footer);
        mPdfHeaderHint = (TextView) mPdfHeader.findViewById(R.id.pdf_header_or_footer_size);

        // logo
        mPdfLogo = (ImageView) findViewById(R.id.pdf_logo);

        // title
        mPdfTitle = (LinearLayout) findViewById(R.id.pdf_title);
        mPdfTitleInput = (TextView) findViewById(R.id.pdf_title_input);
        mPdfTitleContent = (TextView) findViewById(R.id.pdf_title_content);
        mPdfTitleSecondInput = (TextView) findViewById(R.id.pdf_title_type_input);

        // pic
        mOldTv = (TextView) findViewById(R.id.pdf_pic_old);
        mNewTv = (TextView) findViewById(R.id.pdf_pic_new);
        mPic1 = (ImageView) findViewById(R.id.pdf_pic_1);
        mPic2 = (ImageView) findViewById(R.id.pdf_pic_2);
        mPic3 = (ImageView) findViewById(R.id.pdf_pic_3);
        mPic4 = (ImageView) findViewById(R.id.pdf_pic_4);
        mPic5 = (ImageView) findViewById(R.id.pdf_pic_5);
        mPic6 = (ImageView) findViewById(R.id.pdf_pic_6);

        mPdfRemarkRl = (RelativeLayout) findViewById(R.id.pdf_remark_rl);
        mPdfRemark = (TextView) findViewById(R.id.pdf_remark);

        mMakePicBtn = (ImageView) findViewById(R.id.pdf_make_save);
        mShareBtn = (ImageView) findViewById(R.id.pdf_make_share);
        mShareBtn.setEnabled(false);

        mPdfHeaderHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, this));
        mPdfTitleContent.setText(Strings.getString(R.string.PDF_Title_Content, this));
        mOldTv.setText(Strings.getString(R.string.PDF_PIC_Old, this));
        mNewTv.setText(Strings.getString(R.string.PDF_PIC_New, this));
        mPdfRemark.setText(Strings.getString(R.string.PDF_REMARK_TITLE, this));
    }

    /**
     * spUtils must exist before either call below, because both read preferences through it.
     */
    private void initData() {
        spUtils = new SpUtils(this);
        setHeaderFooterLogo();
        setGuideTitle();
    }

    // 设置头部、底部、logo 图片
    private void setHeaderFooterLogo() {
        // Reads the stored header, footer and logo paths. An empty header shows the size hint in
        // place of an image, and a set header hides the hint and loads into the header icon.
        mHeaderPath = spUtils.getString(Constant.PDF_HEADER, "");
        mFooterPath = spUtils.getString(Constant.PDF_FOOTER, "");
        mLogoPath = spUtils.getString(Constant.PDF_LOGO, "");
        if (TextUtils.isEmpty(mHeaderPath)) {
            mPdfHeaderHint.setVisibility(View.VISIBLE);
        } else {
            mPdfHeaderHint.setVisibility(View.GONE);
            Glide.with(this).load(mHeaderPath).into(mPdfHeaderIcon);
        }

        // The logo is loaded even when its path is empty, and Glide then leaves the view without
        // an image.
        Glide.with(this).load(mLogoPath).into(mPdfLogo);

        // Pre-loads the stored remark. setGuideRemark replaces it with the text typed before the
        // PDF is built.
        mRemark = spUtils.getString(Constant.PDF_REMARK, "");
    }

    /**
     * Guide overlay buttons are not wired here, because each GuideView builder installs its own
     * listener.
     */
    private void initListener() {
        mTopBack.setOnClickListener(this);
        mMakePicBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
    }

    /**
     * Back finishes the activity. Share sends the last built PDF or, failing that, a file from the
     * PDF folder. The save button's id has no case, so its clicks do nothing here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_topbar_left_image:
                finish();
                break;
            case R.id.pdf_make_share:
                // When no PDF was built in this session, mSavePath is empty and new
                // File("").exists() is false, so control goes to the folder fallback below.
                File file = new File(mSavePath);
                if(file.exists()) {
                    FileUtil.shareDoc(mSavePath, this);
                } else {
                    // Fallback used when mSavePath does not exist. It shares the last entry of the
                    // PDF folder's listing, and a missing or empty folder shows a no-file toast
                    // instead.
                    File fileParent = new File(AppPathInfo.getSavePdfPath());
                    File[] files = fileParent.listFiles();
                    if(files != null && files.length > 0) {
                        String path = files[files.length - 1].getPath();
                        FileUtil.shareDoc(path, this);
                    } else {
                        UtilTools.showToast(this, Strings.getString(R.string.PDF_No_Save_File, this));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * First guide step. It inflates an overlay with its own title and subtitle inputs, filled from
     * preferences and anchored under mPdfTitle. Next saves both inputs and opens the photo step,
     * and setGuidePic's Previous calls this method again to rebuild it.
     */
    private void setGuideTitle() {
        View view = View.inflate(this, R.layout.guide_set_title, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);


        final TextView pdfTitleInput;
        final TextView pdfTitleContent;
        final TextView pdfMotorcyleTypeInput;

        pdfTitleInput = (TextView) view.findViewById(R.id.pdf_title_input);
        pdfTitleContent = (TextView) view.findViewById(R.id.pdf_title_content);
        pdfMotorcyleTypeInput = (TextView) view.findViewById(R.id.pdf_title_type_input);

        TextView titleHint;
        TextView rightButton;
        titleHint = (TextView) view.findViewById(R.id.pdf_guide_title_hint);
        rightButton = (TextView) view.findViewById(R.id.button_right);

        pdfTitleInput.setEnabled(true);
        pdfMotorcyleTypeInput.setEnabled(true);

        // A fixed string is the default title when none has been saved. The subtitle defaults to
        // empty.
        mTitleInput = spUtils.getString(Constant.PDF_TITLE, "深圳市医学美容");
        mTitleSecondInput = spUtils.getString(Constant.PDF_MOTORCYLE, "");

        pdfTitleInput.setText(mTitleInput);
        pdfMotorcyleTypeInput.setText(mTitleSecondInput);
        mPdfTitleInput.setText(mTitleInput);

        pdfTitleContent.setText(Strings.getString(R.string.PDF_Title_Content, this));
        titleHint.setText(Strings.getString(R.string.PDF_Title_Hint, this));
        rightButton.setText(Strings.getString(R.string.PDF_Guide_Next, this));

        // Loads the custom font from assets each time the overlay is built. A missing asset would
        // throw here.
        Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/senty.ttf");
        titleHint.setTypeface(typeFace);
        rightButton.setTypeface(typeFace);

        // The overlay sits over mPdfTitle with rightButton as its only click view, so the listener
        // below only ever sees the Next button.
        mTitleGuideView = GuideView.Builder
                .newInstance(this)
                .setTargetView(mPdfTitle)//设置目标
                .setCustomGuideView(view)
                .setClickView(rightButton)
                .setDirction(GuideView.Direction.SELF_BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)   // 设置引导蒙层类型
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the overlay's inputs, not the static preview fields. They are
                        // stored in preferences so the next launch pre-fills them.
                        mTitleInput = pdfTitleInput.getText().toString();
                        mTitleSecondInput = pdfMotorcyleTypeInput.getText().toString();
                        LogWD.writeMsg(this, 64, "保存输入字段");
                        spUtils.putString(Constant.PDF_TITLE, mTitleInput);
                        spUtils.putString(Constant.PDF_MOTORCYLE, mTitleSecondInput);
                        mPdfTitleInput.setText(mTitleInput);
                        // The current overlay is hidden before the next step is built, so only one
                        // guide is on screen at a time.
                        mTitleGuideView.hide();
                        setGuidePic();
                    }
                });
        mTitleGuideView.show();

    }

    /**
     * Second guide step, with six tappable slots that each open the gallery under their own
     * request code, plus Next and Previous. Every call inflates new views and reassigns mGuidePic1
     * to mGuidePic6, so results from onActivityResult land in the overlay currently showing.
     */
    private void setGuidePic() {
        final View view = View.inflate(this, R.layout.guide_set_pic, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);

        TextView oldTv = (TextView) view.findViewById(R.id.pdf_pic_old);
        TextView newTv = (TextView) view.findViewById(R.id.pdf_pic_new);
        oldTv.setText(Strings.getString(R.string.PDF_PIC_Old, this));
        newTv.setText(Strings.getString(R.string.PDF_PIC_New, this));

        RelativeLayout rl1 = (RelativeLayout) view.findViewById(R.id.pdf_pic_rl1);
        // This field is overwritten each time the step is rebuilt. A fresh overlay starts with no
        // thumbnail even when mPicFile1 already holds a path.
        mGuidePic1 = (ImageView) view.findViewById(R.id.pdf_pic_1);
        TextView hintText1 = (TextView) view.findViewById(R.id.pdf_text_1);
        TextView path1 = (TextView) view.findViewById(R.id.pdf_path_1);

        RelativeLayout rl2 = (RelativeLayout) view.findViewById(R.id.pdf_pic_rl2);
        mGuidePic2 = (ImageView) view.findViewById(R.id.pdf_pic_2);
        TextView hintText2 = (TextView) view.findViewById(R.id.pdf_text_2);
        TextView path2 = (TextView) view.findViewById(R.id.pdf_path_2);

        RelativeLayout rl3 = (RelativeLayout) view.findViewById(R.id.pdf_pic_rl3);
        mGuidePic3 = (ImageView) view.findViewById(R.id.pdf_pic_3);
        TextView hintText3 = (TextView) view.findViewById(R.id.pdf_text_3);
        TextView path3 = (TextView) view.findViewById(R.id.pdf_path_3);

        RelativeLayout rl4 = (RelativeLayout) view.findViewById(R.id.pdf_pic_rl4);
        mGuidePic4 = (ImageView) view.findViewById(R.id.pdf_pic_4);
        TextView hintText4 = (TextView) view.findViewById(R.id.pdf_text_4);
        TextView path4 = (TextView) view.findViewById(R.id.pdf_path_4);

        RelativeLayout rl5 = (RelativeLayout) view.findViewById(R.id.pdf_pic_rl5);
        mGuidePic5 = (ImageView) view.findViewById(R.id.pdf_pic_5);
        TextView hintText5 = (TextView) view.findViewById(R.id.pdf_text_5);
        TextView path5 = (TextView) view.findViewById(R.id.pdf_path_5);

        RelativeLayout rl6 = (RelativeLayout) view.findViewById(R.id.pdf_pic_rl6);
        mGuidePic6 = (ImageView) view.findViewById(R.id.pdf_pic_6);
        TextView hintText6 = (TextView) view.findViewById(R.id.pdf_text_6);
        TextView path6 = (TextView) view.findViewById(R.id.pdf_path_6);

        rl1.setBackgroundResource(R.drawable.shape_white_corner5);
        rl2.setBackgroundResource(R.drawable.shape_white_corner5);
        rl3.setBackgroundResource(R.drawable.shape_white_corner5);
        rl4.setBackgroundResource(R.drawable.shape_white_corner5);
        rl5.setBackgroundResource(R.drawable.shape_white_corner5);
        rl6.setBackgroundResource(R.drawable.shape_white_corner5);

        hintText1.setVisibility(View.VISIBLE);
        hintText2.setVisibility(View.VISIBLE);
        hintText3.setVisibility(View.VISIBLE);
        hintText4.setVisibility(View.VISIBLE);
        hintText5.setVisibility(View.VISIBLE);
        hintText6.setVisibility(View.VISIBLE);

        path1.setVisibility(View.VISIBLE);
        path2.setVisibility(View.VISIBLE);
        path3.setVisibility(View.VISIBLE);
        path4.setVisibility(View.VISIBLE);
        path5.setVisibility(View.VISIBLE);
        path6.setVisibility(View.VISIBLE);

        TextView titleHint;
        TextView rightButton;
        TextView preButton;
        titleHint = (TextView) view.findViewById(R.id.pdf_guide_pic_hint);
        rightButton = (TextView) view.findViewById(R.id.button_right);
        preButton = (TextView) view.findViewById(R.id.button_pre);

        hintText1.setText(Strings.getString(R.string.PDF_File_Select, this));
        hintText2.setText(Strings.getString(R.string.PDF_File_Select, this));
        hintText3.setText(Strings.getString(R.string.PDF_File_Select, this));
        hintText4.setText(Strings.getString(R.string.PDF_File_Select, this));
        hintText5.setText(Strings.getString(R.string.PDF_File_Select, this));
        hintText6.setText(Strings.getString(R.string.PDF_File_Select, this));

        // Each slot's caption is the localized save-path label followed by the camera folder name,
        // telling the user where captured photos are stored.
        path1.setText(Strings.getString(R.string.Photo_Save_Path, this) + AppPathInfo.getSaveCameraDataPathName());
        path2.setText(Strings.getString(R.string.Photo_Save_Path, this) + AppPathInfo.getSaveCameraDataPathName());
        path3.setText(Strings.getString(R.string.Photo_Save_Path, this) + AppPathInfo.getSaveCameraDataPathName());
        path4.setText(Strings.getString(R.string.Photo_Save_Path, this) + AppPathInfo.getSaveCameraDataPathName());
        path5.setText(Strings.getString(R.string.Photo_Save_Path, this) + AppPathInfo.getSaveCameraDataPathName());
        path6.setText(Strings.getString(R.string.Photo_Save_Path, this) + AppPathInfo.getSaveCameraDataPathName());

        titleHint.setText(Strings.getString(R.string.PDF_PIC_Hint, this));
        rightButton.setText(Strings.getString(R.string.PDF_Guide_Next, this));
        preButton.setText(Strings.getString(R.string.PDF_Guide_Pre, this));

        Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/senty.ttf");
        titleHint.setTypeface(typeFace);
        rightButton.setTypeface(typeFace);
        preButton.setTypeface(typeFace);
        hintText1.setTypeface(typeFace);
        hintText2.setTypeface(typeFace);
        hintText3.setTypeface(typeFace);
        hintText4.setTypeface(typeFace);
        hintText5.setTypeface(typeFace);
        hintText6.setTypeface(typeFace);

        // The click views list the six hint texts and both buttons. The listener switches on view
        // ids, so a view missing from this list never reaches it.
        mPicGuideView = GuideView.Builder
                .newInstance(this)
                .setTargetView(mPdfTitle)//设置目标
                .setCustomGuideView(view)
                .setClickView(hintText1, hintText1, hintText2, hintText3, hintText4, hintText5, hintText6, rightButton, preButton)
                .setDirction(GuideView.Direction.SELF_BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)   // 设置引导蒙层类型
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Next goes forward to the remark step and Previous goes back to the title
                        // step. A slot tap starts a gallery pick while this overlay stays shown.
                        switch (v.getId()) {
                            case R.id.button_right:
                                mPicGuideView.hide();
                                setGuideRemark();
                                break;
                            case R.id.button_pre:
                                mPicGuideView.hide();
                                setGuideTitle();
                                break;
                            case R.id.pdf_text_1:
                                acceptPhoto2Album(PHOTO_REQUEST_1);
                                break;
                            case R.id.pdf_text_2:
                                acceptPhoto2Album(PHOTO_REQUEST_2);
                                break;
                            case R.id.pdf_text_3:
                                acceptPhoto2Album(PHOTO_REQUEST_3);
                                break;
                            case R.id.pdf_text_4:
                                acceptPhoto2Album(PHOTO_REQUEST_4);
                                break;
                            case R.id.pdf_text_5:
                                acceptPhoto2Album(PHOTO_REQUEST_5);
                                break;
                            case R.id.pdf_text_6:
                                acceptPhoto2Album(PHOTO_REQUEST_6);
                                break;
                        }
                    }
                });
        mPicGuideView.show();
    }

    /**
     * Opens a picker for any image type. Filtering down to JPEG happens later, in
     * onActivityResult.
     */
    private void acceptPhoto2Album(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        //相当于我们设置数据类型的代码 android:type = "image/*"
        startActivityForResult(intent, requestCode);
    }

    /**
     * Handles every gallery return. It turns the Uri into a path, keeps it only if it ends in JPG
     * or JPEG, and stores the path in the matching field and loads the image into both the preview
     * and the guide view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only data is checked, not resultCode. A pick that comes back without data is ignored
        // without any message.
        if(data != null) {
            Uri uri = data.getData();
            String path = "";
            try {
                // If the lookup throws, path stays empty. The extension test below then fails and
                // the image-error toast is shown.
                path = UtilTools.getPath2Uri(uri, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The check ignores case. For example, photo.jpeg becomes PHOTO.JPEG and is accepted,
            // while image.png is rejected with a toast.
            String tempPath = path.toUpperCase();
            if(tempPath.endsWith("JPG") || tempPath.endsWith("JPEG")) {
                switch (requestCode) {
                    case PHOTO_REQUEST_1:
                        mPicFile1 = path;
                        // The image is loaded from the original Uri, while the stored path is what
                        // later goes to PDF generation.
                        Glide.with(this).load(uri).into(mPic1);
                        Glide.with(this).load(uri).into(mGuidePic1);
                        break;
                    case PHOTO_REQUEST_2:
                        mPicFile2 = path;
                        Glide.with(this).load(uri).into(mPic2);
                        Glide.with(this).load(uri).into(mGuidePic2);
                        break;
                    case PHOTO_REQUEST_3:
                        mPicFile3 = path;
                        Glide.with(this).load(uri).into(mPic3);
                        Glide.with(this).load(uri).into(mGuidePic3);
                        break;
                    case PHOTO_REQUEST_4:
                        mPicFile4 = path;
                        Glide.with(this).load(uri).into(mPic4);
                        Glide.with(this).load(uri).into(mGuidePic4);
                        break;
                    case PHOTO_REQUEST_5:
                        mPicFile5 = path;
                        Glide.with(this).load(uri).into(mPic5);
                        Glide.with(this).load(uri).into(mGuidePic5);
                        break;
                    case PHOTO_REQUEST_6:
                        mPicFile6 = path;
                        Glide.with(this).load(uri).into(mPic6);
                        Glide.with(this).load(uri).into(mGuidePic6);
                        break;
                    // A remark pick replaces mRemark with the image path and loads the image into
                    // mPdfGuideRemarkPic.
                    case PHOTO_REMARK:
                        mRemark = path;
                        Glide.with(this).load(uri).into(mPdfGuideRemarkPic);
                        break;
                }
            } else {
                UtilTools.showToast(this, Strings.getString(R.string.PDF_Image_Error, this));
            }
        }
    }

    /**
     * Target view for remark image picks in onActivityResult.
     */
    private ImageView mPdfGuideRemarkPic;

    /**
     * Last guide step, an overlay anchored to the whole PDF preview at the screen bottom with a
     * remark text box. Make saves the remark to preferences and builds the PDF, and Previous
     * returns to the photo step.
     */
    private void setGuideRemark() {
        View view = View.inflate(this, R.layout.guide_set_remark, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);

        TextView remark;
        final EditText remarkContent;
        TextView titleHint;
        TextView rightButton;
        TextView preButton;
        remark = (TextView) view.findViewById(R.id.pdf_remark);
        // The text box is not filled from the stored remark, so Make saves whatever is typed,
        // including an empty string.
        remarkContent = (EditText) view.findViewById(R.id.pdf_remark_text);
        remark.setText(Strings.getString(R.string.PDF_REMARK_TITLE, this));
        remarkContent.setEnabled(true);
        titleHint = (TextView) view.findViewById(R.id.pdf_guide_remark_hint);
        rightButton = (TextView) view.findViewById(R.id.button_right);
        preButton = (TextView) view.findViewById(R.id.button_pre);

        titleHint.setText(Strings.getString(R.string.PDF_Title_Hint, this));
        rightButton.setText(Strings.getString(R.string.PDF_MAKE, this));
        preButton.setText(Strings.getString(R.string.PDF_Guide_Pre, this));

        Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/senty.ttf");
        titleHint.setTypeface(typeFace);
        rightButton.setTypeface(typeFace);
        preButton.setTypeface(typeFace);

        // Only Make and Previous are click views, so those are the only ids the listener switches
        // on.
        mRemarkGuideView = GuideView.Builder
                .newInstance(this)
                .setTargetView(mPdfView)//设置目标
                .setCustomGuideView(view)
                .setClickView(rightButton, preButton)
                .setDirction(GuideView.Direction.SCREEN_BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)   // 设置引导蒙层类型
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.button_right:
                                mRemarkGuideView.hide();
                                // The overlay is hidden first so the progress dialog shown by
                                // makePdfFile is not covered. The remark is saved to preferences
                                // before generation starts.
                                mRemark = remarkContent.getText().toString();
                                spUtils.putString(Constant.PDF_REMARK, mRemark);
                                makePdfFile();
                                break;
                            case R.id.button_pre:
                                mRemarkGuideView.hide();
                                setGuidePic();
                                break;
                        }
                    }
                });
        mRemarkGuideView.show();
    }

    /**
     * Shows the blocking progress dialog on the main thread, then runs makePdf2 on a new thread.
     * Every outcome posts a message to mHandler, and that is what dismisses the dialog.
     */
    private void makePdfFile() {
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        Thread thread = new Thread() {
            public void run() {
                makePdf2();
            }
        };
        thread.start();
    }

    /**
     * Earlier builder with the same save path scheme and result handling as makePdf2. It fills a
     * ToolCreatePdf with title, model, remark, header, footer, logo and six photo thumbnails and
     * calls pdfCreate.
     */
    private void makePdf() {
        File file = new File(AppPathInfo.getSavePdfPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file name is a timestamp with every colon turned into a dash, for example 12:30:05
        // becomes 12-30-05, because FAT-formatted storage does not allow colons in names.
        String timeFromLong = UtilTools.getMsecTimeFromLong(System.currentTimeMillis());
        timeFromLong = timeFromLong.replace(":", "-");
        String savePath = AppPathInfo.getSavePdfPath() + File.separator + timeFromLong + Constant.SAVE_PDF_SUFFIX;
        LogWD.writeMsg(this, 64, "savePath: " + savePath);
        ToolCreatePdf toolCreatePdf = new ToolCreatePdf();
        toolCreatePdf.filepath = savePath;
        // Title and model are GBK-encoded, but the remark on the next lines is passed as is.
        toolCreatePdf.title = UtilTools.encoderGbk(mTitleInput);
        toolCreatePdf.model = UtilTools.encoderGbk(mTitleSecondInput);
        toolCreatePdf.message = mRemark;
        LogWD.writeMsg(this, 64, "mRemark: " + mRemark);
        toolCreatePdf.headerfile = mHeaderPath;
        toolCreatePdf.footerfile = mFooterPath;
        toolCreatePdf.logofile = mLogoPath;
        String picFile1 = GenerateThumb.generateThumb2Path(mPicFile1);
        toolCreatePdf.pic1 = picFile1;
        LogWD.writeMsg(this, 64, "picFile1: " + picFile1);
        String picFile2 = GenerateThumb.generateThumb2Path(mPicFile2);
        toolCreatePdf.pic2 = picFile2;
        LogWD.writeMsg(this, 64, "picFile2: " + picFile2);
        String picFile3 = GenerateThumb.generateThumb2Path(mPicFile3);
        toolCreatePdf.pic3 = picFile3;
        LogWD.writeMsg(this, 64, "picFile3: " + picFile3);
        String picFile4 = GenerateThumb.generateThumb2Path(mPicFile4);
        toolCreatePdf.pic4 = picFile4;
        LogWD.writeMsg(this, 64, "picFile4: " + picFile4);
        String picFile5 = GenerateThumb.generateThumb2Path(mPicFile5);
        toolCreatePdf.pic5 = picFile5;
        LogWD.writeMsg(this, 64, "picFile5: " + picFile5);
        String picFile6 = GenerateThumb.generateThumb2Path(mPicFile6);
        toolCreatePdf.pic6 = picFile6;
        LogWD.writeMsg(this, 64, "picFile6: " + picFile6);
        try {
            LogWD.writeMsg(this, 64, "pdfCreate: ");
            // Return code 0 records the path and reports success, and -2 is reported as an image
            // problem. Any other code, for example -1, or any exception becomes MAKE_ERROR.
            int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.pdfCreate(toolCreatePdf);
            LogWD.writeMsg(this, 64, "errCode: " + errCode);
            if(errCode == 0) {
                mSavePath = savePath;
                mHandler.sendEmptyMessage(MAKE_SUCCESSFUL);
            } else if(errCode == -2) {
                mHandler.sendEmptyMessage(MAKE_IMAGE_ERROR);
            } else {
                mHandler.sendEmptyMessage(MAKE_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MAKE_ERROR);
        }
    }

    /**
     * Runs on the worker thread from makePdfFile. It makes sure the PDF folder exists and builds a
     * timestamped target path. It then fills a ToolCreatePdf2 from the fields set by the guides
     * and calls pdfCreate2, and posts the outcome to mHandler, because views must not be touched
     * from this thread.
     */
    private void makePdf2() {
        File file = new File(AppPathInfo.getSavePdfPath());
        if (!file.exists()) {
            file.mkdirs();
        }
        String timeFromLong = UtilTools.getMsecTimeFromLong(System.currentTimeMillis());
        timeFromLong = timeFromLong.replace(":", "-");
        String savePath = AppPathInfo.getSavePdfPath() + File.separator + timeFromLong + Constant.SAVE_PDF_SUFFIX;
        LogWD.writeMsg(this, 64, "savePath: " + savePath);
        ToolCreatePdf2 toolCreatePdf2 = new ToolCreatePdf2();
        toolCreatePdf2.filepath = savePath;
        // A fixed suffix is appended to the title before GBK encoding. The subtitle and remark are
        // also GBK-encoded here.
        toolCreatePdf2.title = UtilTools.encoderGbk(mTitleInput + "检测报告");
        toolCreatePdf2.headmessage = UtilTools.encoderGbk(mTitleSecondInput);
        toolCreatePdf2.message = UtilTools.encoderGbk(mRemark);
        LogWD.writeMsg(this, 64, "mRemark: " + mRemark);
        // The header image goes through generateThumb2Path2, while the photos use
        // generateThumb2Path. Only the resulting paths are stored in the request.
        String headerPath = GenerateThumb.generateThumb2Path2(mHeaderPath);
        toolCreatePdf2.headerfile = headerPath;
        String picFile1 = GenerateThumb.generateThumb2Path(mPicFile1);
        toolCreatePdf2.pic1 = picFile1;
        LogWD.writeMsg(this, 64, "picFile1: " + picFile1);
        String picFile2 = GenerateThumb.generateThumb2Path(mPicFile2);
        toolCreatePdf2.pic2 = picFile2;
        LogWD.writeMsg(this, 64, "picFile2: " + picFile2);
        String picFile3 = GenerateThumb.generateThumb2Path(mPicFile3);
        toolCreatePdf2.pic3 = picFile3;
        LogWD.writeMsg(this, 64, "picFile3: " + picFile3);
        String picFile4 = GenerateThumb.generateThumb2Path(mPicFile4);
        toolCreatePdf2.pic4 = picFile4;
        LogWD.writeMsg(this, 64, "picFile4: " + picFile4);
        String picFile5 = GenerateThumb.generateThumb2Path(mPicFile5);
        toolCreatePdf2.pic5 = picFile5;
        LogWD.writeMsg(this, 64, "picFile5: " + picFile5);
        String picFile6 = GenerateThumb.generateThumb2Path(mPicFile6);
        toolCreatePdf2.pic6 = picFile6;
        LogWD.writeMsg(this, 64, "picFile6: " + picFile6);
        // Results are 0 for success and -2 for an image error, with any other value or any
        // exception treated as a general failure. The success path is stored before posting, so
        // the share click can read it.
        int errCode = 0;
        try {
            LogWD.writeMsg(this, 64, "pdfCreate: ");
            errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.pdfCreate2(toolCreatePdf2);
            LogWD.writeMsg(this, 64, "errCode: " + errCode);
            if(errCode == 0) {
                mSavePath = savePath;
                mHandler.sendEmptyMessage(MAKE_SUCCESSFUL);
            } else if(errCode == -2) {
                mHandler.sendEmptyMessage(MAKE_IMAGE_ERROR);
            } else {
                mHandler.sendEmptyMessage(MAKE_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MAKE_ERROR);
        }
    }

    /**
     * Created while the activity is being constructed on the main thread, so messages posted by
     * the worker thread are handled on the UI thread. Each case hides the progress dialog, and
     * only success enables sharing.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Codes other than the three MAKE_ values are ignored and leave the progress dialog
            // showing.
            switch (msg.what) {
                case MAKE_SUCCESSFUL:
                    mShareBtn.setEnabled(true);
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    UtilTools.showToast(PDFMakeActivity.this, Strings.getString(
                            R.string.Camera_Tip_Message_Save_Success, PDFMakeActivity.this));
                    break;
                case MAKE_ERROR:
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    UtilTools.showToast(PDFMakeActivity.this, Strings.getString(
                            R.string.Camera_Tip_Message_Save_Failed, PDFMakeActivity.this));
                    break;
                case MAKE_IMAGE_ERROR:
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    UtilTools.showToast(PDFMakeActivity.this, Strings.getString(
                            R.string.PDF_Image_Error, PDFMakeActivity.this));
                    break;
            }
        }
    };

    /**
     * Phone-sized screens are locked to portrait and other screens to landscape, based on
     * AppSrceenInfo's check.
     */
    private void setPhoneOrLand() {
        boolean phoneVersion = AppSrceenInfo.getInstance().isPhoneVersion();
        if (phoneVersion) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Receiver instance that onDestroy needs in order to unregister it.
     */
    private PDFRegisterReceiver mRegisterBoadcastReceiver = null;
    /**
     * Listens for three app-defined action strings. They are matched exactly against the cases in
     * PDFRegisterReceiver.
     */
    public void registerBoadcastReceiverHandle() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DeviceStatusChangeNotifyReflash");
        intentFilter.addAction("languageChangeNotify");
        intentFilter.addAction("DeviceInsert");
        mRegisterBoadcastReceiver = new PDFRegisterReceiver();
        registerReceiver(mRegisterBoadcastReceiver, intentFilter);
    }

    /**
     * Device insertion and device status changes hand off to showInitActivity. The language-change
     * action is registered but matches no case, so it is only logged.
     */
    private class PDFRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionCode = intent.getAction();
            LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + actionCode);
            // Switching on a String compares with equals, and the two device actions share one
            // branch by falling through.
            switch (actionCode) {
                case "DeviceInsert":
                case "DeviceStatusChangeNotifyReflash":
                    MainFrameHandleInstance.getInstance().showInitActivity(PDFMakeActivity.this);
                    break;
            }
        }
    }
}
