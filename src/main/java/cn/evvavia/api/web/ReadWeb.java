/*
 * Wraps the ReadApi calls through the inherited request, sending name/value pairs with the
 * organization id as orgid. As in the other wrappers, results come back as JSON text from
 * toString, as a JsonElement, or turned by Gson into a boolean or an int. A result Gson cannot
 * convert raises an unchecked exception. Method-name strings mix camel and Pascal case and must
 * match the server's names exactly.
 */
package cn.evvavia.api.web;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;

import com.google.gson.JsonElement;

/**
 * Web模块：乐阅读
 */
public class ReadWeb extends BaseWeb {
	private static final String MODULE_READ = "ReadApi";

	/**
	 * since_id, max_id and count page the feed, and the result is returned as JSON text.
	 */
	public static String getReadDynamic(int orgId, int since_id, int max_id, int count, int uid)
			throws BizFailure, ZYException {
		return request(MODULE_READ, "getReadDynamic", "orgid", orgId, "since_id", since_id,
				"max_id", max_id, "count", count, "uid", uid).toString();
	}

	public static String getBookShelf(int uid, int since_id, int max_id, int count)
			throws BizFailure, ZYException {
		// For example, getBookShelf(7, 0, 0, 20) sends uid=7, since_id=0, max_id=0 and count=20.
		return request(MODULE_READ, "getBookShelf", "uid", uid, "since_id", since_id,
				"max_id", max_id, "count", count).toString();
	}

	public static String getReadingBank(int orgId, int uid, int since_id, int max_id, int count)
			throws BizFailure, ZYException {
		// This sends both orgid and uid along with the same paging parameters.
		return request(MODULE_READ, "getReadingBank", "orgid", orgId, "uid", uid,
				"since_id", since_id, "max_id", max_id, "count", count).toString();
	}

	/**
	 * The result is an array of {"key": category id, "value": name}.
	 */
	public static String getBookCategory() throws BizFailure, ZYException {
		return request(MODULE_READ, "getBookCategory").toString();
	}

	public static boolean AddBook(int uid, int orgId, String bookName, String wordNumber,
			int category, String coverJson) throws BizFailure, ZYException {
		// wordNumber is sent as a string, and coverJson goes under "cover". The result is read as
		// a boolean.
		return request(MODULE_READ, "AddBook", "uid", uid, "orgid", orgId, "bookname", bookName,
				"word_number", wordNumber, "category", category, "cover", coverJson).getAsBoolean();
	}

	public static boolean AddBookReviews(int orgId, int bookId, String reviews, String reviewsImage,
			String mindMap) throws BizFailure, ZYException {
		// reviewsImage and mindMap go under reviews_image and mind_map.
		return request(MODULE_READ, "AddBookReviews", "orgid", orgId, "book_id", bookId,
				"reviews", reviews, "reviews_image", reviewsImage, "mind_map", mindMap).getAsBoolean();
	}

	public static String getBookDetail(int bookId) throws BizFailure, ZYException {
		// The book is chosen only by book_id.
		return request(MODULE_READ, "getBookDetail", "book_id", bookId).toString();
	}

	public static boolean addToBookShelf(int bookId, int orgId, int uid, int bookType)
			throws BizFailure, ZYException {
		// book_type is passed on as given, and the result is read as a boolean.
		return request(MODULE_READ, "addToBookShelf", "book_id", bookId, "orgid", orgId,
				"uid", uid, "book_type", bookType).getAsBoolean();
	}

	public static String getBookBarList(int uid, int orgId, int category, int since_id, int max_id,
			int count, int page) throws BizFailure, ZYException {
		// This combines id paging with a page number and filters by category.
		return request(MODULE_READ, "getBookBarList", "uid", uid, "orgid", orgId,
				"category", category, "since_id", since_id, "max_id", max_id, "count", count,
				"page", page).toString();
	}

	public static int LikeReadDynamic(int uid, int bookshelfId) throws BizFailure, ZYException {
		// The bookshelf entry is the target, and the result is read as an int.
		return request(MODULE_READ, "LikeReadDynamic", "uid", uid, "bookshelf_id", bookshelfId)
				.getAsInt();
	}

	public static int UnLikeReadDynamic(int uid, int bookshelfId) throws BizFailure, ZYException {
		// This is the mirror of LikeReadDynamic.
		return request(MODULE_READ, "UnLikeReadDynamic", "uid", uid, "bookshelf_id", bookshelfId)
				.getAsInt();
	}

	public static String GetComments(int bookshelfId, int since_id, int max_id, int count)
			throws BizFailure, ZYException {
		// This pages comments of a bookshelf entry with since_id, max_id and count.
		return request(MODULE_READ, "GetComments", "bookshelf_id", bookshelfId,
				"since_id", since_id, "max_id", max_id, "count", count).toString();
	}

	public static JsonElement GetLikes(int bookshelfId, int maxId, int count)
			throws BizFailure, ZYException {
		// Likes page only by max_id and count, with no since_id.
		return request(MODULE_READ, "GetLikes", "bookshelf_id", bookshelfId, "max_id", maxId,
				"count", count);
	}

	/**
	 * reply_comment_id 0 means a plain comment. The result is an object with "comment".
	 */
	public static JsonElement CommentReadDynamic(int uid, int bookshelfId, int reply_comment_id,
			String comment_content) throws BizFailure, ZYException {
		return request(MODULE_READ, "CommentReadDynamic", "uid", uid, "bookshelf_id", bookshelfId,
				"reply_comment_id", reply_comment_id, "comment_content", comment_content);
	}

	public static JsonElement DeleteReadDynamicComment(int id, int uid) throws BizFailure, ZYException {
		// Unlike the habit version, this returns the result rather than discarding it.
		return request(MODULE_READ, "DeleteReadDynamicComment", "id", id, "uid", uid);
	}

	public static String GetReadingBankForTeacher(int orgId, int since_id, int max_id, int count,
			int startDate, int endDate) throws BizFailure, ZYException {
		// startDate and endDate are ints sent as start_date and end_date, alongside the usual
		// paging.
		return request(MODULE_READ, "GetReadingBankForTeacher", "orgid", orgId,
				"since_id", since_id, "max_id", max_id, "count", count, "start_date", startDate,
				"end_date", endDate).toString();
	}

	public static String GetBookBarListForTeacher(int orgId, int since_id, int max_id, int count,
			int page) throws BizFailure, ZYException {
		// This takes no uid or category, only the organization and paging.
		return request(MODULE_READ, "GetBookBarListForTeacher", "orgid", orgId,
				"since_id", since_id, "max_id", max_id, "count", count, "page", page).toString();
	}

	public static boolean SetGrowUpOnOff(int uid, int isOnOff) throws BizFailure, ZYException {
		// isOnOff keeps its camel-case key, unlike the other snake-case keys here.
		return request(MODULE_READ, "SetGrowUpOnOff", "uid", uid, "isOnOff", isOnOff).getAsBoolean();
	}
}
