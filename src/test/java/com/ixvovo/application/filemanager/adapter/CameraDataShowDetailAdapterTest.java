/*
 * Checks two grid adapters over the camera folder, using real JPEG and MP4 files written to disk
 * and loaded by the file manager's shared data instance. The first test has the data instance sort
 * the files newest first and group them by day. It then lays them out in a fixed-size, two-column
 * sticky-header grid and checks header rows, cell positions and which positions a click reports.
 * The second test calls a plain grid adapter's getView by hand to rebind a cell while a video's
 * duration is being read off the main thread, then idles the main looper so that any late result
 * lands before the check.
 */
package com.ixvovo.application.filemanager.adapter;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixvovo.application.filemanager.FilesTestData.DAY;
import static com.ixvovo.application.filemanager.FilesTestData.NOON;
import static com.ixvovo.application.filemanager.FilesTestData.folder;
import static com.ixvovo.application.filemanager.FilesTestData.jpeg;
import static com.ixvovo.application.filemanager.FilesTestData.mp4;
import static com.ixvovo.application.filemanager.FilesTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraDataShowDetailAdapterTest {

	@Test
	public void daysGetOneHeaderRowEachAndClicksReportFilePositions() throws Exception {
		// Empties the folder and clears any selection left by an earlier test, so the counts below
		// see only these five files.
		folder();
		jpeg("a.JPG", NOON);
		mp4("b.mp4", NOON - 60000, 2);
		jpeg("c.JPG", NOON - 120000);
		// NOON sits midway through a UTC day, so the files one and two minutes earlier stay on a's
		// day, while d and e fall one and three days back.
		jpeg("d.JPG", NOON - DAY);
		jpeg("e.JPG", NOON - 3 * DAY);
		InitCameraDataInstance data = InitCameraDataInstance.getInstance();
		data.initCamerData(null);
		// Head ids number the day groups in order, not the days elapsed: the list a, b, c, d, e
		// yields 0, 0, 0, 1, 2 even though no file falls two days back.
		data.selectHeadIdDay();
		List<FileNode> files = data.getFileArray();
		List<Integer> headIds = new ArrayList<Integer>();
		for (FileNode node : files) {
			headIds.add(node.getHeadId());
		}
		assertEquals("e.JPG", files.get(4).getmFileName());
		assertEquals(Arrays.asList(0, 0, 0, 1, 2), headIds);
		// One entry per day group, matching the three distinct head ids.
		assertEquals(3, data.getTimeTagArrays().size());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StickyGridHeadersGridView grid = new StickyGridHeadersGridView(activity, null);
		grid.setNumColumns(2);
		grid.setAdapter(new CameraDataShowDetailAdapter(activity, files, grid, null, data.getTimeTagArrays(), true));
		activity.setContentView(grid);
		// The height is large enough that every one of the 13 positions gets a laid-out child, so
		// below the child index equals the adapter position.
		grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 400, 3000);

		// Two columns: [day 1] a b | c _ | [day 2] d _ | [day 3] e
		assertEquals(13, grid.getCount());
		// A header fills both columns, so day 1's header takes 0 and 1, then a 2, b 3, c 4 and a
		// filler 5; day 2's header takes 6 and 7, d 8, filler 9; day 3's header takes 10 and 11, e
		// 12. firstFile holds the file index that each header's time tag is taken from.
		int[] headers = {0, 6, 10};
		int[] firstFile = {0, 3, 4};
		for (int i = 0; i < headers.length; i++) {
			View header = grid.getChildAt(headers[i]);
			// A header spans the whole 400-pixel width rather than one column.
			assertEquals(400, header.getWidth());
			String text = ((TextView) ((ViewGroup) header).getChildAt(0)).getText().toString();
			assertTrue(text, text.contains(files.get(firstFile[i]).getTimtTag()));
		}
		// The first header's text ends with its day's file count, three.
		assertTrue(((TextView) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getText().toString().endsWith("(3)"));
		// Identity checks: position 4 is c (file index 2) and position 12 is e (file index 4).
		assertSame(files.get(2), grid.getItemAtPosition(4));
		assertSame(files.get(4), grid.getItemAtPosition(12));
		// Each row starts under the row before, also after a row that a file only half fills.
		assertTrue(grid.getChildAt(2).getTop() >= grid.getChildAt(0).getBottom());
		assertTrue(grid.getChildAt(6).getTop() >= grid.getChildAt(4).getBottom());
		assertTrue(grid.getChildAt(8).getTop() >= grid.getChildAt(6).getBottom());

		final List<Integer> clicked = new ArrayList<Integer>();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked.add(position);
			}
		});
		// Position 8 reports file index 3 (d), the header at 6 reports nothing, and 12 reports
		// file index 4 (e).
		grid.performItemClick(null, 8, 8);
		grid.performItemClick(null, 6, 6);
		grid.performItemClick(null, 12, 12);
		assertEquals(Arrays.asList(3, 4), clicked);
	}

	@Test
	public void aCellRecycledWhileADurationIsReadShowsItsOwnVideosDuration() throws Exception {
		folder();
		File longer = mp4("a.mp4", NOON, 2);
		File shorter = mp4("b.mp4", NOON - 60000, 2);
		// The shadow returns these durations for these paths: 65000 ms for a and 4000 ms for b, so
		// their formatted lengths differ.
		ShadowMediaMetadataRetriever.addMetadata(longer.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
		ShadowMediaMetadataRetriever.addMetadata(shorter.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
		InitCameraDataInstance data = InitCameraDataInstance.getInstance();
		data.initCamerData(null);
		final List<FileNode> files = data.getFileArray();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GridView grid = new GridView(activity);
		CameraDataShowGridAdapter adapter = new CameraDataShowGridAdapter(activity, null, files, false);
		// b's duration is read once; later a cell starts reading a's and is scrolled over to b
		adapter.getView(1, null, grid);
		waitFor(() -> !TextUtils.isEmpty(files.get(1).getTimgLength()));
		// The view first bound to a at position 0 comes back as convertView for position 1, so the
		// same cell is rebound to b while a's read may still be running.
		View cell = adapter.getView(1, adapter.getView(0, null, grid), grid);
		waitFor(() -> !TextUtils.isEmpty(files.get(0).getTimgLength()));
		Thread.sleep(200);
		// The sleep lets the background read finish, and idling runs whatever it posted; a result
		// for a that reached this cell would overwrite b's text.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(files.get(1).getTimgLength(), ((TextView) cell.findViewById(R.id.camera_video_data_time)).getText().toString());
		assertNotEquals(files.get(0).getTimgLength(), files.get(1).getTimgLength());
	}
}
