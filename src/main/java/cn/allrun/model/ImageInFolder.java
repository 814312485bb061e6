/*
 * Holds the path of a picked image and, once one is set, the path of its compressed copy. Both
 * travel between Android components through a Parcel.
 */
package cn.allrun.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked image: the original file and the compressed copy that gets uploaded.
 */
public class ImageInFolder implements Parcelable {

	private String path;
	private String compresspath;

	public ImageInFolder(String absPath) {
		this.path = absPath;
	}

	public String getPath() {
		return path;
	}

	public String getCompresspath() {
		return compresspath;
	}

	public void setCompresspath(String compresspath) {
		this.compresspath = compresspath;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeString(compresspath);
	}

	public static final Creator<ImageInFolder> CREATOR = new Creator<ImageInFolder>() {
		@Override
		public ImageInFolder createFromParcel(Parcel source) {
			// The reads must follow writeToParcel's order, path first and compressed path second,
			// or the two values swap when the image is rebuilt.
			ImageInFolder image = new ImageInFolder(source.readString());
			image.setCompresspath(source.readString());
			return image;
		}

		@Override
		public ImageInFolder[] newArray(int size) {
			return new ImageInFolder[size];
		}
	};
}
