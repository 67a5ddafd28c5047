/*
 * Turns a decoded photo upright by the rotation in its EXIF orientation tag. Only the three plain
 * rotations are applied; any other tag value, or an unreadable file, leaves the bitmap as it is.
 */
package com.ixvovo.application.pdfmake.thumbnails;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.ixvovo.application.logmanage.LogWD;

public class LoadingLargeBitmap {

	// 按照片的 EXIF 方向转正；recycle 为 true 时回收旋转前的图
	public static Bitmap handleImageOrientation(Bitmap bitmap, String path, boolean recycle) {
		if (bitmap == null) {
			return null;
		}
		int degree = 0;
		try {
			// Mirrored or unknown orientation values fall through all three branches and leave
			// degree 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (Exception e) {
			LogWD.writeMsg(e);
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap may hand back the same instance, which must not be recycled while it is
		// being returned.
		if (recycle && rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
