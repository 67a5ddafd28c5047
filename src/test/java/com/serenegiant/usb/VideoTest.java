/*
 * Starts and stops a recording ten times on the test thread while another thread hands the same
 * JPEG frame to the Video singleton every 5 ms. The test fails if the frame thread threw anything.
 */
package com.serenegiant.usb;

import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/** L9: the USB camera's recorder, fed JPEG frames on the camera thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordingsStopWhileFramesKeepComing() throws Exception {
        // Under native graphics mode the real encoder compresses this gray 640x480 picture, the
        // same size that each recording is given.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        final byte[] frame = jpeg.toByteArray();
        final Video video = Video.getInstance();
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        // An exception on this thread would not fail the test by itself, so any throwable is kept
        // for the assertion at the end.
        Thread camera = new Thread(() -> {
            try {
                while (true) {
                    video.setRawYuv(frame);
                    Thread.sleep(5);
                }
            } catch (InterruptedException end) {
                // the test is over
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        camera.start();
        // Stops early once the frame thread has failed; each recording gets about 100 ms of
        // incoming frames.
        for (int i = 0; i < 10 && failure.get() == null; i++) {
            video.handleStartRecording(new File(folder.getRoot(), "Video_" + i).getPath(), 640, 480);
            Thread.sleep(100);
            video.handleStopRecording();
        }
        camera.interrupt();
        // The interrupt ends the thread's sleep and its loop; joining ensures it has stopped
        // before the failure is read.
        camera.join();
        assertNull(failure.get());
    }
}
