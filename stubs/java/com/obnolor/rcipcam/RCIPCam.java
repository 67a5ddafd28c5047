// Stand-in for the IP-camera SDK (a native library): discovery, Wi-Fi scan and set-up answered by the
// SimulatedCameras switched on in this process; frame scaling in Java; H.264 key frames decoded by
// JCodec, H.265 ones not at all (no served package decodes H.265). Result codes are IPCam.ERROR ordinals.
package com.obnolor.rcipcam;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.scale.ColorUtil;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RCIPCam {
	private static final int NO_ERROR = 0, BAD_STATUS = 1, BAD_AUTH = 2, DEVICE_OFFLINE = 4;
	private static final Map<String, SimulatedCamera> cameras = new ConcurrentHashMap<String, SimulatedCamera>();
	private static volatile DiscoverListener listener;

	public static int Init(int flags) {
		return NO_ERROR;
	}

	public static void Deinit() {
		StopDiscoverCameras();
	}

	public static void StartDiscoverCameras(DiscoverListener l) {
		listener = l;
		for (SimulatedCamera camera : cameras.values())
			l.OnCameraDiscovered(camera.info());
	}

	public static void StopDiscoverCameras() {
		listener = null;
	}

	public static SimulatedCamera camera(String id) {
		return id == null ? null : cameras.get(id);
	}

	static void power(SimulatedCamera camera, boolean on) {
		DiscoverListener l = listener;
		if (on) {
			cameras.put(camera.id, camera);
			if (l != null)
				l.OnCameraDiscovered(camera.info());
		} else if (cameras.remove(camera.id) != null && l != null) {
			l.OnCameraDisappeared(camera.id);
		}
	}

	private static int check(String id, String user, String pwd) {
		if (listener == null)
			return BAD_STATUS;
		SimulatedCamera camera = camera(id);
		if (camera == null)
			return DEVICE_OFFLINE;
		return camera.accepts(user, pwd) ? NO_ERROR : BAD_AUTH;
	}

	public static int DiscoverScanWifi(String id, String user, String pwd) {
		int error = check(id, user, pwd);
		if (error == NO_ERROR || error == BAD_AUTH)
			listener.OnCameraScanWifiResult(id, error, 0, 0, error == NO_ERROR ? camera(id).aps.toString() : null);
		return error == BAD_AUTH ? NO_ERROR : error;
	}

	public static int DiscoverSetWifi(String id, String user, String pwd, String ssid, String psk) {
		int error = check(id, user, pwd);
		if (error == NO_ERROR) {
			camera(id).ssid = ssid;
			camera(id).psk = psk;
		}
		if (error == NO_ERROR || error == BAD_AUTH)
			listener.OnCameraSetWifiResult(id, error, 0, 0);
		return error == BAD_AUTH ? NO_ERROR : error;
	}

	/** Scales the inclusive rectangle (x0,y0)-(x1,y1) of src into dst, nearest pixel. */
	public static boolean ScaleBGRA(int[] src, int x0, int y0, int x1, int y1, int src_w, int src_h,
			int[] dst, int dst_w, int dst_h) {
		if (dst_w <= 0 || dst_h <= 0 || dst.length < dst_w * dst_h || src.length < src_w * src_h
				|| x0 < 0 || y0 < 0 || x1 < x0 || y1 < y0 || x1 >= src_w || y1 >= src_h)
			return false;
		int w = x1 - x0 + 1, h = y1 - y0 + 1;
		for (int y = 0; y < dst_h; y++)
			for (int x = 0; x < dst_w; x++)
				dst[y * dst_w + x] = src[(y0 + y * h / dst_h) * src_w + x0 + x * w / dst_w];
		return true;
	}

	/**
	 * Decodes an H.264 key frame (Annex B, with its SPS and PPS) with JCodec into ARGB of the
	 * resolution's size; null when it does not decode.
	 */
	public static int[] DecodeOneH264Keyframe2ARGB(byte[] data, int len, int resolution) {
		int w = VIDEO_FRAME.get_resolution_width(resolution), h = VIDEO_FRAME.get_resolution_height(resolution);
		Picture yuv;
		try {
			H264Decoder decoder = new H264Decoder();
			Size size = decoder.getCodecMeta(ByteBuffer.wrap(data, 0, len)).getSize();
			byte[][] buffer = Picture.create((size.getWidth() + 15) & ~15, (size.getHeight() + 15) & ~15, ColorSpace.YUV420J).getData();
			yuv = decoder.decodeFrame(ByteBuffer.wrap(data, 0, len), buffer).cropped();
		} catch (RuntimeException e) {
			return null;
		}
		Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
		ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
		byte[] p = rgb.getPlaneData(0);
		int[] argb = new int[rgb.getWidth() * rgb.getHeight()];
		for (int i = 0; i < argb.length; i++)
			argb[i] = 0xFF000000 | (p[3 * i] + 128) << 16 | (p[3 * i + 1] + 128) << 8 | (p[3 * i + 2] + 128);
		int[] scaled = new int[Math.max(0, w * h)];
		return ScaleBGRA(argb, 0, 0, rgb.getWidth() - 1, rgb.getHeight() - 1, rgb.getWidth(), rgb.getHeight(), scaled, w, h) ? scaled : null;
	}

	/** No served package decodes H.265: no snapshot from its key frames. */
	public static int[] DecodeOneH265Keyframe2ARGB(byte[] data, int len, int resolution) {
		return null;
	}

	/**
	 * Camera ids handed out by the web-service stand-in: hex of the id's bytes, each XOR the low
	 * byte of the port. null for anything else.
	 */
	public static String DecryptCameraID(String encrypted, int port) {
		if (encrypted == null || encrypted.isEmpty() || encrypted.length() % 2 != 0)
			return null;
		byte[] id = new byte[encrypted.length() / 2];
		try {
			for (int i = 0; i < id.length; i++)
				id[i] = (byte) (Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16) ^ port);
		} catch (NumberFormatException e) {
			return null;
		}
		return new String(id, java.nio.charset.StandardCharsets.UTF_8);
	}
}
