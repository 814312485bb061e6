package cn.evvavia.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Policy or notice post (see OrgPost), passed between components as a Parcelable.
 */
public class Policy extends OrgPost {

	public static final Parcelable.Creator<Policy> CREATOR = new Creator<Policy>() {

		@Override
		public Policy[] newArray(int size) {
			return new Policy[size];
		}

		@Override
		public Policy createFromParcel(Parcel source) {
			return readParcel(source, Policy.class);
		}
	};
}
