package com.ixvovo.application.pdfmake;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.setting.SettingActivity;
import com.ixvovo.application.setting.SettingPages;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Map;

/** Reaches the PDF screens as a user does (Settings, the PDF page, a row) and plays the gallery. */
class PdfScreens {

	/**
	 * AppPathInfo keeps the storage root of the first test in this JVM, FileProvider the roots it
	 * resolved first: this test's storage is made that root again.
	 */
	static void sameStorage() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppPathInfo.app_sdcard));
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	static <T extends Activity> T openFromSettings(int rowId, Class<T> screen) {
		SettingActivity settings = SettingPages.start();
		SettingPages.clickRow(settings, R.id.setting_listview, Strings.getString(R.string.Settings_Label_PDF, settings));
		SettingPages.page(settings).findViewById(rowId).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** The guide overlay shown last. */
	static GuideView guide(Activity a) {
		ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
		return (GuideView) decor.getChildAt(decor.getChildCount() - 1);
	}

	/** A finger's tap where the view is laid out on the screen. */
	static void tap(View v) {
		SettingPages.idle();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		SettingPages.idle();
	}

	/** Taps the chooser, then hands the image back as the gallery does. */
	static void pick(Activity a, View chooser, File image) {
		chooser.performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		SettingPages.idle();
	}

	/** A photo in the camera folder: JPEG, or PNG when the name says so. */
	static File image(String name, int color) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/test/" + name);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	static void clear(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		dir.delete();
	}
}
