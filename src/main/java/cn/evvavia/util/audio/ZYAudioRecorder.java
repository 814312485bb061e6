package cn.evvavia.util.audio;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import cn.evvavia.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice message (AMR) into the cache directory, at most MAX_SECONDS long. While it
 * records, the listener gets the microphone level and, near the end, the seconds left; a stopped
 * recording is handed over with its length. The listener is called on the main thread.
 */
public class ZYAudioRecorder {

	public interface ZYRecorderListener {
		/** level: the highest amplitude since the last call (0 to 32767). */
		void onUpdateMike(int level);

		void onRemindLeftTime(int seconds);

		void onRecordFinished(int durationSec, File file);
	}

	public static final int MAX_SECONDS = 60;
	/** The seconds left from which onRemindLeftTime is called. */
	private static final int REMIND_SECONDS = 10;
	private static final int TICK_MILLIS = 200;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaRecorder recorder;
	private File file;
	private long startTime;
	private int lastRemind;
	private boolean recording;
	private ZYRecorderListener listener;

	public void setRecorderListener(ZYRecorderListener listener) {
		this.listener = listener;
	}

	public boolean isRecording() {
		return recording;
	}

	public void startRecord() throws IOException {
		File dir = new File(FileUtil.getAppRootCacheDir());
		dir.mkdirs();
		file = new File(dir, System.currentTimeMillis() + ".amr");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			releaseRecorder();
			throw e;
		} catch (RuntimeException e) {
			releaseRecorder();
			throw e;
		}
		startTime = System.currentTimeMillis();
		lastRemind = -1;
		recording = true;
		handler.postDelayed(ticker, TICK_MILLIS);
	}

	/**
	 * Ends the recording and hands it to the listener.
	 */
	public void stopRecord() {
		if (!recording) {
			return;
		}
		int duration = (int) ((System.currentTimeMillis() - startTime + 500) / 1000);
		boolean ok = endRecording();
		if (ok && listener != null) {
			listener.onRecordFinished(duration, file);
		}
	}

	/**
	 * Ends the recording and throws it away.
	 */
	public void cancelRecord() {
		if (!recording) {
			return;
		}
		endRecording();
		file.delete();
	}

	private boolean endRecording() {
		handler.removeCallbacks(ticker);
		recording = false;
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when nothing was recorded
			ok = false;
			file.delete();
		}
		releaseRecorder();
		return ok;
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			if (!recording) {
				return;
			}
			int elapsed = (int) ((System.currentTimeMillis() - startTime) / 1000);
			if (elapsed >= MAX_SECONDS) {
				stopRecord();
				return;
			}
			if (listener != null) {
				listener.onUpdateMike(recorder.getMaxAmplitude());
				int left = MAX_SECONDS - elapsed;
				if (left <= REMIND_SECONDS && left != lastRemind) {
					lastRemind = left;
					listener.onRemindLeftTime(left);
				}
			}
			handler.postDelayed(this, TICK_MILLIS);
		}
	};
}
