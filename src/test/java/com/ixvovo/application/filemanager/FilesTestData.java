package com.ixvovo.application.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Files the file manager tests make in the camera folder, and the way a user opens the file manager. */
public class FilesTestData {
	public static final long DAY = 24L * 3600 * 1000;
	public static final long NOON = 1700000000000L / DAY * DAY + DAY / 2;

	/** The camera folder, emptied, and no selection left from another test. */
	public static File folder() {
		File dir = new File(AppPathInfo.getSaveCameraDataPath());
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		dir.mkdirs();
		InitCameraDataInstance.getInstance().getFileSelectArray().clear();
		return dir;
	}

	public static File jpeg(String name, long time) throws Exception {
		File file = new File(AppPathInfo.getSaveCameraDataPath(), name);
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		file.setLastModified(time);
		return file;
	}

	/** An H.264 MP4 as the recorders write it: frames at 5 frames a second. */
	public static File mp4(String name, long time, int frames) throws Exception {
		File file = new File(AppPathInfo.getSaveCameraDataPath(), name);
		SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(file, 5);
		for (int i = 0; i < frames; i++) {
			encoder.encodeNativeFrame(Picture.create(64, 48, ColorSpace.RGB));
		}
		encoder.finish();
		file.setLastModified(time);
		return file;
	}

	/** Runs the main looper until the background threads' messages have made done true. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(done.call());
	}

	/** Opens the file manager through MainFrameHandleInstance, as the files buttons do, and waits for the list. */
	public static ActivityController<FileShowManagerActivity> openFileManager() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		MainFrameHandleInstance.getInstance().showFileShowActivity(home);
		ActivityController<FileShowManagerActivity> controller = Robolectric.buildActivity(FileShowManagerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		final FileShowManagerActivity activity = controller.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((GridView) activity.findViewById(R.id.file_manager_tool_grid)).getAdapter() != null
						|| activity.findViewById(R.id.file_manager_no_data_saved).getVisibility() == View.VISIBLE;
			}
		});
		return controller;
	}

	/** Clicks the cell that shows item, as a tap on it does. */
	public static void click(GridView grid, Object item) {
		for (int position = 0; position < grid.getCount(); position++) {
			if (grid.getItemAtPosition(position) == item) {
				grid.performItemClick(null, position, position);
				return;
			}
		}
		throw new AssertionError("no cell shows " + item);
	}

	/** The files a share intent (or the chooser around it) carries. */
	public static List<String> sharedPaths(Intent intent) {
		if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
			intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		}
		List<String> paths = new ArrayList<String>();
		Object stream = intent.getExtras().get(Intent.EXTRA_STREAM);
		for (Object uri : stream instanceof List ? (List<?>) stream : Collections.singletonList(stream)) {
			paths.add(((Uri) uri).getLastPathSegment());
		}
		return paths;
	}
}
