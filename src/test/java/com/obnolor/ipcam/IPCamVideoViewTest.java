/*
 * Checks how IPCamVideoView turns camera frames into pixels: JPEG and H.264 key frames, raw ARGB
 * arrays and infrared readings, along with its status icon, zoom and rotation. Native graphics
 * mode makes bitmap encoding, decoding and getPixel real, so colours can be sampled. Snapshots
 * come from get_bitmap. Placement on screen is read by swapping the view's private surface holder
 * for one that draws into a plain bitmap. That swap happens after layout and before any image is
 * set.
 */
package com.obnolor.ipcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.icartool.otgcamera.R;
import com.obnolor.rcipcam.IR_FRAME;
import com.obnolor.rcipcam.VIDEO_FRAME;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IPCamVideoViewTest {
	/**
	 * Builds a one-colour JPEG key frame with codec 0. Quality 90 keeps the colour close enough
	 * for the loose thresholds the tests use.
	 */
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
		// Width goes in the high 16 bits and height in the low 16: 320 by 240 packs to 320 × 65536
		// + 240 = 20971760.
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
		// Zoom 2 does not affect the snapshot, which keeps the frame's own 320 by 240 size.
		view.set_zoom(2.0f);

		Bitmap snapshot = view.get_bitmap();
		assertEquals(320, snapshot.getWidth());
		assertEquals(240, snapshot.getHeight());
		int pixel = snapshot.getPixel(160, 120);
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);

		// After a 90 degree turn the 320 by 240 frame comes back 240 wide, so the sample point
		// becomes (120, 160), the centre of the turned image.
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
			// JCodec's RGB planes hold signed bytes equal to the value minus 128, so 127 is full
			// intensity and -128 is none. Columns below 100 get red and the rest get blue.
			p[3 * i] = (byte) (left ? 127 : -128);
			p[3 * i + 1] = -128;
			p[3 * i + 2] = (byte) (left ? -128 : 127);
		}
		Picture yuv = Picture.create(200, 120, ColorSpace.YUV420J);
		ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(rgb, yuv);
		// Encodes the single frame into a 200000-byte buffer and copies out only the bytes
		// written; the view then gets them with codec 2.
		ByteBuffer encoded = H264Encoder.createH264Encoder().encodeFrame(yuv, ByteBuffer.allocate(200000)).getData();
		byte[] data = new byte[encoded.remaining()];
		encoded.get(data);

		IPCamVideoView view = new IPCamVideoView(RuntimeEnvironment.getApplication(), null);
		view.set_image(key_frame(2, data, 200, 120));
		Bitmap snapshot = view.get_bitmap();
		assertEquals(200, snapshot.getWidth());
		assertEquals(120, snapshot.getHeight());
		// Both samples sit on row 60, in the middle of each half: x 40 lies in the red columns and
		// x 160 in the blue ones.
		int red = snapshot.getPixel(40, 60), blue = snapshot.getPixel(160, 60);
		assertTrue(Color.red(red) > 200 && Color.green(red) < 60 && Color.blue(red) < 60);
		assertTrue(Color.blue(blue) > 200 && Color.green(blue) < 60 && Color.red(blue) < 60);
	}

	private static IPCamVideoView laid_out(IPCamVideoView view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 640, 480);
		return view;
	}

	/** Robolectric's surface has no canvas: here the software surface draws on a bitmap. */
	private static Bitmap surface(IPCamVideoView view) throws Exception {
		Bitmap pixels = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		// Replaces the view's private holder by reflection, so every lockCanvas the view makes
		// returns a canvas on the 640 by 480 bitmap handed back here.
		Field holder = IPCamVideoView.class.getDeclaredField("m_surface_holder");
		holder.setAccessible(true);
		holder.set(view, new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(pixels);
			}
		});
		return pixels;
	}

	private static int[] argb(int w, int h, int color) {
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, color);
		return pixels;
	}

	@Test
	public void places_argb_images_by_their_shown_size() throws Exception {
		IPCamVideoView view = laid_out(new IPCamVideoView(RuntimeEnvironment.getApplication(), null));
		Bitmap shown = surface(view);
		// BackgroudColor is the colour every uncovered part of the surface must show.
		int background = view.BackgroudColor;

		// a wide image fills the width, centred: bands above and below; after clear() at zoom 1 again
		view.set_image(argb(320, 120, Color.RED), 320, 120);
		view.set_zoom(2.0f);
		view.clear();
		view.set_image(argb(320, 120, Color.RED), 320, 120);
		// A 320 by 120 image scaled to the 640 width becomes 640 by 240, centred on rows 120 to
		// 360. Row 60 is therefore in the top band and row 240 inside the image.
		assertEquals(background, shown.getPixel(320, 60));
		assertEquals(Color.RED, shown.getPixel(320, 240));

		// turned 90 degrees it stands upright: bands left and right
		view.set_degree(90);
		view.set_image(argb(200, 100, Color.BLUE), 200, 100);
		// Turned, the 200 by 100 image shows as 100 by 200. Fitting the 480 height scales it by
		// 2.4 to 240 by 480, centred on x 200 to 440, so x 100 is band and x 320 is image.
		assertEquals(background, shown.getPixel(100, 240));
		assertEquals(Color.BLUE, shown.getPixel(320, 240));
	}

	@Test
	public void rotated_cycle_frame_before_layout_waits_for_a_size() {
		IPCamVideoView view = new IPCamVideoView(RuntimeEnvironment.getApplication(), null);
		view.set_type(IPCamVideoView.TYPE_ROTATED_CYCLE);
		VIDEO_FRAME frame = jpeg_frame(320, 240, Color.RED);
		frame.accel_z = 1;
		// This first set_image comes before layout, when the view has no size yet. The same frame
		// is set again after layout, and only that snapshot is checked.
		view.set_image(frame);
		laid_out(view).set_image(frame);
		Bitmap circle = view.get_bitmap();
		assertEquals(circle.getWidth(), circle.getHeight());
	}

	@Test
	public void ir_frame_cooler_than_the_ambient_band_shows_cold() {
		IPCamVideoView view = laid_out(new IPCamVideoView(RuntimeEnvironment.getApplication(), null));
		IR_FRAME irf = new IR_FRAME();
		irf.width = 4;
		irf.height = 3;
		// Twelve readings, one for each cell of the 4 by 3 grid, ranging from 20 to 25.
		irf.to = new float[] { 20, 21, 22, 23, 24, 25, 20, 21, 22, 23, 24, 25 };
		irf.ta = 25; // mode 3 shows ta+8 = 33 and above, and every reading lies below it
		view.set_ir_disp_mode(3);
		view.set_ir_frame(irf);
		Bitmap image = view.get_bitmap();
		assertEquals(Color.BLUE, image.getPixel(image.getWidth() / 2, image.getHeight() / 2));
	}
}
