/*
 * Plays a video path or address in a VideoView with the standard controls. A loading label is
 * hidden when playback is prepared or fails, and playback starts only once preparation finishes.
 * onPause and onDestroy pause and release the player.
 */
package cn.evvavia.util.ui.video;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.evvavia.R;
import cn.evvavia.ui.BaseAct;

/**
 * Plays the video of the "url" extra, a local path or a web address, with the player controls.
 */
public class ShowVideoAct extends BaseAct {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_video);

		final TextView tvLoading = (TextView) findViewById(R.id.tv_show_video_loading_video);
		videoView = (VideoView) findViewById(R.id.video_show_video);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				tvLoading.setVisibility(View.GONE);
				videoView.start();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				tvLoading.setVisibility(View.GONE);
				// Returning false leaves the error to VideoView's own handling, which shows its
				// default error dialog.
				return false;
			}
		});
		videoView.setVideoPath(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses playback when the screen leaves the foreground. It does not resume on return; the
		// controls can restart it.
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
	}
}
