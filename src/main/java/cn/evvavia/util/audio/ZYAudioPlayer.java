package cn.evvavia.util.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import cn.allrun.android.utils.HttpUtil;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Plays one ZYAudio at a time. manageAudio starts a clip, or stops it when it is the one playing;
 * a remote clip is first downloaded to the cache directory under its file name. Status changes
 * reach the clip's listener on the main thread.
 */
public class ZYAudioPlayer {

	public interface OnAudioStatusChangeListener {
		void onAudioStatusChange(ZYAudio audio);
	}

	private static ZYAudioPlayer instance;
	private static int streamType = AudioManager.STREAM_MUSIC;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaPlayer player;
	private ZYAudio curAudio;
	private File curFile;
	private OnAudioStatusChangeListener curListener;
	/** Where stopPlay left off, for startPlay. */
	private int stoppedPosition;

	private ZYAudioPlayer() {
	}

	public static synchronized ZYAudioPlayer getInstance() {
		if (instance == null) {
			instance = new ZYAudioPlayer();
		}
		return instance;
	}

	public static int getStreamType() {
		return streamType;
	}

	/**
	 * The stream used from the next start on (STREAM_MUSIC for the speaker, STREAM_VOICE_CALL
	 * for the earpiece).
	 */
	public static void setStreamType(int type) {
		streamType = type;
	}

	public static boolean isPlaying() {
		return instance != null && instance.player != null && instance.player.isPlaying();
	}

	/**
	 * Stops the clip playing now; unless that was this audio, plays this audio.
	 */
	public void manageAudio(ZYAudio audio, OnAudioStatusChangeListener listener) {
		boolean same = curAudio != null && curAudio.getAudioUrl() != null
				&& curAudio.getAudioUrl().equals(audio.getAudioUrl());
		resetPlayer();
		if (same) {
			return;
		}
		curAudio = audio;
		curListener = listener;
		String url = audio.getAudioUrl();
		if (url.startsWith("http://") || url.startsWith("https://")) {
			File file = new File(FileUtil.getAppRootCacheDir(), audio.getFileName());
			if (file.exists()) {
				play(file, 0);
			} else {
				download(audio, file);
			}
		} else {
			play(new File(url), 0);
		}
	}

	/**
	 * Stops and releases the player; the clip playing becomes IDLE.
	 */
	public void resetPlayer() {
		releasePlayer();
		curFile = null;
		if (curAudio != null) {
			ZYAudio audio = curAudio;
			OnAudioStatusChangeListener listener = curListener;
			curAudio = null;
			curListener = null;
			changeStatus(audio, listener, ZYAudio.AudioStatus.IDLE);
		}
	}

	/**
	 * Stops the player but keeps the clip, so that startPlay goes on with it.
	 */
	public void stopPlay() {
		if (player != null) {
			stoppedPosition = player.getCurrentPosition();
		}
		releasePlayer();
	}

	/**
	 * Goes on with the clip stopped by stopPlay, on the current stream type.
	 */
	public void startPlay() {
		if (curAudio != null && curFile != null && player == null) {
			play(curFile, stoppedPosition);
		}
	}

	private void play(File file, int position) {
		final ZYAudio audio = curAudio;
		curFile = file;
		player = new MediaPlayer();
		player.setAudioStreamType(streamType);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (curAudio == audio) {
					resetPlayer();
				}
			}
		});
		try {
			player.setDataSource(file.getAbsolutePath());
			player.prepare();
			player.seekTo(position);
			player.start();
			changeStatus(audio, curListener, ZYAudio.AudioStatus.PLAYING);
		} catch (Exception e) {
			// setDataSource and prepare also throw unchecked exceptions for a file they cannot play
			App.Logger.e("ZYAudioPlayer", "play failure", e);
			resetPlayer();
		}
	}

	private void releasePlayer() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				// not started yet
			}
			player.release();
			player = null;
		}
	}

	private void download(final ZYAudio audio, final File file) {
		changeStatus(audio, curListener, ZYAudio.AudioStatus.LOADING);
		new Thread() {
			@Override
			public void run() {
				final boolean ok = downloadFile(audio.getAudioUrl(), file);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Another clip may have been chosen meanwhile.
						if (curAudio != audio) {
							return;
						}
						if (ok) {
							play(file, 0);
						} else {
							App.Logger.t(App.getAppContext(), R.string.msg_file_download_failure);
							resetPlayer();
						}
					}
				});
			}
		}.start();
	}

	private static boolean downloadFile(String url, File file) {
		// A partly downloaded file never takes the cache name.
		File tmp = new File(file.getAbsolutePath() + ".tmp");
		try {
			HttpUtil.downloadFile(url, tmp, null);
			return tmp.renameTo(file);
		} catch (IOException e) {
			App.Logger.e("ZYAudioPlayer", "download failure: " + url, e);
			tmp.delete();
			return false;
		}
	}

	private void changeStatus(ZYAudio audio, OnAudioStatusChangeListener listener, ZYAudio.AudioStatus status) {
		audio.setStatus(status);
		if (listener != null) {
			listener.onAudioStatusChange(audio);
		}
	}
}
