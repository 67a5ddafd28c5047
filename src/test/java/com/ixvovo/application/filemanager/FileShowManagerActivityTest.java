/*
 * Drives FileShowManagerActivity over photos and a video made by FilesTestData. The first test
 * covers the timeline and grid views and the view kept across reopening. It also covers selection
 * counts in the title, sharing offered for photos only, and deletion from disk. The second checks
 * where timeline cells sit while thumbnails load and after a scroll. waitFor and waitForTitle poll
 * because these results appear later, not at once.
 */
package com.ixvovo.application.filemanager;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.dialog.DeleteFiledialog;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.ixvovo.application.filemanager.FilesTestData.DAY;
import static com.ixvovo.application.filemanager.FilesTestData.NOON;
import static com.ixvovo.application.filemanager.FilesTestData.click;
import static com.ixvovo.application.filemanager.FilesTestData.folder;
import static com.ixvovo.application.filemanager.FilesTestData.jpeg;
import static com.ixvovo.application.filemanager.FilesTestData.mp4;
import static com.ixvovo.application.filemanager.FilesTestData.openFileManager;
import static com.ixvovo.application.filemanager.FilesTestData.sharedPaths;
import static com.ixvovo.application.filemanager.FilesTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileShowManagerActivityTest {

	@Test
	public void listsByDayOrAsGridKeepsTheModeSelectsSharesAndDeletes() throws Exception {
		folder();
		final File a = jpeg("a.JPG", NOON);
		final File b = jpeg("b.JPG", NOON - DAY);
		// c is one minute before a, so both fall on day 1, while b lies one day earlier.
		final File c = mp4("c.mp4", NOON - 60000, 2);
		ActivityController<FileShowManagerActivity> first = openFileManager();
		FileShowManagerActivity activity = first.get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.file_manager_tool_time_line).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.file_manager_tool_grid).getVisibility());
		// Timeline, 4 columns: [day 1] _ _ _ | a c _ _ | [day 2] _ _ _ | b
		assertEquals(13, ((GridView) activity.findViewById(R.id.file_manager_tool_time_line)).getCount());

		activity.findViewById(R.id.file_manager_tool_change_show).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.file_manager_tool_grid).getVisibility());
		// The first activity is destroyed before a new one opens, so the grid mode must come from
		// state kept beyond that activity.
		first.pause().stop().destroy();
		final FileShowManagerActivity again = openFileManager().get();
		GridView grid = (GridView) again.findViewById(R.id.file_manager_tool_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.file_manager_tool_time_line).getVisibility());
		// The grid has no day headers or padding, so its count is just the 3 files.
		assertEquals(3, grid.getCount());

		List<FileNode> files = InitCameraDataInstance.getInstance().getFileArray();
		final TextView selectAll = (TextView) again.findViewById(R.id.app_topbar_left_text);
		final View delete = again.findViewById(R.id.file_bottom_delete);
		View share = again.findViewById(R.id.file_bottom_share);
		// The clicks below are checked only through the centre title, which formats
		// File_Show_Manager_Title_Select with the selected count.
		again.findViewById(R.id.app_topbar_right_image).performClick();
		click(grid, files.get(0));
		waitForTitle(again, 1);
		// Select all goes from 1 to 3; a second press clears to 0, which disables delete.
		selectAll.performClick();
		waitForTitle(again, 3);
		selectAll.performClick();
		waitForTitle(again, 0);
		assertFalse(delete.isEnabled());

		// Two photos can be shared; a photo with a video can only be deleted.
		click(grid, files.get(0));
		// Indexes 0 and 2 are the photos a and b, as the shared names prove; index 1, added next,
		// is the video c.
		click(grid, files.get(2));
		waitForTitle(again, 2);
		assertTrue(share.isEnabled());
		share.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(again).peekNextStartedActivity() != null;
			}
		});
		Intent sent = shadowOf(again).getNextStartedActivity();
		assertEquals(Arrays.asList("a.JPG", "b.JPG"), sharedPaths(sent));
		click(grid, files.get(1));
		waitForTitle(again, 3);
		assertFalse(share.isEnabled());
		assertTrue(delete.isEnabled());

		// Delete opens a DeleteFiledialog that must be confirmed with OK; the empty-folder view
		// becoming visible marks the end of deletion.
		delete.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof DeleteFiledialog;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_bottom_button_ok).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.findViewById(R.id.file_manager_no_data_saved).getVisibility() == View.VISIBLE;
			}
		});
		assertFalse(a.exists() || b.exists() || c.exists());
		assertEquals(0, grid.getCount());
	}

	@Test
	public void eachDaysHeaderLiesBelowThePreviousDaysCellsWhileThumbnailsLoad() throws Exception {
		folder();
		for (int i = 0; i < 12; i++) {
			// Integer division gives day offsets 0 for files 0 to 4 and 1 for files 5 and 6. Files
			// 7 to 11 get offsets 2 to 6, one file each, so there are seven day groups of
			// different sizes.
			jpeg(i + ".JPG", NOON - i * i / 20 * DAY);
		}
		GridView timeline = (GridView) openFileManager().get().findViewById(R.id.file_manager_tool_time_line);
		shadowOf(Looper.getMainLooper()).idle();
		// 4 columns: [day 1] _ _ _ | 0 1 2 3 | 4 _ _ _ | [day 2] _ _ _ | 5 6 _ _ | [day 3] ...
		// laid out while the thumbnails load, then scrolled so that rows reuse recycled cells
		for (int dy = 0; dy <= 300; dy += 300) {
			// dy is 0 and then 300, so the same checks run before and after one scroll.
			timeline.scrollListBy(dy);
			// MIN_VALUE lets a header row at the top of the visible area pass, since no file cell
			// lies above it yet.
			int cellsBottom = Integer.MIN_VALUE;
			for (int i = 0; i < timeline.getChildCount(); i++) {
				View cell = timeline.getChildAt(i);
				int position = timeline.getFirstVisiblePosition() + i;
				// A non-null item is a file cell and must have height. A null item at a position
				// divisible by 4 starts a day-header row, which must not begin above the last file
				// cell seen; other null items are padding and are not checked.
				if (timeline.getItemAtPosition(position) != null) {
					assertTrue(cell.getHeight() > 0);
					cellsBottom = cell.getBottom();
				} else if (position % 4 == 0) {
					assertTrue(cell.getTop() >= cellsBottom);
				}
			}
		}
	}

	private static void waitForTitle(final FileShowManagerActivity activity, int selected) throws Exception {
		// The expected title is built from the same string resource, so the check holds in any
		// language.
		final String title = String.format(activity.getString(R.string.File_Show_Manager_Title_Select), selected);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return title.equals(((TextView) activity.findViewById(R.id.app_topbar_center_text)).getText().toString());
			}
		});
	}
}
