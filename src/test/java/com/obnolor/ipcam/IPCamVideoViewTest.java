package com.obnolor.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.icartool.otgcamera.R;
import com.obnolor.rcipcam.VIDEO_FRAME;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IPCamVideoViewTest {
	private static VIDEO_FRAME jpeg_frame(int w, int h, int color) {
		Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		image.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return key_frame(0, out.toByteArray(), w, h);
	}

	private static VIDEO_FRAME key_frame(int codec, byte[] data, int w, int h) {
		VIDEO_FRAME frame = new VIDEO_FRAME();
		frame.codec = codec;
		frame.key = true;
		frame.data = data;
		frame.resolution = w << 16 | h;
		return frame;
	}

	@Test
	public void shows_jpeg_frames_and_takes_snapshots() {
		IPCamVideoView view = new IPCamVideoView(RuntimeEnvironment.getApplication(), null);
		view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 640, 480);
		ImageView status = view.findViewById(R.id.status);

		view.set_state(IPCamVideoView.STATE.BUFFING);
		assertEquals(View.VISIBLE, status.getVisibility());
		view.set_image(jpeg_frame(320, 240, Color.RED));
		view.set_state(IPCamVideoView.STATE.PLAYING);
		assertEquals(View.INVISIBLE, status.getVisibility());
		view.set_zoom(2.0f);

		Bitmap snapshot = view.get_bitmap();
		assertEquals(320, snapshot.getWidth());
		assertEquals(240, snapshot.getHeight());
		int pixel = snapshot.getPixel(160, 120);
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);

		view.set_degree(90);
		view.set_image(jpeg_frame(320, 240, Color.BLUE));
		assertEquals(240, view.get_bitmap().getWidth());
		assertTrue(Color.blue(view.get_bitmap().getPixel(120, 160)) > 200);

		view.set_state(IPCamVideoView.STATE.PAUSING);
		assertEquals(View.VISIBLE, status.getVisibility());
		assertNotNull(status.getDrawable());
	}

	@Test
	public void snapshot_of_an_h264_key_frame() {
		// 200 x 120: red left half, blue right half, encoded by JCodec (height cropped from 128)
		Picture rgb = Picture.create(200, 120, ColorSpace.RGB);
		byte[] p = rgb.getPlaneData(0);
		for (int i = 0; i < 200 * 120; i++) {
			boolean left = i % 200 < 100;
			p[3 * i] = (byte) (left ? 127 : -128);
			p[3 * i + 1] = -128;
			p[3 * i + 2] = (byte) (left ? -128 : 127);
		}
		Picture yuv = Picture.create(200, 120, ColorSpace.YUV420J);
		ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(rgb, yuv);
		ByteBuffer encoded = H264Encoder.createH264Encoder().encodeFrame(yuv, ByteBuffer.allocate(200000)).getData();
		byte[] data = new byte[encoded.remaining()];
		encoded.get(data);

		IPCamVideoView view = new IPCamVideoView(RuntimeEnvironment.getApplication(), null);
		view.set_image(key_frame(2, data, 200, 120));
		Bitmap snapshot = view.get_bitmap();
		assertEquals(200, snapshot.getWidth());
		assertEquals(120, snapshot.getHeight());
		int red = snapshot.getPixel(40, 60), blue = snapshot.getPixel(160, 60);
		assertTrue(Color.red(red) > 200 && Color.green(red) < 60 && Color.blue(red) < 60);
		assertTrue(Color.blue(blue) > 200 && Color.green(blue) < 60 && Color.red(blue) < 60);
	}
}
