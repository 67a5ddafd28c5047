/*
 * Bitmap helpers for thumbnails: rotate by the configured camera angle, scale, fit a picture
 * centred on a white canvas, and save as JPEG. None of them recycles the bitmap passed in.
 */
package com.ixvovo.application.pdfmake.thumbnails;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.logmanage.LogWD;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片处理，传入的 Bitmap 不回收
 */
public class ImgUtil {

	// 按 Constant.CAMERA_ROTATE 旋转
	public static Bitmap rotateBitmap(Bitmap src) {
		// Java's % keeps the sign, so -360 and 720 also give 0 and the same instance comes back
		// rather than a copy.
		if (src == null || Constant.CAMERA_ROTATE % 360 == 0) {
			return src;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(Constant.CAMERA_ROTATE);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	public static Bitmap zoomBitmapNoRecyled(Bitmap src, int w, int h) {
		return Bitmap.createScaledBitmap(src, w, h, true);
	}

	// w×h 白底，原图等比缩放居中
	public static Bitmap onDrawBitmap(Bitmap src, int w, int h) {
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(Color.WHITE);
		// Uses the smaller ratio so the whole picture fits: a 400×200 source into 100×100 gives
		// scale 0.25, size 100×50, drawn at (0,25)-(100,75).
		float scale = Math.min((float) w / src.getWidth(), (float) h / src.getHeight());
		int dw = Math.round(src.getWidth() * scale);
		int dh = Math.round(src.getHeight() * scale);
		Rect dst = new Rect((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
		canvas.drawBitmap(src, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
		return out;
	}

	public static boolean saveThumbImageFile(String path, Bitmap bitmap) {
		try {
			// A path with no parent directory makes getParentFile null; the exception is caught
			// below and false is returned.
			new File(path).getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(path);
			// Returns compress's own result, so a failed encode that throws nothing still yields
			// false.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return ok;
		} catch (Exception e) {
			LogWD.writeMsg(e);
			return false;
		}
	}
}
