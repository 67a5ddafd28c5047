/*
 * Stands in for the UVC camera library's H.264 encoder thread (com.serenegiant.usb.encoder.biz.H264EncodeConsumer),
 * backed by jcodec's pure-Java H264Encoder: NV21 frames in, H.264 frames out to the listener and the muxer.
 * The encoder is slower than real time, so a frame that arrives while one is encoding replaces the waiting one.
 */
package com.serenegiant.usb.encoder.biz;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;

public class H264EncodeConsumer extends Thread {
    public interface OnH264EncodeResultListener {
        void onEncodeResult(byte[] data, int offset, int length, long timestamp);
    }

    private final int width, height;
    private volatile boolean running = true;
    private volatile Mp4MediaMuxer muxer;
    private volatile OnH264EncodeResultListener listener;
    private byte[] waiting;
    private long waitingPts;

    public H264EncodeConsumer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setOnH264EncodeResultListener(OnH264EncodeResultListener listener) {
        this.listener = listener;
    }

    public void setTmpuMuxer(Mp4MediaMuxer muxer) {
        this.muxer = muxer;
    }

    /** Ends the thread once the waiting frame (if any) is encoded. */
    public synchronized void exit() {
        running = false;
        notifyAll();
    }

    public byte[] nv12ToNV21_public(byte[] nv12, int width, int height) {
        if (nv12 == null || nv12.length < width * height * 3 / 2)
            return null;
        byte[] nv21 = nv12.clone();
        for (int i = width * height; i + 1 < width * height * 3 / 2; i += 2) {
            nv21[i] = nv12[i + 1];
            nv21[i + 1] = nv12[i];
        }
        return nv21;
    }

    public synchronized void setRawYuv2(byte[] nv21, int width, int height, long ptsUs) {
        if (nv21 == null || width != this.width || height != this.height)
            return;
        waiting = nv21;
        waitingPts = ptsUs;
        notifyAll();
    }

    @Override
    public void run() {
        // Frames are encoded in software by jcodec on this thread, while the library's consumer
        // hands them to Android's MediaCodec H.264 encoder.
        H264Encoder encoder = H264Encoder.createH264Encoder();
        Picture pic = Picture.create(width, height, ColorSpace.YUV420J);
        ByteBuffer buf = ByteBuffer.allocate(encoder.estimateBufferSize(pic));
        while (true) {
            byte[] frame;
            long pts;
            synchronized (this) {
                while (running && waiting == null) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        running = false;
                    }
                }
                if (waiting == null)
                    return;
                frame = waiting;
                pts = waitingPts;
                waiting = null;
            }
            toPicture(frame, pic);
            buf.clear();
            VideoEncoder.EncodedFrame out = encoder.encodeFrame(pic, buf);
            ByteBuffer data = out.getData();
            byte[] bytes = new byte[data.remaining()];
            data.duplicate().get(bytes);
            OnH264EncodeResultListener l = listener;
            if (l != null)
                l.onEncodeResult(bytes, 0, bytes.length, pts);
            Mp4MediaMuxer m = muxer;
            if (m != null) {
                try {
                    m.pumpStream(ByteBuffer.wrap(bytes.clone()), pts, out.isKeyFrame(), width, height);
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** NV21 (Y plane, then V/U pairs) into jcodec's signed YUV 4:2:0 planes. */
    private void toPicture(byte[] nv21, Picture pic) {
        byte[] y = pic.getPlaneData(0), u = pic.getPlaneData(1), v = pic.getPlaneData(2);
        for (int i = 0; i < width * height; i++)
            y[i] = (byte) ((nv21[i] & 0xff) - 128);
        int cw = pic.getPlaneWidth(1);
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                int src = width * height + row * width + col * 2;
                v[row * cw + col] = (byte) ((nv21[src] & 0xff) - 128);
                u[row * cw + col] = (byte) ((nv21[src + 1] & 0xff) - 128);
            }
        }
    }
}
