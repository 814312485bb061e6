package cn.evvavia.model;

import cn.allrun.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's reading bank: how many books and words were read in all, and one page of the books
 * read.
 */
public class ReadBank extends BaseModel {

	private int bookCount;
	private int wordCount;
	private List<BaseModel> books = new ArrayList<BaseModel>();

	/**
	 * book_count and word_count are optional and stay 0. "books" is an optional array of
	 * BookInfo; a malformed book throws.
	 */
	public ReadBank(JSONObject jo) throws JSONException {
		if (jo.has("book_count")) {
			bookCount = jo.getInt("book_count");
		}
		if (jo.has("word_count")) {
			wordCount = jo.getInt("word_count");
		}
		if (jo.has("books") && !jo.isNull("books")) {
			JSONArray ja = jo.getJSONArray("books");
			for (int i = 0; i < ja.length(); i++) {
				books.add(new BookInfo(ja.getJSONObject(i)));
			}
		}
	}

	public int getBookCount() {
		return bookCount;
	}

	public int getWordCount() {
		return wordCount;
	}

	public List<BaseModel> getBooks() {
		return books;
	}
}
