/*
 * Describes one book record parsed from a server JSON object, with the raw JSON kept in
 * jsonString. The constructor requires id, bookname, orgid, book_type, borrow_count and
 * create_time. When optional keys are absent, it fills text fields with empty strings, word_number
 * with 0 and category with -1. It parses the cover string as a JSON array and takes the first
 * entry as an AttachPic when that entry is an image. Any JSONException goes to BuildModelDebugUtil
 * with the class and input, then is rethrown. Instances are parcelled through
 * QuickSetParcelableUtil.
 */
package cn.evvavia.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import cn.allrun.android.utils.QuickSetParcelableUtil;
import cn.allrun.model.BaseModel;
import cn.evvavia.util.BuildModelDebugUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "UseSparseArrays", "ParcelCreator" })
public class BookInfo extends BaseModel implements Parcelable {
	private int id;
	private String bookname;
	private int orgid;
	private int book_type; // 图书类型
	private int category; // 图书分类
	private String book_code; // 书号
	private String version; // 版本
	private String author; // 作者
	private String cover; // 封面
	private String publisher; // 出版社
	private String remark; // 备注
	private int create_time; // 创建时间
	private String jsonString;
	private int borrow_count;
	// Parsed first cover entry. It is null when cover is missing, when its text is null, false or
	// empty, when it holds an empty array, or when its first entry's type is not image.
	private AttachPic bookCover;
	private int word_number;// 字数
	// Display text from format_word_count, kept apart from the numeric word_number; it is empty
	// when the key is absent.
	private String showWordCount;// 格式后字数

	public BookInfo(JSONObject jo) throws JSONException {
		try{
		// getInt and getString throw JSONException when the key is missing, so these four keys are
		// required.
		setId(jo.getInt("id"));
		setBookname(jo.getString("bookname"));
		setOrgid(jo.getInt("orgid"));
		setBook_type(jo.getInt("book_type"));
		if (jo.has("word_number")) {
			setWord_number(jo.getInt("word_number"));
		} else {
			setWord_number(0);
		}
		if (jo.has("format_word_count")) {
			setShowWordCount(jo.getString("format_word_count"));
		} else {
			setShowWordCount("");
		}

		if (jo.has("category")) {
			setCategory(jo.getInt("category"));
		} else {
			// An absent category key is stored as -1.
			setCategory(-1);
		}

		if (jo.has("book_code")) {
			setBook_code(jo.getString("book_code"));
		} else {
			setBook_code("");
		}
		if (jo.has("version")) {
			setVersion(jo.getString("version"));
		} else {
			setVersion("");
		}
		if (jo.has("author")) {
			setAuthor(jo.getString("author"));
		} else {
			setAuthor("");
		}

		if (jo.has("cover")) {
			// The raw cover text is kept as given; the parsing below fills only bookCover.
			setCover(jo.getString("cover"));
			String cover = jo.getString("cover");
			if (cover != null) {
				// The texts null and false and an empty string skip parsing. Any other text must
				// be a JSON array; otherwise the JSONArray constructor throws, and the catch below
				// rethrows.
				if (!cover.equals("null") && !cover.equals("false")&&!cover.equals("")) {
					JSONArray ja = new JSONArray(cover);
					if (ja.length() > 0) {
						JSONObject cover_jo = ja.getJSONObject(0);
						// Only the first array element is checked. If its type is not image,
						// bookCover stays null and later elements are never examined.
						if (cover_jo.getString("type").equals("image")) {
							bookCover = new AttachPic(cover_jo);
						}
					} else {
						bookCover = null;
					}
				}
			}
		} else {
			setCover("");
		}
		if (jo.has("publisher")) {
			setPublisher(jo.getString("publisher"));
		} else {
			setPublisher("");
		}
		if (jo.has("remark")) {
			setRemark(jo.getString("remark"));
		} else {
			setRemark("");
		}
		// Unlike the keys above, borrow_count and create_time have no default, so a record without
		// them fails to build.
		setBorrow_count(jo.getInt("borrow_count"));
		setCreate_time(jo.getInt("create_time"));

		jsonString = jo.toString();
		}catch(JSONException e){
			// The failing class and the input JSON go to the debug utility before the exception
			// propagates, so callers still see the failure.
			BuildModelDebugUtil.Debug(getClass(), jo, e);
			throw e;
		}
	}

	public BookInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Serialization is handed wholesale to the utility; CREATOR reads it back with the same
		// utility and class.
		QuickSetParcelableUtil.write(dest, this);
	}

	public static final Creator<BookInfo> CREATOR = new Creator<BookInfo>() {
		@Override
		public BookInfo createFromParcel(Parcel source) {
			BookInfo data = (BookInfo) QuickSetParcelableUtil.read(source,
					BookInfo.class);
			return data;
		}

		@Override
		public BookInfo[] newArray(int size) {
			return new BookInfo[size];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBookname() {
		return bookname;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public int getOrgid() {
		return orgid;
	}

	public void setOrgid(int orgid) {
		this.orgid = orgid;
	}

	public int getBook_type() {
		return book_type;
	}

	public void setBook_type(int book_type) {
		this.book_type = book_type;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getBook_code() {
		return book_code;
	}

	public void setBook_code(String book_code) {
		this.book_code = book_code;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getCreate_time() {
		return create_time;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public String getJsonString() {
		return jsonString;
	}

	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}

	public int getBorrow_count() {
		return borrow_count;
	}

	public void setBorrow_count(int borrow_count) {
		this.borrow_count = borrow_count;
	}

	public AttachPic getBookCover() {
		return bookCover;
	}

	public void setBookCover(AttachPic bookCover) {
		this.bookCover = bookCover;
	}

	public int getWord_number() {
		return word_number;
	}

	public void setWord_number(int word_number) {
		this.word_number = word_number;
	}

	public String getShowWordCount() {
		return showWordCount;
	}

	public void setShowWordCount(String showWordCount) {
		this.showWordCount = showWordCount;
	}
}
