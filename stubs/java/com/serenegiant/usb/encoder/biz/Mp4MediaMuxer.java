/*
 * Stands in for the UVC camera library's MP4 muxer (com.serenegiant.usb.encoder.biz.Mp4MediaMuxer), backed by
 * jcodec's MP4Muxer: H.264 frames from H264EncodeConsumer go into <path>.mp4 (".mp4" is appended, as the
 * library does). Video only (voiceClose); no splitting by duration.
 */
package com.serenegiant.usb.encoder.biz;

import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class Mp4MediaMuxer {
    private final String filePath;
    private SeekableByteChannel channel;
    private MP4Muxer muxer;
    private MuxerTrack track;
    private ByteBuffer pending;
    private long pendingPts;
    private boolean pendingKey;
    private int frameNo;
    private long firstPts = -1;

    public Mp4MediaMuxer(String path, long durationMillis, boolean voiceClose) {
        filePath = path + ".mp4";
        try {
            new File(filePath).getAbsoluteFile().getParentFile().mkdirs();
            channel = NIOUtils.writableChannel(new File(filePath));
            muxer = MP4Muxer.createMP4MuxerToChannel(channel);
        } catch (IOException e) {
            e.printStackTrace();
            muxer = null;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    /** One encoded H.264 (Annex B) frame; each frame lasts until the next one's timestamp. */
    public synchronized void pumpStream(ByteBuffer frame, long ptsUs, boolean keyFrame, int width, int height) throws IOException {
        if (muxer == null)
            return;
        if (track == null)
            track = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(
                    new org.jcodec.common.model.Size(width, height), ColorSpace.YUV420J));
        if (firstPts < 0)
            firstPts = ptsUs;
        if (pending != null)
            writePending(Math.max(1, ptsUs - firstPts - pendingPts));
        pending = frame;
        pendingPts = ptsUs - firstPts;
        pendingKey = keyFrame;
    }

    private void writePending(long durationUs) throws IOException {
        track.addFrame(Packet.createPacket(pending, pendingPts, 1000000, durationUs, frameNo++,
                pendingKey ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
        pending = null;
    }

    public synchronized void release() {
        if (muxer == null)
            return;
        try {
            // The last frame has no next timestamp to end it, so it gets a fixed 70000 µs (70 ms).
            // The library's muxer writes through Android's MediaMuxer, which takes presentation
            // times and no frame durations.
            if (pending != null)
                writePending(70000);
            if (track != null)
                muxer.finish();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            NIOUtils.closeQuietly(channel);
            muxer = null;
        }
    }
}
