/*
 * Adds sticky day headers to CameraDataShowGridAdapter. Each cell's header id is its file's
 * headId, and each header shows the file's tag with the size of that tag's list in timeTagArrays.
 * The adapter keeps the caller's list and map references, so changes made to them show after the
 * grid refreshes.
 */
package com.ixvovo.application.filemanager.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.stickygridheaders.StickyGridHeadersGridView;
import com.ixvovo.application.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The timeline: the grid adapter's cells, grouped by day. InitCameraDataInstance.selectHeadIdDay sets
 * the head ids, and the grid view puts a header with the day and its count before each group.
 */
public class CameraDataShowDetailAdapter extends CameraDataShowGridAdapter implements StickyGridHeadersSimpleAdapter {
	private Context mContext;
	private List<FileNode> fileArray;
	private LinkedHashMap<String, LinkedList<FileNode>> timeTagArrays;

	public CameraDataShowDetailAdapter(Context mContext, List<FileNode> fileArray, StickyGridHeadersGridView gridView, Handler mHandler, LinkedHashMap<String, LinkedList<FileNode>> timeTagArrays, boolean flag) {
		super(mContext, mHandler, fileArray, false);
		this.mContext = mContext;
		this.fileArray = fileArray;
		this.timeTagArrays = timeTagArrays;
	}

	@Override
	public long getHeaderId(int position) {
		// Cells whose files share a headId are grouped under one header, so fileArray has to keep
		// each group's files together.
		return fileArray.get(position).getHeadId();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// A recycled header view is reused as it is. The layout's root must be a TextView because
		// of the cast below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.camera_data_time_header, parent, false);
		}
		// The tag must be a key of timeTagArrays, or get returns null. For example, a tag with
		// three files shows as the tag followed by "  (3)".
		String tag = fileArray.get(position).getTimtTag();
		((TextView) convertView).setText(tag + "  (" + timeTagArrays.get(tag).size() + ")");
		return convertView;
	}
}
