/*
 * Builds small, heavily compressed thumbnails of image files and saves them under the PDF
 * thumbnail directory. fitSizeImg decodes with a subsample factor chosen from the file's byte
 * size. The handlePictureThumb methods then correct orientation, redraw to a fixed target size and
 * round-trip the result through JPEG at quality 20. The generateThumb2Path methods save that
 * bitmap and return the thumbnail's path, or the source path when any step fails.
 */
package com.ixvovo.application.pdfmake.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class GenerateThumb {

	public static String generateThumb2Path(String origiFilePath) {
		Bitmap thumb = handlePictureThumb(origiFilePath);
		// Starting from the source path means that a missing bitmap, a missing file or a failed
		// save all hand back the original image path.
		String FinalPath = origiFilePath;
		if (thumb != null) {
			File file = new File(origiFilePath);
			if (file.exists()) {
				String fileName = file.getPath();
				String cacheKey = UtilTools
						.cachePathMD5ValueForKey(fileName);
				// The thumbnail name is the cache key of the full source path plus the photo
				// suffix, placed in the PDF thumbnail directory.
				String imgNameTemp = cacheKey + Constant.SAVE_PHOTO_SUFFIX;
				String imgName = AppPathInfo.getSavePdfThumbPath()
						+ File.separator + imgNameTemp;
				boolean isSuccess =  ImgUtil.saveThumbImageFile(imgName, thumb);
				if (isSuccess) {
					FinalPath = imgName;
				}
			}
		}
		return FinalPath;
	}

	/**
	 * Same steps as generateThumb2Path, but with the 750 by 87 target. Both methods build the same
	 * file name for a given source, so whichever runs last occupies that name.
	 */
	public static String generateThumb2Path2(String origiFilePath) {
		Bitmap thumb = handlePictureThumb2(origiFilePath);
		String FinalPath = origiFilePath;
		if (thumb != null) {
			File file = new File(origiFilePath);
			if (file.exists()) {
				String fileName = file.getPath();
				String cacheKey = UtilTools
						.cachePathMD5ValueForKey(fileName);
				String imgNameTemp = cacheKey + Constant.SAVE_PHOTO_SUFFIX;
				String imgName = AppPathInfo.getSavePdfThumbPath()
						+ File.separator + imgNameTemp;

				boolean isSuccess =  ImgUtil.saveThumbImageFile(imgName, thumb);
				if (isSuccess) {
					FinalPath = imgName;
				}
			}
		}
		return FinalPath;
	}

	public static Bitmap handlePictureThumb(String mCurrentPhotoPath) {
		Bitmap bitmap = null;
		try {
			// Subsampled decoding keeps memory low before the orientation step allocates another
			// bitmap.
			Bitmap realfitImg = fitSizeImg(mCurrentPhotoPath);
			bitmap = LoadingLargeBitmap.handleImageOrientation(realfitImg,
					mCurrentPhotoPath, true);
			if (bitmap != null) {
				bitmap = ImgUtil.onDrawBitmap(bitmap,350, 250);
				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Encoding at quality 20 and decoding back returns a bitmap that already carries
				// the heavy JPEG loss.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bos);
				byte[] jpegBytes = bos.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0,
						jpegBytes.length);
			}
		} catch (OutOfMemoryError error) {
			// The bitmap from the last completed step is returned. An error during compress yields
			// the resized bitmap, and an error during decoding yields null.
			LogWD.writeMsg(error);
		}
		return bitmap;
	}

	public static Bitmap handlePictureThumb2(String mCurrentPhotoPath) {
		Bitmap bitmap = null;
		try {
			Bitmap realfitImg = fitSizeImg(mCurrentPhotoPath);
			bitmap = LoadingLargeBitmap.handleImageOrientation(realfitImg,
					mCurrentPhotoPath, true);
			if (bitmap != null) {
				// Only the target dimensions 750 and 87 differ from handlePictureThumb.
				bitmap = ImgUtil.onDrawBitmap(bitmap,750, 87);
				final ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 20, bos);
				byte[] jpegBytes = bos.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(jpegBytes, 0,
						jpegBytes.length);
			}
		} catch (OutOfMemoryError error) {
			LogWD.writeMsg(error);
		}
		return bitmap;
	}

	public static Bitmap fitSizeImg(String path) {
		Bitmap resizeBmp = null;
		try {
			// A null or empty path skips decoding and returns null.
			if (path != null && path.length() >= 1) {
				File mFile = new File(path);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The sample size grows with the byte length. A 500 KB file falls under 800K, gets
				// inSampleSize 2 and is decoded at half width and height. A missing file has
				// length 0, gets 1, and decodeFile then returns null.
				if (mFile.length() < 20 * 1024) { // 20k
					opts.inSampleSize = 1;
				} else if (mFile.length() < 50 * 1024) { // 50k
					opts.inSampleSize = 1;
				} else if (mFile.length() < 300 * 1024) { // 300k
					opts.inSampleSize = 2;
				} else if (mFile.length() < 800 * 1024) { // 800k
					opts.inSampleSize = 2;
				} else if (mFile.length() < 1024 * 1024) { // 1M
					opts.inSampleSize = 4;
				} else {
					opts.inSampleSize = 6;
				}

				resizeBmp = BitmapFactory.decodeFile(mFile.getPath(), opts);

			} else {
				resizeBmp = null;
			}
		} catch (OutOfMemoryError error) {
			// An out-of-memory error while decoding leaves resizeBmp null, so callers see the same
			// result as an unreadable file.
			LogWD.writeMsg(error);
		}
		return resizeBmp;
	}
}
