/*
 * Static helpers shared across the app: toasts forced onto the main thread, time and file-name
 * strings, size and ratio formatting, MD5 and AES output as lowercase hex, Uri-to-path lookup,
 * Wi-Fi queries, camera SDK start-up, and photo and video saving. recordActivities must run before
 * the foreground and top-activity checks, because those read the list, top reference and counter
 * that its lifecycle callback updates. The saving helpers write under AppPathInfo's camera folder
 * and then hand each file to the media scanner.
 */
package com.ixvovo.application.i4seasonUtil;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaActionSound;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.ixvovo.application.i4seasonUtil.media.OperateLocalMedia;
import com.ixvovo.application.logmanage.LogWD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Title: UtilTools
 * Description: 应用通用工具
 */
public class UtilTools {
	// 应用内存活的 Activity（recordActivities 注册后记录）
	private static final List<Activity> activities = new CopyOnWriteArrayList<Activity>();
	/**
	 * Holds the last resumed Activity. It is cleared only when that Activity is destroyed, not
	 * when it pauses.
	 */
	private static Activity topActivity;
	/**
	 * Counts started minus stopped activities, so it is above zero while any activity of the app
	 * is visible.
	 */
	private static int startedCount;

	public static void showToast(final Context context, final String text) {
		// Off the main thread, the call re-posts itself to the main looper and returns, so
		// Toast.makeText only runs on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showToast(context, text);
				}
			});
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	// 含 ':' 的毫秒时间，调用者替换 ':' 后作文件名
	public static String getMsecTimeFromLong(long time) {
		return new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss:SSS", Locale.US).format(new Date(time));
	}

	public static String getTimeFromLong(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	// 按日期分组的标签 yyyy-MM-dd
	public static String getTimeTag(String timeText) {
		// Texts from getTimeFromLong begin with the 10-character date, so this keeps yyyy-MM-dd.
		// Shorter text is returned unchanged.
		return timeText.length() > 10 ? timeText.substring(0, 10) : timeText;
	}

	public static boolean createFolderInSdcard(String dir) {
		File file = new File(dir);
		// Returns true if the directory already exists or was created. Returns false if a plain
		// file occupies the path or mkdirs fails.
		return file.isDirectory() || file.mkdirs();
	}

	public static boolean createFileInfSdcard(String path) {
		File file = new File(path);
		try {
			// The mkdirs result is ignored. A path with no parent makes getParentFile return null,
			// which lands in the catch and gives false.
			file.getParentFile().mkdirs();
			return file.exists() || file.createNewFile();
		} catch (Exception e) {
			LogWD.writeMsg(e);
			return false;
		}
	}

	public static String getFileTypeFromName(String name) {
		int dot = name.lastIndexOf('.');
		// Returns the extension after the last dot: a.b.jpg gives jpg, and a name with no dot
		// gives an empty string.
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static String getPrefixFromName(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	public static String FormetFileSize(String size) {
		// size must be a decimal byte count; any other text throws NumberFormatException.
		long bytes = Long.parseLong(size);
		String[] units = {"B", "KB", "MB", "GB"};
		double value = bytes;
		int i = 0;
		// Divides by 1024 until the value is below 1024 or the unit is GB. So 1536 gives 1.50KB,
		// and 500 gives 500B with no decimals.
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		return i == 0 ? bytes + "B" : String.format(Locale.US, "%.2f%s", value, units[i]);
	}

	// PDF 文字以 GBK 可表示的字符为准
	public static String encoderGbk(String text) {
		try {
			return new String(text.getBytes("GBK"), "GBK");
		} catch (Exception e) {
			return text;
		}
	}

	public static double getRoundDecimal(int a, int b, int scale) {
		if (b == 0) {
			return 0;
		}
		// Rounds half up to scale digits: a=1, b=3, scale=2 gives 0.33, and a=2, b=3 gives 0.67.
		return new BigDecimal(a).divide(new BigDecimal(b), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static int dp2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
		// 27.5 + 0.5, truncated to 28 px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String cachePathMD5ValueForKey(String key) {
		try {
			// Returns 32 lowercase hex characters of the MD5 of the UTF-8 key. If MD5 is
			// unavailable, the decimal hashCode is used instead.
			return bytes2hex02(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")));
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}

	// AES/CBC/NoPadding，key/iv 取 ASCII 字节，结果为小写十六进制；失败返回 ""
	public static String encrypt(String key, String data, String iv) {
		try {
			// With NoPadding, data must be a whole number of 16-byte blocks, the key must be 16,
			// 24 or 32 ASCII bytes and the iv must be 16 bytes. Anything else throws inside and
			// yields an empty string.
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("US-ASCII"), "AES"),
					new IvParameterSpec(iv.getBytes("US-ASCII")));
			return bytes2hex02(cipher.doFinal(data.getBytes("US-ASCII")));
		} catch (Exception e) {
			LogWD.writeMsg(e);
			return "";
		}
	}

	public static String bytes2hex02(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff turns a negative byte such as -1 into 255, printed as ff, so each
			// byte gives exactly two characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String getPath2Uri(Uri uri, Context context) throws Exception {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String selection = null;
		String[] args = null;
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// Document ids have the form type:rest. A primary id is a path relative to external
			// storage; any other id is looked up by _id in the external images table.
			String[] id = DocumentsContract.getDocumentId(uri).split(":");
			if ("primary".equalsIgnoreCase(id[0])) {
				return Environment.getExternalStorageDirectory() + "/" + id[1];
			}
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			selection = "_id=?";
			args = new String[]{id[1]};
		}
		// Reads the DATA column of the first row. An empty result makes getString throw, and that
		// reaches the caller through the throws clause.
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
		try {
			cursor.moveToFirst();
			return cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	public static void playTakePhotoAudio(Context context) {
		try {
			new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
		} catch (Exception e) {
			LogWD.writeMsg(e);
		}
	}

	// (重新)初始化 WiFi 相机 SDK
	public static void initI4seasonDevice(Context context) {
		// The port is stored as text and parsed here; the SDK return code is only logged.
		int ret = UStorageDeviceCommandAPI.getInstance().initWifiCamera(Constant.WIFI_CAMERA_IP, Integer.parseInt(Constant.WIFI_CAMERA_PORT));
		LogWD.writeMsg(context, 16, "initWifiCamera: " + ret);
	}

	// 在 WDApplication 中注册，记录应用的 Activity
	public static void recordActivities(Application application) {
		activities.clear();
		topActivity = null;
		startedCount = 0;
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle bundle) {
				activities.add(activity);
			}

			public void onActivityStarted(Activity activity) {
				// Incremented on start and decremented on stop, so it falls back to 0 once every
				// activity is stopped.
				startedCount++;
			}

			public void onActivityResumed(Activity activity) {
				topActivity = activity;
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
				startedCount--;
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
			}

			public void onActivityDestroyed(Activity activity) {
				// Destroyed activities leave the list. The top reference is cleared only if it
				// points to the activity being destroyed.
				activities.remove(activity);
				if (topActivity == activity) {
					topActivity = null;
				}
			}
		});
	}

	// 应用任务中是否有该类的 Activity
	public static boolean isAppOnForeground(Context context, Class<?> cls) {
		for (Activity activity : activities) {
			// Matches the exact class, not subclasses, and skips activities that are already
			// finishing.
			if (activity.getClass() == cls && !activity.isFinishing()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isActivityTop(Class<?> cls, Context context) {
		Activity top = topActivity;
		return top != null && top.getClass() == cls;
	}

	public static boolean isAppForeground(Context context) {
		return startedCount > 0;
	}

	// 当前 WiFi 的 SSID（去掉引号），未知时为 ""
	public static String acceptCurrentWifiId(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String ssid = wifiManager.getConnectionInfo() == null ? null : wifiManager.getConnectionInfo().getSSID();
		if (ssid == null || "<unknown ssid>".equals(ssid)) {
			return "";
		}
		// Known SSIDs arrive wrapped in double quotes, and every quote is removed here.
		return ssid.replace("\"", "");
	}

	public static String getWifiRouteIPAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		// gateway is an int IPv4 address, which formatIpAddress turns into dotted form; this is
		// the Wi-Fi router's address.
		return dhcpInfo == null ? "" : Formatter.formatIpAddress(dhcpInfo.gateway);
	}

	private static File randomFile() {
		return new File(AppPathInfo.app_sdcard + AppPathInfo.hide_folder, "random");
	}

	// SD 卡上保存的安装标识，没有时为 ""
	public static String getRondomString2SdCard() {
		try {
			Scanner scanner = new Scanner(randomFile(), "UTF-8");
			// Only the first line counts, trimmed. A missing or unreadable file gives an empty
			// string.
			String random = scanner.hasNextLine() ? scanner.nextLine().trim() : "";
			scanner.close();
			return random;
		} catch (Exception e) {
			return "";
		}
	}

	public static void writeRondomFile(String random) {
		try {
			File file = randomFile();
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(random.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			LogWD.writeMsg(e);
		}
	}

	public static String getRandomStraing() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	// 照片以 Image_<时间>.JPG 保存到相机数据目录
	public static boolean isSavePhotoSuccful(Bitmap bitmap, Context context) {
		String dir = AppPathInfo.getSaveCameraDataPath();
		createFolderInSdcard(dir);
		// Colons become underscores, so the file name reads like Image_yyyy-MM-dd_HH_mm_ss_SSS
		// followed by the suffix.
		String time = getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
		String savePath = dir + File.separator + "Image_" + time + Constant.SAVE_PHOTO_SUFFIX;
		boolean isSuccful = FileUtil.bytesToImageBitmap(bitmap, savePath);
		// Only a successful write is handed to the media scanner and remembered under
		// LAST_SAVE_PATH.
		if (isSuccful) {
			OperateLocalMedia.getInstance().updateMediaSqlite(context, savePath);
			new SpUtils(context).putString(Constant.LAST_SAVE_PATH, savePath);
		}
		return isSuccful;
	}

	// 应用私有目录的视频复制到相机数据目录
	public static void copyPrivateToPictures(Context context, String path, String name) {
		String dir = AppPathInfo.getSaveCameraDataPath();
		createFolderInSdcard(dir);
		String target = dir + File.separator + name;
		try {
			InputStream in = new FileInputStream(path);
			OutputStream out = new FileOutputStream(target);
			byte[] buf = new byte[64 * 1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			Constant.RECODER_VIDEO_PATH = target;
			OperateLocalMedia.getInstance().updateMediaSqlite(context, target);
		} catch (Exception e) {
			LogWD.writeMsg(e);
		}
	}

	// 闪烁，clearAnimation 结束
	public static void startFlick(View view) {
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(500);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);
	}
}
