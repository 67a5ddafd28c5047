/*
 * Tests photo preview end to end. The first test builds a folder of three JPEGs and one video and
 * opens a photo from the file manager's timeline grid. It then checks the title, the pager and the
 * thumbnail strip, and shares and deletes a photo. It ends by checking that the file manager reads
 * the folder again. The second test opens the preview in compare mode from a bare activity. It
 * feeds a frame through the main frame's camera handler and checks that closing the preview clears
 * that handler.
 */
package com.ixvovo.application.photopreview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.filemanager.FileShowManagerActivity;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.photopreview.view.ThumbViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewActivityTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void opensTheTappedPhotoSwipesWithTheStripSharesAndDeletes() throws Exception {
		// Timestamps descend from NOON, so the JPEGs are ordered a, b, c from newest to oldest,
		// and the video falls between a and b.
		folder();
		jpeg("a.JPG", NOON);
		mp4("v.mp4", NOON - 30000, 2);
		// The very long name lets the layout check below see whether a long title runs into the
		// top-bar back icon.
		String b = "IMG_20231114_121500_front_left_wheel_arch_before_repair.JPG";
		jpeg(b, NOON - 60000);
		final File c = jpeg("c.JPG", NOON - 120000);
		ActivityController<FileShowManagerActivity> files = openFileManager();
		// The assertions below expect the photo list to hold a, b, c with the video left out.
		// Index 1 is therefore b, and the pager opens at item 1.
		click((GridView) files.get().findViewById(R.id.file_manager_tool_time_line), InitCameraDataInstance.getInstance().getFilePhototArray().get(1));
		// The preview is built from the intent the file manager started, so it receives the same
		// extras a real tap would.
		final PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, shadowOf(files.get()).getNextStartedActivity()).setup().get();
		final TextView title = (TextView) preview.findViewById(R.id.app_topbar_center_text);
		ViewPager pager = (ViewPager) preview.findViewById(R.id.photo_preview_pager);
		final RecyclerView strip = (RecyclerView) preview.findViewById(R.id.photo_preview_thumbs);
		assertEquals(b, title.getText().toString());
		assertEquals(1, pager.getCurrentItem());
		// A long title must start to the right of the left icon rather than overlap it.
		assertTrue(title.getLeft() >= preview.findViewById(R.id.app_topbar_left_image).getRight());

		pager.setCurrentItem(2);
		// The strip follows the pager asynchronously, so the test polls until thumbnail 2 shows
		// its enlarged view.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ThumbViewHolder holder = (ThumbViewHolder) strip.findViewHolderForAdapterPosition(2);
				return holder != null && holder.ivBig.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("c.JPG", title.getText().toString());
		// Only the current thumbnail is enlarged; the one left behind goes back to GONE.
		assertEquals(View.GONE, ((ThumbViewHolder) strip.findViewHolderForAdapterPosition(1)).ivBig.getVisibility());

		preview.findViewById(R.id.photo_preview_share).performClick();
		// Sharing sends only the photo on screen, here c.
		assertEquals(Arrays.asList("c.JPG"), sharedPaths(shadowOf(preview).getNextStartedActivity()));

		preview.findViewById(R.id.photo_preview_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_button_ok).performClick();
		// After c is deleted, the preview falls back to its neighbour b, and the title changes
		// once that happens.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return b.equals(title.getText().toString());
			}
		});
		assertFalse(c.exists());
		// This flag is what tells the file manager its list is out of date.
		assertTrue(InitCameraDataInstance.getInstance().ismIsPhotoViewChange());
		// Back in the file manager the folder is read again.
		InitCameraDataInstance.getInstance().getFileArray().clear();
		// Restarting the file manager activity is what makes it read the folder again, because the
		// list was cleared just above.
		files.pause().stop().restart();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three entries remain, a, v.mp4 and b, because c is gone from disk.
				return InitCameraDataInstance.getInstance().getFileArray().size() == 3;
			}
		});
	}

	@Test
	public void compareShowsTheLiveFramesBesideThePhotoAndGivesThemBackOnClose() throws Exception {
		folder();
		jpeg("a.JPG", NOON);
		// The camera data is initialised with null, with no activity behind it.
		InitCameraDataInstance.getInstance().initCamerData(null);
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.FILENODE_OPEN_POSITION, 0);
		bundle.putBoolean(Constant.PHOTO_VIEW_COMPARE, true);
		// Compare mode and position 0 travel in the bundle, and the preview is then built from the
		// intent this call started.
		MainFrameHandleInstance.getInstance().showPhotoPreviewActivity(home, bundle);
		ActivityController<PhotoPreviewActivity> controller = Robolectric.buildActivity(PhotoPreviewActivity.class, shadowOf(home).getNextStartedActivity()).setup();

		Handler camera = MainFrameHandleInstance.getInstance().getmCameraHandler();
		Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		// Message 120 carries the bitmap as its obj, sent straight to the camera handler the
		// preview registered.
		Message.obtain(camera, 120, frame).sendToTarget();
		// The handler's own looper is idled so the message is handled before the checks.
		shadowOf(camera.getLooper()).idle();
		ImageView live = (ImageView) controller.get().findViewById(R.id.photo_preview_live);
		assertEquals(View.VISIBLE, live.getVisibility());
		// assertSame requires that the live view shows the very bitmap object that was sent.
		assertSame(frame, ((BitmapDrawable) live.getDrawable()).getBitmap());

		controller.pause().stop().destroy();
		// After the preview is destroyed, the camera handler must be null again.
		assertNull(MainFrameHandleInstance.getInstance().getmCameraHandler());
	}
}
