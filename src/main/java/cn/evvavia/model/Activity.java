package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Campus activity post (see OrgPost), passed between components as a Parcelable.
 */
public class Activity extends OrgPost {

	public static final Parcelable.Creator<Activity> CREATOR = new Creator<Activity>() {

		@Override
		public Activity[] newArray(int size) {
			return new Activity[size];
		}

		@Override
		public Activity createFromParcel(Parcel source) {
			return readParcel(source, Activity.class);
		}
	};
}
