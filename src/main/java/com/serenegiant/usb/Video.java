/*
 * Single shared recorder that turns camera frames into segmented MP4 files. handleStartRecording
 * opens a muxer, starts an H264EncodeConsumer thread attached to it and creates a UVCCamera. After
 * that, each setRawYuv call converts the frame and passes it to setRawYuv2, which paces frames to
 * a fixed interval before handing them to the encoder. When the running byte total would cross the
 * size limit, reStartRecording closes the segment and opens the next numbered file.
 * handleStopRecording stops the encoder before releasing the muxer.
 */
package com.serenegiant.usb;

import com.serenegiant.usb.encoder.biz.H264EncodeConsumer;
import com.serenegiant.usb.encoder.biz.Mp4MediaMuxer;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

//视频录制时调用类
public class Video {

	private static Video instance;
	private static Lock mLock = new ReentrantLock();

	// 摄像头
	private UVCCamera mUVCCamera;
	// 编码器
	private H264EncodeConsumer mH264Consumer;

	private Mp4MediaMuxer mMuxer;

	// 视频宽度
	private int videoWidth;
	// 视频高度
	private int videoHeight;
	// 视频路径
	private String videoPath;
	// 已写入的视频数据长度
	private long videoLength;
	// 视频计数
	private int fileIndex = 0;
	// 帧间隔(毫秒)
	int frameIntervalMs;
	// 开始时间
	private long begin;
	// 帧计数
	private int frameCount;

	/**
	 * 获取程序内唯一的录制管理对象
	 * 
	 * @return 录制管理对象
	 */
	public static Video getInstance() {
		// Locks only while unset, and checks again inside so two racing callers still create one
		// instance.
		if (instance == null) {
			mLock.lock();

			if (instance == null)
				instance = new Video();
			mLock.unlock();

		}
		return instance;
	}

	private Video() {
	}

	// 启动视频编码及混合线程
	private void startVideoRecord(int width, int height) {
		mH264Consumer = new H264EncodeConsumer(width, height);
		// 返回编码器编码的硬编码H264数据
		mH264Consumer
				.setOnH264EncodeResultListener(new H264EncodeConsumer.OnH264EncodeResultListener() {

					@Override
					public void onEncodeResult(byte[] data, int offset,
							int length, long timestamp) {
					}
				});

		// 启动编码线程
		mH264Consumer.start();

		// The muxer is attached after the thread starts; the muxer must already exist, which
		// handleStartRecording ensures.
		if (mH264Consumer != null) {
			mH264Consumer.setTmpuMuxer(mMuxer);
		}

		mUVCCamera = new UVCCamera();

		frameCount = 0;
		// begin is set non-zero here, so setRawYuv2 paces from the first frame onward.
		begin = System.currentTimeMillis();
		// 70 ms per frame gives about 14.3 frames per second.
		frameIntervalMs = 70;

	}

	// 关闭视频编码及混合线程
	private void stopVideoRecord() {

		if (mH264Consumer != null) {
			// 结束编码线程
			mH264Consumer.exit();
			mH264Consumer.setTmpuMuxer(null);
			try {
				// The field is cleared before join, so setRawYuv, which waits for this stop,
				// skips frames after it.
				Thread consumer = mH264Consumer;
				mH264Consumer = null;
				if (consumer != null) {
					consumer.interrupt();
					consumer.join();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		mUVCCamera = null;

	}

	public void reStartRecording(String path, int videoWidth, int videoHeight) {
		// handleStopRecording resets fileIndex to 0, so the saved value is restored plus one;
		// index 2 makes the next file "path-3".
		int nexttmp = fileIndex;
		handleStopRecording();
		fileIndex = nexttmp + 1;
		handleStartRecording(path, videoWidth, videoHeight);
	}

	public synchronized void handleStartRecording(String path, int videoWidth,
			int videoHeight) {
		// While a muxer exists, further start calls are ignored.
		if (mMuxer == null) {

			if (path == null) {
				throw new NullPointerException("RecordParams can not be null!");
			}
			videoPath = path;
			this.videoWidth = videoWidth;
			this.videoHeight = videoHeight;
			videoLength = 0;

			// The first segment uses the bare path, and later ones use "path-1", "path-2" and so
			// on.
			if (fileIndex == 0) {
				mMuxer = new Mp4MediaMuxer(path, 0, true);
			} else {

				mMuxer = new Mp4MediaMuxer(path + "-" + fileIndex, 0, true);
			}
			// 启动视频编码及混合线程
			startVideoRecord(videoWidth, videoHeight);

		}

	}

	public void setRawYuv2(byte[] yuvDatatmp, int videoWidth, int videoHeight,
			int piclen) {

		// The stored dimensions are used; the width and height parameters are ignored.
		byte[] yuvData = mH264Consumer.nv12ToNV21_public(yuvDatatmp,
				this.videoWidth, this.videoHeight);

		if (yuvData != null) {

			if (begin == 0) {

				begin = System.currentTimeMillis();
				mH264Consumer.setRawYuv2(yuvData, this.videoWidth,
						this.videoHeight, begin * 1000);
				frameCount = 0;
				videoLength += piclen;

			} else {
				long now = System.currentTimeMillis();
				// times counts the whole intervals since begin. For example, 350 ms elapsed with
				// 70 ms intervals gives 5.
				long times = (now - begin) / frameIntervalMs;

				if (times - frameCount < 1) {

					mH264Consumer.setRawYuv2(yuvData, this.videoWidth,
							this.videoHeight, now * 1000);
					frameCount++;
					// piclen is the size of the source picture, not of the converted buffer.
					videoLength += piclen;
				} else {
					// 落后的帧用当前画面补齐
					while (times - frameCount > 1) {

						mH264Consumer.setRawYuv2(yuvData, this.videoWidth,
								this.videoHeight, now * 1000);
						videoLength += piclen;
						frameCount++;

					}

					mH264Consumer.setRawYuv2(yuvData, this.videoWidth,
							this.videoHeight, now * 1000);
					videoLength += piclen;
					frameCount++;

				}

			}
		}

	}

	// 数据处理
	public synchronized void setRawYuv(byte[] picData) {

		// Frames that arrive while not recording are dropped.
		if (mH264Consumer != null) {
			AData adata = new AData();
			int status = mUVCCamera.ChangeData(adata, picData, picData.length,
					videoWidth, videoHeight);
			// A nonzero conversion status drops the frame.
			if (status == 0) {
				// 单个文件约1.2GB时分段重新录制
				if (videoLength + picData.length < 1283457024L) {

					setRawYuv2(adata.data, videoWidth, videoHeight, picData.length);
				} else {
					// The frame that would cross the limit is not encoded. Nested synchronized
					// calls are allowed because Java monitors are reentrant.
					reStartRecording(videoPath, videoWidth, videoHeight);
				}

			}

		}

	}

	public synchronized void handleStopRecording() {
		// The encoder is stopped and detached first, so it writes nothing into a released muxer.
		stopVideoRecord();
		if (mMuxer != null) {

			mMuxer.release();
			mMuxer = null;
		}
		// fileIndex is reset so a fresh start writes to the bare path again.
		fileIndex = 0;
	}

}
