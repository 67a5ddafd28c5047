/*
 * Drives a recorded MP4 from the file manager's time-line grid into VideoPlayerActivity under
 * Robolectric, then checks the player's labels, progress and controls. The MP4 header's duration
 * is registered with ShadowMediaPlayer before any activity opens. The tapped item's intent then
 * starts the player, and advancing the main looper's clock is what moves playback forward. Pause,
 * seek and resume all act on the same player, so the steps must run in this order.
 */
package com.ixvovo.application.videoplay;

import android.os.Looper;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.filemanager.FileShowManagerActivity;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.i4seasonUtil.VideoUtils;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import static com.ixvovo.application.filemanager.FilesTestData.NOON;
import static com.ixvovo.application.filemanager.FilesTestData.click;
import static com.ixvovo.application.filemanager.FilesTestData.folder;
import static com.ixvovo.application.filemanager.FilesTestData.jpeg;
import static com.ixvovo.application.filemanager.FilesTestData.mp4;
import static com.ixvovo.application.filemanager.FilesTestData.openFileManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

	@Test
	public void playsTheTappedRecordingWithPlayPauseSeekAndTimes() throws Exception {
		folder();
		jpeg("a.JPG", NOON);
		File video = mp4("v.mp4", NOON - 60000, 25);
		// The host's MediaPlayer plays a source it has media info for: the file, with the length its MP4 header gives.
		int duration = (int) (MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(video)).getVideoTrack().getMeta().getTotalDuration() * 1000);
		// getTotalDuration is in seconds, so a 5 s file gives 5000 ms. The total-time label and
		// the 4000 ms seek below both rely on this length.
		assertEquals(5000, duration);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));

		FileShowManagerActivity files = openFileManager().get();
		// Clicks the grid entry for the first item of the shared video array, which is the only
		// MP4 created above.
		click((GridView) files.findViewById(R.id.file_manager_tool_time_line), InitCameraDataInstance.getInstance().getFileVideoArray().get(0));
		// The intent the file manager started is replayed into a Robolectric activity controller,
		// so the player receives the same extras the tap produced.
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(files).getNextStartedActivity()).setup().get();
		TextView play = (TextView) player.findViewById(R.id.video_player_play);
		TextView current = (TextView) player.findViewById(R.id.video_player_current_time);
		SeekBar seekBar = (SeekBar) player.findViewById(R.id.video_player_seekbar);
		// Runs the tasks posted during setup, so the player is prepared and running before its
		// labels are read. While it plays, the button shows the Pause action.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("v.mp4", ((TextView) player.findViewById(R.id.app_topbar_center_text)).getText().toString());
		assertEquals(VideoUtils.timeToStr(5000), ((TextView) player.findViewById(R.id.video_player_total_time)).getText().toString());
		assertEquals(player.getString(R.string.Video_Player_Pause), play.getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Two seconds of looper time should bring progress near 2000 ms; the 1500 floor leaves
		// room for the interval between progress updates.
		assertTrue(seekBar.getProgress() >= 1500);
		assertEquals(VideoUtils.timeToStr(seekBar.getProgress()), current.getText().toString());

		play.performClick();
		assertEquals(player.getString(R.string.Video_Player_Play), play.getText().toString());
		// Lets any update queued before the pause run, so the progress read next no longer
		// changes.
		shadowOf(Looper.getMainLooper()).idle();
		int pausedAt = seekBar.getProgress();
		assertTrue(pausedAt >= 2000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(pausedAt, seekBar.getProgress());

		// Calls the listener directly with fromUser true, as a drag would. Only the time label is
		// checked, because this call does not move the bar itself.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4000, true);
		assertEquals(VideoUtils.timeToStr(4000), current.getText().toString());
		play.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// 4000 plus half a second must not fall below the seek target, which shows that playback
		// resumed from it.
		assertTrue(seekBar.getProgress() >= 4000);
		// Played to the end, the controls hide after their delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7000));
		// Starting from about 4500 ms, seven more seconds pass the 5000 ms end, so the button is
		// back to its Play label.
		assertEquals(player.getString(R.string.Video_Player_Play), play.getText().toString());
		assertEquals(android.view.View.GONE, player.findViewById(R.id.video_player_controls).getVisibility());
	}
}
