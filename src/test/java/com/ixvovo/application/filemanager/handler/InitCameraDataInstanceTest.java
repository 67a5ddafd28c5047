/*
 * Tests the file manager's shared data instance: its selection bookkeeping, and deletion through
 * the delete dialog. Each test writes files to the camera folder, loads them with initCamerData
 * and groups them by day with selectHeadIdDay before any selection is made. The deletion test
 * presses the dialog's OK button and collects the messages that arrive on a main-looper handler
 * until there are two. It then checks the disk, the file, photo, video and selection lists, and
 * the day map.
 */
package com.ixvovo.application.filemanager.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.icartool.otgcamera.R;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.dialog.DeleteFiledialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static com.ixvovo.application.filemanager.FilesTestData.DAY;
import static com.ixvovo.application.filemanager.FilesTestData.NOON;
import static com.ixvovo.application.filemanager.FilesTestData.folder;
import static com.ixvovo.application.filemanager.FilesTestData.jpeg;
import static com.ixvovo.application.filemanager.FilesTestData.mp4;
import static com.ixvovo.application.filemanager.FilesTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InitCameraDataInstanceTest {
	/**
	 * A singleton, so its lists carry over between tests; folder() in each test clears the
	 * selection left behind.
	 */
	private final InitCameraDataInstance data = InitCameraDataInstance.getInstance();

	@Test
	public void selectAllAfterATapListsEachFileOnceAndUnselectAllEmptiesTheSelection() throws Exception {
		folder();
		jpeg("a.JPG", NOON);
		jpeg("b.JPG", NOON - DAY);
		mp4("c.mp4", NOON - 60000, 2);
		data.initCamerData(null);
		data.selectHeadIdDay();
		FileNode tapped = data.getFileArray().get(0);
		tapped.setmFileIsSelected(true);
		// A tap both flags the node and adds it to the selection; select all then has to skip it,
		// giving 3 entries rather than 4.
		data.addSelectArray(tapped);

		data.setCameraDataIsSelectAll(true);
		assertEquals(3, data.getFileSelectArray().size());
		assertEquals(3, data.getAllSelectedFileNode().size());
		data.setCameraDataIsSelectAll(false);
		assertTrue(data.getFileSelectArray().isEmpty());
		assertTrue(data.getAllSelectedFileNode().isEmpty());
	}

	@Test
	public void deletingAMixRemovesTheDeletedFromDiskAndEveryListAndReportsAFailedOne() throws Exception {
		folder();
		File photo = jpeg("a.JPG", NOON);
		File video = mp4("b.mp4", NOON - 60000, 2);
		File gone = jpeg("c.JPG", NOON - 120000);
		File kept = jpeg("d.JPG", NOON - DAY);
		data.initCamerData(null);
		data.selectHeadIdDay();
		data.setCameraDataIsSelectAll(true);
		// Index 3 is d, the only file a day back in the newest-first order.
		FileNode keptNode = data.getFileArray().get(3);
		keptNode.setmFileIsSelected(false);
		data.removeSelectArray(keptNode);
		FileNode goneNode = data.getFileArray().get(2);
		// Removed from disk behind the lists' back, so deleting c fails.
		gone.delete();

		final List<Integer> messages = new ArrayList<Integer>();
		final List<Object> results = new ArrayList<Object>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
				results.add(msg.obj);
			}
		};
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The dialog receives the selected nodes a, b and c.
		DeleteFiledialog dialog = new DeleteFiledialog(activity, handler, data.getAllSelectedFileNode(), R.style.wdDialog);
		dialog.show();
		dialog.findViewById(R.id.dialog_bottom_button_ok).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return messages.size() == 2;
			}
		});

		// A start message comes first, then a result message whose obj is FALSE because c could
		// not be deleted.
		assertEquals(Arrays.asList(InitCameraDataInstance.INIT_CAMERA_START_DELETE_DATA, InitCameraDataInstance.INIT_CAMERA_DELETE_DATA), messages);
		assertEquals(Boolean.FALSE, results.get(1));
		assertFalse(photo.exists());
		assertFalse(video.exists());
		assertTrue(kept.exists());
		// c's node stays in every list and in the selection because its delete failed; d is kept
		// because it was unselected.
		assertEquals(Arrays.asList(goneNode, keptNode), data.getFileArray());
		assertEquals(Arrays.asList(goneNode, keptNode), data.getFilePhototArray());
		assertTrue(data.getFileVideoArray().isEmpty());
		assertEquals(Arrays.asList(goneNode), data.getFileSelectArray());
		assertEquals(Arrays.asList(goneNode), data.getTimeTagArrays().get(goneNode.getTimtTag()));
	}
}
