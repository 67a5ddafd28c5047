/*
 * Tests the recorder singleton. Each test starts a recording into a temporary MP4, feeds bitmaps
 * and stops it. The test then reads the delegate's reports from a queue and inspects the file with
 * jcodec's demuxer and frame grabber.
 */
package com.ixvovo.application.recoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class I4seasonRecoderInstanseTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final LinkedBlockingQueue<Boolean> results = new LinkedBlockingQueue<>();
    /**
     * Every report the recorder gives its delegate lands in the queue, so a test can poll for it
     * with a timeout and also check that no second one arrives.
     */
    private final RecoderVideoRunable.RecoderDelegate delegate = results::add;

    /** Left half red, right half green. */
    private static Bitmap frame(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The red fill followed by a green right half makes scaling and cropping produce different
        // pixels.
        bitmap.eraseColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        new Canvas(bitmap).drawRect(width / 2f, 0, width, height, paint);
        return bitmap;
    }

    /** Luma of a decoded pixel, 0..255. */
    private static int luma(Picture picture, int x, int y) {
        // jcodec stores plane samples as signed bytes offset by -128. Adding 128 gives the usual
        // 0..255 luma.
        return picture.getPlaneData(0)[y * picture.getPlaneWidth(0) + x] + 128;
    }

    @Test
    public void framesAreScaledToTheFirstSizeAndTheDelegateIsToldOnce() throws Exception {
        File out = new File(tmp.getRoot(), "Video_1.mp4");
        I4seasonRecoderInstanse recoder = I4seasonRecoderInstanse.getInstance();
        // At 10 frames per second each frame lasts 0.1 s, so the three frames below should give a
        // duration of 0.3 s.
        recoder.setFrameRate(10);
        // No frame had arrived when recording started: the first frame gives the size.
        recoder.startRecoder(0, 0, false, false, out.getPath(), delegate);
        recoder.addRecoderFrame(frame(96, 64));
        // Both later frames differ from the first frame's 96×64 size: one is twice as large and
        // one is half.
        recoder.addRecoderFrame(frame(192, 128));
        recoder.addRecoderFrame(frame(48, 32));
        recoder.stopRecoder();
        // The second stop must not produce a second report. The 500 ms poll below checks this.
        recoder.stopRecoder();

        assertEquals(Boolean.TRUE, results.poll(60, TimeUnit.SECONDS));
        assertNull(results.poll(500, TimeUnit.MILLISECONDS));
        DemuxerTrackMeta meta = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(out)).getVideoTrack().getMeta();
        assertEquals(3, meta.getTotalFrames());
        assertEquals(0.3, meta.getTotalDuration(), 0.01);
        // Frame index 1 is the 192×128 input. Cropping it to its top-left 96×64 would leave only
        // red, because its green starts at x=96.
        Picture scaled = FrameGrab.getFrameFromFile(out, 1);
        assertEquals(96, scaled.getWidth());
        assertEquals(64, scaled.getHeight());
        // Scaled, not cropped: the green half is still on the right.
        assertEquals(76, luma(scaled, 20, 32), 15);
        assertEquals(150, luma(scaled, 76, 32), 15);
    }

    @Test
    public void aRecordingWithoutFramesReportsFailure() throws Exception {
        I4seasonRecoderInstanse recoder = I4seasonRecoderInstanse.getInstance();
        recoder.startRecoder(640, 480, false, false, new File(tmp.getRoot(), "Video_2.mp4").getPath(), delegate);
        recoder.stopRecoder();
        // A stop with no frame added reports FALSE instead of TRUE.
        assertEquals(Boolean.FALSE, results.poll(30, TimeUnit.SECONDS));
    }
}
