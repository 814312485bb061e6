/*
 * A video file, given by its path and byte size, that can be passed between activities in intent
 * extras.
 */
package cn.evvavia.util.ui.video;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A local video file: its path and size in bytes.
 */
public class Video implements Parcelable {

	private String path;
	private long size;

	public static final Creator<Video> CREATOR = new Creator<Video>() {

		@Override
		public Video[] newArray(int size) {
			return new Video[size];
		}

		@Override
		public Video createFromParcel(Parcel source) {
			Video video = new Video();
			// Fields are read in the order writeToParcel writes them, path then size; changing one
			// order without the other mixes up the fields.
			video.path = source.readString();
			video.size = source.readLong();
			return video;
		}
	};

	public Video() {
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeLong(size);
	}
}
