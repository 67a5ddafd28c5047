/*
 * Plays the video at the intent's index in InitCameraDataInstance's video list. MediaPlayer is
 * prepared asynchronously; onPrepared sets the seek bar range to the duration and starts playing.
 * mHandler carries two jobs: a time update that reschedules itself every 500 ms while playing, and
 * hiding the controls, a delay that every showControls call restarts. onDestroy clears both before
 * releasing the player.
 */
package com.ixvovo.application.videoplay;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.icartool.otgcamera.R;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.VideoUtils;
import com.ixvovo.application.logmanage.LogWD;

/**
 * Plays one video of InitCameraDataInstance's video list with play/pause, a seek bar and the times.
 * The controls hide after Constant.DISMISS_DELAY; a tap on the picture shows them again.
 */
public class VideoPlayerActivity extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
    private MediaPlayer mMediaPlayer;
    private View mControls;
    private TextView mPlay;
    private TextView mCurrentTime;
    private TextView mTotalTime;
    private SeekBar mSeekBar;

    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case Constant.HANDLER_MSG_DISPLAY_CURRENT_PLAY_TIME:
                    // Positions are in milliseconds, matching the seek bar's max set to the
                    // duration.
                    int position = mMediaPlayer.getCurrentPosition();
                    mSeekBar.setProgress(position);
                    mCurrentTime.setText(VideoUtils.timeToStr(position));
                    // Reschedules only while playing, so the loop stops on its own after pause or
                    // completion.
                    if (mMediaPlayer.isPlaying()) {
                        sendEmptyMessageDelayed(Constant.HANDLER_MSG_DISPLAY_CURRENT_PLAY_TIME, 500);
                    }
                    break;
                case Constant.DISMISS_DIALOG:
                    mControls.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        mControls = findViewById(R.id.video_player_controls);
        mPlay = (TextView) findViewById(R.id.video_player_play);
        mCurrentTime = (TextView) findViewById(R.id.video_player_current_time);
        mTotalTime = (TextView) findViewById(R.id.video_player_total_time);
        mSeekBar = (SeekBar) findViewById(R.id.video_player_seekbar);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.video_player_surface);
        surfaceView.getHolder().addCallback(this);
        // Surface taps fall to the default branch of onClick and show the controls.
        surfaceView.setOnClickListener(this);
        mPlay.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.app_topbar_left_image).setOnClickListener(this);

        int index = getIntent().getIntExtra(Constant.FILENODE_OPEN_POSITION, 0);
        // The index defaults to 0 when the extra is missing.
        FileNode fileNode = InitCameraDataInstance.getInstance().getFileVideoArray().get(index);
        ((TextView) findViewById(R.id.app_topbar_center_text)).setText(fileNode.getmFileName());
        mPlay.setText(Strings.getString(R.string.Video_Player_Play, this));
        mCurrentTime.setText(VideoUtils.timeToStr(0));

        mMediaPlayer = new MediaPlayer();
        // Listeners are set before prepareAsync so its callback is not missed.
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        try {
            mMediaPlayer.setDataSource(fileNode.getmFilePath());
            // If this throws, the error is only logged; onPrepared then never comes, so play is
            // never started.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogWD.writeMsg(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only pauses; playback resumes when the user presses the button.
        if (mMediaPlayer.isPlaying()) {
            pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending updates first, so no message touches the player after release.
        mHandler.removeCallbacksAndMessages(null);
        mMediaPlayer.release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_topbar_left_image:
                finish();
                break;
            case R.id.video_player_play:
                if (mMediaPlayer.isPlaying()) {
                    pause();
                } else {
                    play();
                }
                break;
            default:
                // Any other view, in practice the surface, just brings back the controls.
                showControls();
                break;
        }
    }

    private void play() {
        mMediaPlayer.start();
        mPlay.setText(Strings.getString(R.string.Video_Player_Pause, this));
        mHandler.sendEmptyMessage(Constant.HANDLER_MSG_DISPLAY_CURRENT_PLAY_TIME);
        showControls();
    }

    private void pause() {
        mMediaPlayer.pause();
        mPlay.setText(Strings.getString(R.string.Video_Player_Play, this));
        // One update shows the exact paused position; the loop does not reschedule because the
        // player is no longer playing.
        mHandler.sendEmptyMessage(Constant.HANDLER_MSG_DISPLAY_CURRENT_PLAY_TIME);
        showControls();
    }

    private void showControls() {
        mControls.setVisibility(View.VISIBLE);
        // Removes the earlier timer so only the latest interaction's delay hides the controls.
        mHandler.removeMessages(Constant.DISMISS_DIALOG);
        mHandler.sendEmptyMessageDelayed(Constant.DISMISS_DIALOG, Constant.DISMISS_DELAY);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mSeekBar.setMax(mp.getDuration());
        mTotalTime.setText(VideoUtils.timeToStr(mp.getDuration()));
        // Playback starts on its own as soon as the file is ready.
        play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The button goes back to Play; starting after completion plays again from the beginning.
        mPlay.setText(Strings.getString(R.string.Video_Player_Play, this));
        showControls();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by the time update has fromUser false and is ignored; otherwise every
        // update would seek.
        if (fromUser) {
            mMediaPlayer.seekTo(progress);
            mCurrentTime.setText(VideoUtils.timeToStr(progress));
            showControls();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The display is attached when the surface exists, whether preparation finished before or
        // after.
        mMediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
