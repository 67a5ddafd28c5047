/*
 * Singleton that asks the system media scanner to index one file path so galleries can list it.
 * The application context is passed rather than the caller's context.
 */
package com.ixvovo.application.i4seasonUtil.media;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Title: OperateLocalMedia
 * Description: 新文件加入系统媒体库
 */
public class OperateLocalMedia {
	private static final OperateLocalMedia instance = new OperateLocalMedia();

	public static OperateLocalMedia getInstance() {
		return instance;
	}

	public void updateMediaSqlite(Context context, String path) {
		MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
	}
}
