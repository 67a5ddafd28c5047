/*
 * Pulls camera frames from the device in a loop and draws each one onto a SurfaceHolder's canvas,
 * fitted to the screen. run calls doDraw under the holder's lock while isRunning is true. doDraw
 * fetches a frame into the shared aoaDeviceCameraData, forwards capture and record key presses to
 * mHandler, and hands alternate frames to Video while recording. It then decodes the bytes with
 * byteToBitmap, which rotates through rotateBitmap when Constant.CAMERA_ROTATE is nonzero, and
 * picks a destination rectangle from the landscape flags and Constant.CAMERA_SCALING. The
 * constructor leaves isRunning false, so setRunning(true) must come before start or run returns at
 * once; doDraw both reads and writes static Constant fields.
 */
package com.ixvovo.application.homepage.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.filemanagersdk.logmanage.LogWD;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.UStorageDeviceModule;
import com.serenegiant.usb.Video;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.UtilTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import org.videolan.libvlc.Media;

public class LoopThread extends Thread {
	/**
	 * Volatile so a setRunning(false) from another thread is seen by the loop, which then exits
	 * after the frame in progress.
	 */
	private volatile boolean isRunning;
	/**
	 * <code>surfaceHolder</code><SurfaceHolder>
	 */
	private SurfaceHolder surfaceHolder;
	/**
	 * <code>srceenWidth</code><屏幕宽>
	 */
	private int srceenWidth;
	/**
	 * <code>srceenHeight</code><屏幕高>
	 */
	private int srceenHeight;
	/**
	 * <code>paint</code><画笔>
	 */
	private Paint paint;
	/**
	 * <code>context</code><上下文>
	 */
	private Context context;
	/**
	 * <code>newByte</code><视频流byte>
	 */
	private byte[] newByte = new byte[204800];

	/**
	 * <code>aoaDeviceCameraData</code><接收图像数据的结构体>
	 */
	private AOADeviceCameraData aoaDeviceCameraData;
	/**
	 * <code>media</code><视频播放>
	 */
	private Media media;
	/**
	 * Set through setLand; when true and the zoom stays within the fit ratio plus 0.1, frames are
	 * stretched to the full screen width.
	 */
	private boolean isLand;
	/**
	 * Edge detector for the record key: true while the key is up, so message 7 goes out once per
	 * press and once on release while recording.
	 */
	private boolean mDevViceoFirstClick = true;
	private Handler mHandler;

	public LoopThread(SurfaceHolder surfaceHolder, Context context) {
		this.surfaceHolder = surfaceHolder;
		this.context = context;
		isRunning = false;
		aoaDeviceCameraData = new AOADeviceCameraData();
		// Screen size is read once here, so later display changes do not reach this object.
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		srceenWidth = wm.getDefaultDisplay().getWidth();
		srceenHeight = wm.getDefaultDisplay().getHeight();
		paint = new Paint();
	}

	@Override
	public void run() {
		// The catch is per frame, so an exception in doDraw skips that frame and the loop goes
		// on with the next one.
		try {
			while (isRunning) {
				try {
					synchronized (surfaceHolder) {
						doDraw();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doDraw() {
		 LogWD.writeMsg(this, 8, "请求画面");
		int handleGet ;
		if(!Constant.IS_WIFI_CAMERA){
			handleGet = UStorageDeviceCommandAPI.getInstance().cameraGet(aoaDeviceCameraData);
		}else{
			handleGet = UStorageDeviceCommandAPI.getInstance().cameraWifiGet(aoaDeviceCameraData);
		}
		// A positive return means a frame, as in LoopThreadRotation. Any other code draws nothing
		// and loops again without sleeping.
		if (handleGet > 0) {
			// A successful call with no bytes sleeps 10 ms so the loop does not spin on the
			// device.
			if (aoaDeviceCameraData.data == null) {

				com.ixvovo.application.logmanage.LogWD.writeMsg(this,Log.VERBOSE, "没有数据");
				SystemClock.sleep(10);
			} else {
				Canvas canvas = surfaceHolder.lockCanvas(null);
				try {
				com.ixvovo.application.logmanage.LogWD.writeMsg(this,Log.VERBOSE, "aoaDeviceCameraData.data.length："
						+ aoaDeviceCameraData.data.length);
				if (aoaDeviceCameraData.type == 2) {
				}

				// take 3 means both keys, so it enters this block and the record block below.
				// mHandler is not null-checked here, so setmHandler must be called before a key
				// frame can arrive. The handler gets a copy of the frame, as the next pass refills
				// aoaDeviceCameraData.
				if (aoaDeviceCameraData.take == 1
						|| aoaDeviceCameraData.take == 3) {
					com.ixvovo.application.logmanage.LogWD.writeMsg(this,Log.VERBOSE, "物理拍摄按键按下");
					Message msg = Message.obtain();
					msg.what = 5;
					AOADeviceCameraData keyFrame = new AOADeviceCameraData();
					keyFrame.data = aoaDeviceCameraData.data.clone();
					msg.obj = keyFrame;
					mHandler.sendMessage(msg);
				}
				// Only the first frame of a press sends message 7; take 2, 2, 2, 0 sends one
				// message on the press and one more on release if Constant.IS_RECODER_VIDEO is
				// set.
				if (aoaDeviceCameraData.take == 2
						|| aoaDeviceCameraData.take == 3) {
					com.ixvovo.application.logmanage.LogWD.writeMsg(this,Log.VERBOSE, "物理录制按键按下");
					if (mDevViceoFirstClick) {
						Message msg1 = Message.obtain();
						msg1.what = 7;
						mHandler.sendMessage(msg1);
					}
					mDevViceoFirstClick = false;
				}
				// take 0 marks the key as released and rearms the press detector for the next
				// press.
				if (aoaDeviceCameraData.take == 0) {

					if (!mDevViceoFirstClick) {
						if(Constant.IS_RECODER_VIDEO){
							com.ixvovo.application.logmanage.LogWD.writeMsg(this,Log.VERBOSE, "物理录制按键按下");
							Message msg1 = Message.obtain();
							msg1.what = 7;
							mHandler.sendMessage(msg1);
						}
					}
					
					mDevViceoFirstClick = true;
				}
				// Flips Constant.IS_RECODER_DATA once per frame while recording, so it alternates
				// 0, 1, 0, 1 across frames and every second frame is recorded.
				sendRecoderData(aoaDeviceCameraData.data);

					Bitmap bitmap = byteToBitmap(aoaDeviceCameraData.data);
					// An undecodable frame draws nothing; finally still posts the canvas.
					if (bitmap == null) {
						return;
					}
					com.ixvovo.application.logmanage.LogWD.writeMsg(this,Log.VERBOSE, "转化完成");
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					// Recording size follows the rotation: odd values swap the sides, so a 640x480
					// frame with CAMERA_ROTATE_TIMES 1 records as 480x640; other values leave the
					// previous size.
					if (Constant.CAMERA_ROTATE_TIMES == 0
							|| Constant.CAMERA_ROTATE_TIMES == 2) {
						Constant.RECODER_VIDEO_WIDTH = width;
						Constant.RECODER_VIDEO_HEIGHT = height;
					} else if (Constant.CAMERA_ROTATE_TIMES == 1
							|| Constant.CAMERA_ROTATE_TIMES == 3) {
						Constant.RECODER_VIDEO_WIDTH = height;
						Constant.RECODER_VIDEO_HEIGHT = width;
					}
					com.ixvovo.application.logmanage.LogWD.writeMsg(this,Log.VERBOSE, "srceenHeight"+srceenHeight+"---width: "+width+"---height"+height);
					// Both sides are scaled by the same factor from getRoundDecimal(srceenHeight,
					// height, 4), so the aspect ratio is kept.
					if (Constant.IS_ROTATE_LAND) {
						width = (int) (width * UtilTools.getRoundDecimal(srceenHeight, height, 4));
						height = (int) (height * UtilTools.getRoundDecimal(srceenHeight, height, 4));
						com.ixvovo.application.logmanage.LogWD.writeMsg(this,Log.VERBOSE, "width: "+width+"---height"+height);
					}
					float roateX = 0;
					float roateY = 0;
					// Zoom above 1 enlarges the image and applies the pan offsets kept in
					// Constant; otherwise the offsets are reset there too, so an old pan does not
					// carry into the next zoom.
					if (Constant.CAMERA_SCALING > 1.0) {
						width = (int) (width * Constant.CAMERA_SCALING);
						height = (int) (height * Constant.CAMERA_SCALING);
						roateX = Constant.roateX;
						roateY = Constant.roateY;
					} else {
						Constant.roateX = roateX = 0;
						Constant.roateY = roateY = 0;
					}
					// SRC mode with a transparent colour clears the whole canvas, so the previous
					// frame does not show around a smaller image.
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);

					// Ratio of screen width to the scaled image width, compared below with
					// CAMERA_SCALING using a 0.1 margin.
					double roundDecimal = UtilTools.getRoundDecimal(
							srceenWidth, width, 4);
					// Landscape fit: full screen width, height scaled by the same ratio and
					// centred vertically; pan offsets are not applied here.
					if (isLand && !(Constant.CAMERA_SCALING > roundDecimal+0.1)) {
						com.ixvovo.application.logmanage.LogWD.writeMsg(this,Log.VERBOSE, "roundDecimal: " + roundDecimal);
						height = (int) (height * roundDecimal);
						com.ixvovo.application.logmanage.LogWD.writeMsg(this,Log.VERBOSE, "width: "+width+"---height"+height);
						canvas.drawBitmap(bitmap, null, new RectF(0,
								(srceenHeight - height) / 2, srceenWidth,
								(srceenHeight - height) / 2 + height), paint);
					} else {
						if(Constant.IS_ROTATE_LAND){
							com.ixvovo.application.logmanage.LogWD.writeMsg(this,Log.VERBOSE, "roundDecimal: " + roundDecimal);
							com.ixvovo.application.logmanage.LogWD.writeMsg(this,Log.VERBOSE, "srceenWidth: "+srceenWidth+"---srceenHeight"+srceenHeight);
							com.ixvovo.application.logmanage.LogWD.writeMsg(this,Log.VERBOSE, "width: "+width+"---height"+height);
							// When the screen is taller than the image and zoom stays within the
							// margin, the image fills the full screen height and is centred
							// horizontally; otherwise it keeps its scaled size, centred and
							// panned.
							if(srceenHeight>height&&(Constant.CAMERA_SCALING < roundDecimal+0.1||Constant.CAMERA_SCALING<=1)){
								canvas.drawBitmap(
										bitmap,
										null,
										new RectF((srceenWidth - width) / 2
												+ roateX, 0 + roateY,
												(srceenWidth + width) / 2
														+ roateX, srceenHeight
														+ roateY), paint);
								com.ixvovo.application.logmanage.LogWD.writeMsg(this,Log.VERBOSE, "111Constant.CAMERA_SCALING: "+Constant.CAMERA_SCALING+"---roundDecimal: "+roundDecimal);
							}else{
								canvas.drawBitmap(
										bitmap,
										null,
										new RectF((srceenWidth - width) / 2
												+ roateX, (srceenHeight - height)
														/ 2 + roateY, (srceenWidth + width) / 2
												+ roateX, (height - srceenHeight) / 2 + srceenHeight
														+ roateY), paint);
								com.ixvovo.application.logmanage.LogWD.writeMsg(this,Log.VERBOSE, "222Constant.CAMERA_SCALING: "+Constant.CAMERA_SCALING+"---roundDecimal: "+roundDecimal);
							}
							
						}else{
							// Portrait: a narrower image within the zoom margin, or a wider image
							// with no zoom, is stretched to the full width and centred vertically
							// with the pan offsets.
							if ((srceenWidth > width&&Constant.CAMERA_SCALING < roundDecimal+0.1)
									|| (srceenWidth < width
											&& Constant.CAMERA_SCALING <= 1)) {
								com.ixvovo.application.logmanage.LogWD.writeMsg(this,Log.VERBOSE, "roundDecimal: " + roundDecimal);
								height = (int) (height * roundDecimal);
								
								com.ixvovo.application.logmanage.LogWD.writeMsg(this,Log.VERBOSE, "srceenWidth: "+srceenWidth+"---srceenHeight"+srceenHeight);
								com.ixvovo.application.logmanage.LogWD.writeMsg(this,Log.VERBOSE, "width: "+width+"---height"+height);
								// v and v1 repeat the vertical bounds of the rectangle below and
								// are used only for logging.
								float v = (srceenHeight - height) / 2 + roateY;
								float v1 = (srceenHeight + height) / 2 + roateY;
								com.ixvovo.application.logmanage.LogWD.writeMsg(this,Log.VERBOSE, "v: "+v+"---v1"+v1+"---y"+roateY);
								canvas.drawBitmap(
										bitmap,
										null,
										new RectF(0 + roateX, (srceenHeight - height) / 2
												+ roateY, srceenWidth + roateX,
												(srceenHeight + height) / 2 + roateY), paint);
							} else {
								// Centred at its scaled size plus the pan; on a 1080x1920 screen a
								// 2160x1620 image spans x from -540 to 1620 and y from 150 to
								// 1770.
								canvas.drawBitmap(
										bitmap,
										null,
										new RectF((srceenWidth - width) / 2
												+ roateX, (srceenHeight - height)
														/ 2 + roateY, (srceenWidth + width) / 2
												+ roateX, (srceenHeight + height)
														/ 2 + roateY), paint);
							}
						}
						
					}
				} finally {
					// Posts the frame and releases the lock taken by lockCanvas, also when the
					// frame fails.
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}

	}

	/**
	 * While recording, every second frame goes to Video, because the flag alternates 0 and 1.
	 */
	private void sendRecoderData(byte[] data) {
		if (Constant.IS_RECODER_VIDEO) {
			if (Constant.IS_RECODER_DATA == 0) {
				Constant.IS_RECODER_DATA = 1;
				// The frame buffer itself is passed, not a copy.
				Video.getInstance().setRawYuv(data);
			} else {
				Constant.IS_RECODER_DATA = 0;
			}
		}
	}

	/**
	 * @param imgByte
	 * @return <根据自定义的decode方式进行decode>
	 */
	public Bitmap byteToBitmap(byte[] imgByte) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 1 decodes at full resolution.
		options.inSampleSize = 1;
		InputStream input = new ByteArrayInputStream(imgByte);
		// decodeStream gives null for bytes it cannot decode, and that null passes through
		// rotateBitmap unchanged.
		SoftReference<Bitmap> softRef = new SoftReference<>(BitmapFactory.decodeStream(
				input, null, options));
		Bitmap bitmap = softRef.get();
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Constant.CAMERA_ROTATE is used as degrees for Matrix.setRotate; zero skips the extra
		// bitmap.
		if (Constant.CAMERA_ROTATE != 0) {
			return rotateBitmap(bitmap, Constant.CAMERA_ROTATE);
		}
		return bitmap;
	}

	/**
	 * Builds a rotated copy of the whole bitmap; createBitmap can return the source itself, so the
	 * source is recycled only when a new bitmap was made, freeing the frame that is no longer
	 * drawn.
	 */
	private Bitmap rotateBitmap(Bitmap origin, float alph) {
		if (origin == null) {
			return null;
		}
		int width = origin.getWidth();
		int height = origin.getHeight();
		Matrix matrix = new Matrix();
		matrix.setRotate(alph);
		// 围绕原地进行旋转
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
				false);
		if (newBM.equals(origin)) {
			return newBM;
		}
		origin.recycle();
		return newBM;
	}

	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * true must be set before start; false ends the loop after the current frame.
	 */
	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public boolean isLand() {
		return isLand;
	}

	public void setLand(boolean isLand) {
		this.isLand = isLand;
	}

	public void setMedia(Media media) {
		this.media = media;
		// The config request runs on its own thread, so the caller does not wait for the device.
		new Thread() {
			public void run() {
				AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
				UStorageDeviceModule
						.getInstance()
						.gStorageCommandHandle
						.cameraConfigGet(aoaDeviceCameraConfig,
								Constant.CAMERA_MARK);
			};
		}.start();
	}

	/**
	 * <消息数据传递>
	 */
	public void setmHandler(Handler mHandler) {
		// Receives message 5 with a copied frame on the capture key and message 7 on record key
		// press and release.
		this.mHandler = mHandler;
	}

}
