package com.ixvovo.application.setting;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.setting.view.CenterView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Drives the settings screen as a user does: the shown page, its rows, back; waits for workers. */
public class SettingPages {

	public static SettingActivity start() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	public static CenterView page(Activity a) {
		return (CenterView) ((ViewGroup) a.findViewById(R.id.show_content_view)).getChildAt(0);
	}

	public static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.app_topbar_center_text)).getText().toString();
	}

	/** Taps the row of the shown page's list that shows the text. */
	public static void clickRow(Activity a, int listId, String text) {
		ListView list = (ListView) page(a).findViewById(listId);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			ArrayList<View> found = new ArrayList<>();
			row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				list.performItemClick(row, i, i);
				idle();
				return;
			}
		}
		fail("no row " + text);
	}

	public static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds (the pages do their device and file work on threads). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
	}
}
