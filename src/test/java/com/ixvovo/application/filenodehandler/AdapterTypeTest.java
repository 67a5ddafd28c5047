/*
 * Checks how loading the camera folder types each file by its extension, groups the files by day
 * and maps a type to its default icon. The files are created empty, with only their modification
 * times set. The days are counted back from the current time.
 */
package com.ixvovo.application.filenodehandler;

import com.icartool.otgcamera.R;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AdapterTypeTest {

	/**
	 * Creates an empty file in the camera folder, dated time.
	 */
	private static void file(String name, long time) throws Exception {
		File f = new File(AppPathInfo.getSaveCameraDataPath(), name);
		f.createNewFile();
		f.setLastModified(time);
	}

	@Test
	public void savedFilesAreTypedAndGroupedByDay() throws Exception {
		long day = 24L * 3600 * 1000;
		// Midday of the current UTC day, so now - 1000 stays on the same UTC day.
		long now = System.currentTimeMillis() / day * day + day / 2;
		file("Image_1.JPG", now);
		file("Video_2.mp4", now - 1000);
		file("Video_3.AVI", now - 2 * day);
		file("notes.txt", now - 3 * day);
		InitCameraDataInstance data = InitCameraDataInstance.getInstance();
		data.initCamerData(null);
		data.selectHeadIdDay();

		List<FileNode> all = data.getFileArray();
		assertEquals(4, all.size());
		assertEquals(1, data.getFilePhototArray().size());
		// Both the mp4 and the AVI file count as video, the txt file as neither, yet all four are
		// listed.
		assertEquals(2, data.getFileVideoArray().size());
		FileNode photo = all.get(0), video = all.get(1), avi = all.get(2), other = all.get(3);
		assertEquals("Image_1.JPG", photo.getmFileName());
		// Types as read here: 1 photo, 2 video, 0 other.
		assertEquals(1, photo.getmFileType());
		assertEquals(2, video.getmFileType());
		assertEquals(2, avi.getmFileType());
		assertEquals(0, other.getmFileType());
		assertEquals(R.drawable.ic_camera_photo_default, AdapterType.getPicID(photo.getmFileType()));
		assertEquals(R.drawable.ic_camera_take_video, AdapterType.getPicID(video.getmFileType()));
		assertEquals(0, video.getHeadId());
		// The AVI file, two days back, gets id 1 rather than 2 because ids count groups; the video
		// shares the photo's day and gets 0.
		assertEquals(1, avi.getHeadId());
		assertEquals(2, other.getHeadId());

		// nodes are told apart by identity, so a same-path copy removes nothing
		FileNode copy = new FileNode();
		copy.setmFilePath(photo.getmFilePath());
		all.remove(copy);
		assertSame(photo, all.get(0));
	}
}
