package com.ixvovo.application.homepage.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;

import java.util.ArrayList;

/**
 * Rows of the resolution popup, one per entry in list order (callers map a clicked position
 * straight back to the list); the row of the current size is marked. Sizes the camera reports
 * are labelled "width x height"; an app-built list (setmIsChange(false)) is labelled by its
 * height, e.g. "720P".
 */
public class ResolutionChooseAdapter extends BaseAdapter {

    private static final int COLOR_CURRENT = 0xFFFF7043;
    private static final int COLOR_OTHER = 0xFFFFFFFF;

    private Context mContext;
    private AOADeviceCameraConfig mCurrentConfig;
    private ArrayList<AOADeviceCameraResolution> mResolutionList;
    private boolean mIsChange = true;

    public ResolutionChooseAdapter(Context context, AOADeviceCameraConfig currentConfig, ArrayList<AOADeviceCameraResolution> resolutionList) {
        this.mContext = context;
        this.mCurrentConfig = currentConfig;
        this.mResolutionList = resolutionList;
    }

    public void setmIsChange(boolean isChange) {
        this.mIsChange = isChange;
    }

    @Override
    public int getCount() {
        return mResolutionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mResolutionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) View.inflate(mContext, R.layout.item_resolution_choose, null);
        }
        AOADeviceCameraResolution resolution = mResolutionList.get(position);
        textView.setText(mIsChange ? resolution.wWidth + " x " + resolution.wHeight : resolution.wHeight + "P");
        boolean isCurrent = mCurrentConfig != null && mCurrentConfig.wWidth == resolution.wWidth && mCurrentConfig.wHeight == resolution.wHeight;
        textView.setTextColor(isCurrent ? COLOR_CURRENT : COLOR_OTHER);
        return textView;
    }
}
