/*
 * Writes images to disk, reads video durations and hands local files to other apps through the
 * system share chooser. The write methods log failures and return false instead of throwing. The
 * public share methods only pick a MIME type and collect paths. share then turns each path into a
 * content Uri under the configured FileProvider authority and chooses the intent action by how
 * many files there are.
 */
package com.ixvovo.application.i4seasonUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.logmanage.LogWD;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileUtil {

	// 图片以 JPEG 保存到 path
	public static boolean bytesToImageBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(path);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			return ok;
		} catch (Exception e) {
			LogWD.writeMsg(e);
			return false;
		}
	}

	/**
	 * Writes the bytes unchanged, replacing any file already at path; any exception gives false.
	 */
	public static boolean bytesToImageFile(byte[] data, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			out.write(data);
			out.close();
			return true;
		} catch (Exception e) {
			LogWD.writeMsg(e);
			return false;
		}
	}

	// 视频时长（毫秒），读不到为 0
	public static int getVideoTime(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// The duration metadata is a millisecond count held as text. A missing value gives 0
			// rather than an exception.
			return duration == null ? 0 : Integer.parseInt(duration);
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				LogWD.writeMsg(e);
			}
		}
	}

	public static void shareDoc(String path, Context context) {
		share(Collections.singletonList(path), "application/pdf", context);
	}

	public static void shareVideoFile(List<FileNode> fileNodes, Context context) {
		share(pathsOf(fileNodes), "video/*", context);
	}

	public static void shareMultipleFile(List<FileNode> fileNodes, Context context) {
		share(pathsOf(fileNodes), "image/*", context);
	}

	private static List<String> pathsOf(List<FileNode> fileNodes) {
		List<String> paths = new ArrayList<String>();
		for (FileNode node : fileNodes) {
			paths.add(node.getmFilePath());
		}
		return paths;
	}

	// 一个文件用 ACTION_SEND，多个用 ACTION_SEND_MULTIPLE
	private static void share(List<String> paths, String type, Context context) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String path : paths) {
			// getUriForFile throws if the path lies outside the roots configured for that
			// authority.
			uris.add(FileProvider.getUriForFile(context, FunctionSwitch.authorities, new File(path)));
		}
		Intent intent;
		// An empty list also takes the ACTION_SEND_MULTIPLE branch, with an empty stream list.
		if (uris.size() == 1) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		} else {
			intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		intent.setType(type);
		// Read permission on the content Uris travels with the intent, so the receiving app can
		// open them.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		Intent chooser = Intent.createChooser(intent, null);
		// NEW_TASK lets a non-Activity context, such as the application context, start the
		// chooser.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
