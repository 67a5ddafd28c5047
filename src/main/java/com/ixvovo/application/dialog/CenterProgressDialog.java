/*
 * Shows a loading animation in a dialog styled by the progressDialog theme, with an optional
 * message line beneath it. Both constructors build the view through initView, so the dialog is
 * complete as soon as it is constructed. setTextColor can be called afterwards to recolour the
 * message.
 */
package com.ixvovo.application.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.zyao89.view.zloading.ZLoadingView;
import com.zyao89.view.zloading.Z_TYPE;

public class CenterProgressDialog extends Dialog {
    private ZLoadingView loadingView;
    private TextView contentInfoTv;
    private Context mContext;

    public CenterProgressDialog(Context context, @NonNull Z_TYPE z_type) {
        super(context, R.style.progressDialog);
        initView(context, null, z_type);
    }

    public CenterProgressDialog(Context context, String progressInfo, @NonNull Z_TYPE z_type) {
        super(context, R.style.progressDialog);
        initView(context, progressInfo, z_type);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context, String content, @NonNull Z_TYPE z_type) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_view, null);
        setContentView(view);
        loadingView =  view.findViewById(R.id.progress_loading);
        // The @NonNull annotation is not enforced at runtime, so a null type falls back to the
        // elastic-ball animation.
        z_type = z_type == null ? Z_TYPE.ELASTIC_BALL : z_type;
        loadingView.setLoadingBuilder(z_type);
        contentInfoTv = view.findViewById(R.id.progress_txt);
        // A null or empty message hides the text view with GONE, so it takes no layout space.
        if (content != null && !content.equals("")) {
            contentInfoTv.setVisibility(View.VISIBLE);
            contentInfoTv.setText(content);
        } else {
            contentInfoTv.setVisibility(View.GONE);
        }
    }

    /**
     * The id is a colour resource id, resolved through the context stored in initView.
     */
    public void setTextColor(int id) {
        if (contentInfoTv != null){
            contentInfoTv.setTextColor(mContext.getResources().getColor(id));
        }
    }
}
