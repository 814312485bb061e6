package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One student's row in the reading bank a teacher sees for a class and a date range.
 */
public class ReadBankUserInfo extends BaseModel {

	private int uid;
	private String username;
	private String face;
	private int bookCount;
	private int wordCount;

	/**
	 * uid and username are required; face, book_count and word_count are optional.
	 */
	public ReadBankUserInfo(JSONObject jo) throws JSONException {
		uid = jo.getInt("uid");
		username = jo.getString("username");
		if (jo.has("face")) {
			face = jo.getString("face");
		}
		if (jo.has("book_count")) {
			bookCount = jo.getInt("book_count");
		}
		if (jo.has("word_count")) {
			wordCount = jo.getInt("word_count");
		}
	}

	public int getUid() {
		return uid;
	}

	public String getUsername() {
		return username;
	}

	public String getFace() {
		return face;
	}

	public int getBookCount() {
		return bookCount;
	}

	public int getWordCount() {
		return wordCount;
	}
}
