/*
 * Holds one audio clip as a BaseModel that can be passed in a Parcel. writeToParcel and CREATOR
 * use the same field order (URL, file name, duration) and both leave the status out. A clip read
 * from a Parcel is built with the no-argument constructor, so it always starts IDLE.
 */
package cn.evvavia.util.audio;

import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.model.BaseModel;

/**
 * An audio clip: where it is (a URL or a local path), the name of its local copy, its length in
 * seconds, and whether it is idle, loading or playing.
 */
public class ZYAudio extends BaseModel implements Parcelable {

	public enum AudioStatus {
		IDLE, LOADING, PLAYING
	}

	private String audioUrl;
	private String fileName;
	private int duration;
	/**
	 * The status is a play state rather than clip data; transient keeps it out of Java
	 * serialization, and the Parcel code skips it as well.
	 */
	private transient AudioStatus status = AudioStatus.IDLE;

	public static final Creator<ZYAudio> CREATOR = new Creator<ZYAudio>() {

		@Override
		public ZYAudio[] newArray(int size) {
			return new ZYAudio[size];
		}

		@Override
		public ZYAudio createFromParcel(Parcel source) {
			// The reads must follow writeToParcel's order exactly: a field added in one place must
			// be added at the same position in the other.
			ZYAudio audio = new ZYAudio();
			audio.audioUrl = source.readString();
			audio.fileName = source.readString();
			audio.duration = source.readInt();
			return audio;
		}
	};

	public ZYAudio() {
		super();
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public AudioStatus getStatus() {
		return status;
	}

	public void setStatus(AudioStatus status) {
		this.status = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in the order createFromParcel reads: URL, file name, duration.
		dest.writeString(audioUrl);
		dest.writeString(fileName);
		dest.writeInt(duration);
	}
}
