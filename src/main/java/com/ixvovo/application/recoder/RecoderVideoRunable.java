package com.ixvovo.application.recoder;

import android.graphics.Bitmap;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The worker of I4seasonRecoderInstanse: encodes the queued frames, one video frame each, into an
 * H.264 MP4 at the given frame rate, then tells the delegate once whether the file was written.
 */
public class RecoderVideoRunable implements Runnable {

    public interface RecoderDelegate {
        void onRecoderAddFrameFinish(boolean isSuccessFul);
    }

    private final LinkedBlockingQueue<Bitmap> mFrames = new LinkedBlockingQueue<>();
    private final String mPath;
    private final int mFrameRate;
    private final RecoderDelegate mDelegate;
    private int mWidth;
    private int mHeight;
    private volatile boolean mIsStop = false;

    RecoderVideoRunable(int width, int height, int frameRate, String path, RecoderDelegate delegate) {
        // H.264 4:2:0 needs even sizes; 0 means the first frame gives the size.
        mWidth = width & ~1;
        mHeight = height & ~1;
        mFrameRate = frameRate;
        mPath = path;
        mDelegate = delegate;
    }

    /**
     * Runs on the caller's (UI) thread: a frame whose size differs from the recording size is
     * scaled to it, the others are queued as they are.
     */
    void addFrame(Bitmap bitmap) {
        if (mIsStop || bitmap.isRecycled()) {
            return;
        }
        if (mWidth <= 0 || mHeight <= 0) {
            mWidth = bitmap.getWidth() & ~1;
            mHeight = bitmap.getHeight() & ~1;
        }
        if (bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight) {
            bitmap = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
        }
        mFrames.offer(bitmap);
    }

    void stop() {
        mIsStop = true;
    }

    @Override
    public void run() {
        int count = 0;
        boolean isSuccessFul = false;
        try {
            SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(new File(mPath), mFrameRate);
            while (!mIsStop || !mFrames.isEmpty()) {
                Bitmap frame = mFrames.poll(50, TimeUnit.MILLISECONDS);
                if (frame != null) {
                    encoder.encodeNativeFrame(toPicture(frame));
                    count++;
                }
            }
            encoder.finish();
            isSuccessFul = count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDelegate.onRecoderAddFrameFinish(isSuccessFul);
    }

    private static Picture toPicture(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        Picture picture = Picture.create(width, height, ColorSpace.RGB);
        byte[] rgb = picture.getPlaneData(0);
        for (int i = 0, j = 0; i < argb.length; i++) {
            rgb[j++] = (byte) (((argb[i] >> 16) & 0xff) - 128);
            rgb[j++] = (byte) (((argb[i] >> 8) & 0xff) - 128);
            rgb[j++] = (byte) ((argb[i] & 0xff) - 128);
        }
        return picture;
    }
}
