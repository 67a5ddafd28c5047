/*
 * Classifies a file extension with Power7AudioSupportFormat and maps the resulting type to a list
 * icon: type 2 gets the video icon, and any other value gets the photo icon.
 */
package com.ixvovo.application.filenodehandler;

import com.icartool.otgcamera.R;

/**
 * 文件类型标记（1 图片，2 视频，其他 0）及其图标
 */
public class AdapterType {
	// 应用厂商 AppVendor.APP_POWER7 的格式规则
	private static final AudioSupportInterface supportFormat = new Power7AudioSupportFormat();

	public static int getFileTypeMarked(String ext) {
		return supportFormat.getSupportFormatMarked(0, ext);
	}

	public static int getPicID(int type) {
		return type == 2 ? R.drawable.ic_camera_take_video : R.drawable.ic_camera_photo_default;
	}
}
