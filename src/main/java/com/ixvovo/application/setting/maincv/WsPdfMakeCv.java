/*
 * Shows the PDF settings page as three text rows whose labels come from the localized string
 * table. Tapping a row opens another screen through the MainFrameHandleInstance singleton. The
 * constructor inflates the layout, looks up the rows, fills in their labels and state, then makes
 * this view the click listener for all of them. This order matters because every lookup must run
 * against the inflated layout.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.setting.view.CenterView;

/**
 * PDF设置界面
 */
public class WsPdfMakeCv extends CenterView implements View.OnClickListener {

    /**
     * mPdfManufactureEnable is a status label with no click listener; this class only hides it.
     */
    private TextView mHeaderFooterSetting,mPdfManufacture,mPdfHistory,mPdfManufactureEnable;
    private Context mContext;
    public WsPdfMakeCv(Context context) {
        this(context, null);

    }
    public WsPdfMakeCv(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come before initView, since findViewById searches this view's children
        // and finds nothing before the layout is attached.
        getInflater().inflate(R.layout.ws_pdf_setting, this);
        mContext = context;
        initView();
        initData();
        initListener();

    }

    private void initView(){
        mHeaderFooterSetting = (TextView) findViewById(R.id.app_pdf_header_footer);
        mPdfManufacture = (TextView) findViewById(R.id.app_pdf_manufacture);
        mPdfManufactureEnable = (TextView) findViewById(R.id.app_pdf_manufacture_enable);
        mPdfHistory = (TextView) findViewById(R.id.app_pdf_show_history);
    }

    private void initData(){
        mHeaderFooterSetting.setText(Strings.getString(R.string.Settings_PDF_SettingHeader_Footer,mContext));
        mPdfManufacture.setText(Strings.getString(R.string.Settings_PDF_Setting_Manufacture,mContext));
        mPdfHistory.setText(Strings.getString(R.string.PDF_Show_History,mContext));
        SpUtils spUtils = new SpUtils(mContext);
        // A missing PDF_MAKEABLE_TIME reads as 0, so the difference computed below then equals the
        // full current epoch time in milliseconds.
        long millis = spUtils.getLong(Constant.PDF_MAKEABLE_TIME,0);
        System.out.println("System.currentTimeMillis(): "+  System.currentTimeMillis());
        long spaceTime = System.currentTimeMillis() - millis ;
        System.out.println("spaceTime: " + spaceTime);
        // The manufacture row is enabled and the status label hidden in every case, whatever the
        // elapsed time is.
        mPdfManufacture.setEnabled(true);
        mPdfManufactureEnable.setVisibility(View.GONE);
    }

    private void initListener(){
        mHeaderFooterSetting.setOnClickListener(this);
        mPdfManufacture.setOnClickListener(this);
        mPdfHistory.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by view id; the status label has no listener and so never arrives
        // here.
        switch (v.getId()){
            case R.id.app_pdf_header_footer:
                MainFrameHandleInstance
                        .getInstance().showPDFHeaderFooterSettingActivity(mContext);
                break;
            case R.id.app_pdf_manufacture:
                MainFrameHandleInstance
                        .getInstance().showPDFMakeActivity(mContext);
                break;
            case R.id.app_pdf_show_history:
                MainFrameHandleInstance
                        .getInstance().showPDFFileManagerActivity(mContext);
                break;
        }
    }
}
