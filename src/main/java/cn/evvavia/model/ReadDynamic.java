package cn.evvavia.model;

import android.os.Parcel;

import cn.allrun.android.utils.QuickSetParcelableUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the reading feed: a user's review of a book finished, with its pictures and its
 * like and comment counts. The finish time (seconds) is also the paging cursor of the feed.
 */
public class ReadDynamic extends UserDynamic {

	private String bookName;
	private String reviews;
	private int finished_time;

	public static final Creator<ReadDynamic> CREATOR = new Creator<ReadDynamic>() {

		@Override
		public ReadDynamic[] newArray(int size) {
			return new ReadDynamic[size];
		}

		@Override
		public ReadDynamic createFromParcel(Parcel source) {
			return (ReadDynamic) QuickSetParcelableUtil.read(source, ReadDynamic.class);
		}
	};

	public ReadDynamic() {
	}

	/**
	 * As UserDynamic, and bookname and finished_time are required; reviews is optional.
	 */
	public ReadDynamic(JSONObject jo) throws JSONException {
		super(jo);
		bookName = jo.getString("bookname");
		finished_time = jo.getInt("finished_time");
		if (jo.has("reviews")) {
			reviews = jo.getString("reviews");
		}
	}

	public String getBookName() {
		return bookName;
	}

	public String getReviews() {
		return reviews;
	}

	public int getFinished_time() {
		return finished_time;
	}
}
