/*
 * Wraps the GoodHabitApi calls through the inherited request, sending name/value pairs with the
 * organization id as orgid. Methods return the result in one of three forms: as JSON text from
 * toString, as a JsonElement, or turned by Gson into a boolean or an int. Gson's conversions throw
 * an unchecked exception when the result cannot be read that way. The method-name strings mix
 * camel and Pascal case and must match the server's names exactly.
 */
package cn.evvavia.api.web;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;

import com.google.gson.JsonElement;

/**
 * Web模块：好习惯
 */
public class GoodHabitWeb extends BaseWeb {
	private static final String MODULE_HABIT = "GoodHabitApi";

	/**
	 * The result is returned as JSON text. since_id, max_id and count page the feed.
	 */
	public static String getHabitDynamic(int orgId, int since_id, int max_id, int count, int uid)
			throws BizFailure, ZYException {
		return request(MODULE_HABIT, "getHabitDynamic", "orgid", orgId, "since_id", since_id,
				"max_id", max_id, "count", count, "uid", uid).toString();
	}

	/**
	 * This is the same paging as getHabitDynamic, narrowed by habit_id.
	 */
	public static String getHabitDynamicWithoutMe(int habitId, int orgId, int since_id, int max_id,
			int count, int uid) throws BizFailure, ZYException {
		return request(MODULE_HABIT, "getHabitDynamicWithoutMe", "habit_id", habitId, "orgid", orgId,
				"since_id", since_id, "max_id", max_id, "count", count, "uid", uid).toString();
	}

	/**
	 * This has the same parameters as getHabitDynamicWithoutMe but a different server method.
	 */
	public static String getMyHabitDynamic(int habitId, int orgId, int since_id, int max_id,
			int count, int uid) throws BizFailure, ZYException {
		return request(MODULE_HABIT, "getMyHabitDynamic", "habit_id", habitId, "orgid", orgId,
				"since_id", since_id, "max_id", max_id, "count", count, "uid", uid).toString();
	}

	/**
	 * The only parameter is uid, and the result is returned as JSON text.
	 */
	public static String getHabitByUser(int uid) throws BizFailure, ZYException {
		return request(MODULE_HABIT, "getHabitByUser", "uid", uid).toString();
	}

	/**
	 * picJson is sent as a string under "pic", and the result must be a value Gson can read as a
	 * boolean.
	 */
	public static boolean habitSignIn(int uid, int insistId, int orgId, String content, String picJson)
			throws BizFailure, ZYException {
		return request(MODULE_HABIT, "habitSignIn", "uid", uid, "habit_insist_id", insistId,
				"orgid", orgId, "content", content, "pic", picJson).getAsBoolean();
	}

	/**
	 * The result is read as an int.
	 */
	public static int LikeHabitDynamic(int uid, int habitDynamicId) throws BizFailure, ZYException {
		return request(MODULE_HABIT, "LikeHabitDynamic", "uid", uid, "habit_dynamic_id",
				habitDynamicId).getAsInt();
	}

	/**
	 * This is the mirror of LikeHabitDynamic and also returns an int.
	 */
	public static int UnLikeHabitDynamic(int uid, int habitDynamicId) throws BizFailure, ZYException {
		return request(MODULE_HABIT, "UnLikeHabitDynamic", "uid", uid, "habit_dynamic_id",
				habitDynamicId).getAsInt();
	}

	public static String GetComments(int habitDynamicId, int since_id, int max_id, int count)
			throws BizFailure, ZYException {
		// For example, GetComments(5, 0, 0, 20) sends habit_dynamic_id=5, since_id=0, max_id=0 and
		// count=20.
		return request(MODULE_HABIT, "GetComments", "habit_dynamic_id", habitDynamicId,
				"since_id", since_id, "max_id", max_id, "count", count).toString();
	}

	public static JsonElement GetLikes(int habitDynamicId, int maxId, int count)
			throws BizFailure, ZYException {
		// Likes page only by max_id and count, with no since_id.
		return request(MODULE_HABIT, "GetLikes", "habit_dynamic_id", habitDynamicId,
				"max_id", maxId, "count", count);
	}

	/**
	 * reply_comment_id 0 means a plain comment. The result is an object with "comment".
	 */
	public static JsonElement CommentHabitDynamic(int uid, int habitDynamicId, int reply_comment_id,
			String comment_content) throws BizFailure, ZYException {
		return request(MODULE_HABIT, "CommentHabitDynamic", "uid", uid, "habit_dynamic_id",
				habitDynamicId, "reply_comment_id", reply_comment_id, "comment_content",
				comment_content);
	}

	/**
	 * The result is discarded, so a normal return is the only sign of success.
	 */
	public static void DeleteHabitDynamicComment(int id, int uid) throws BizFailure, ZYException {
		request(MODULE_HABIT, "DeleteHabitDynamicComment", "id", id, "uid", uid);
	}

	public static boolean DeleteHabitDynamic(int id, int uid) throws BizFailure, ZYException {
		// This sends the dynamic's id with the acting uid, and the result is read as a boolean.
		return request(MODULE_HABIT, "DeleteHabitDynamic", "id", id, "uid", uid).getAsBoolean();
	}

	/**
	 * The result is an object: "category" the habit categories, "data" the first page of habits.
	 */
	public static JsonElement GetHabitFindInfoInit(int uid, int orgId, int count, int page)
			throws BizFailure, ZYException {
		return request(MODULE_HABIT, "GetHabitFindInfoInit", "uid", uid, "orgid", orgId,
				"count", count, "page", page);
	}

	public static JsonElement GetHabitFindInfo(int uid, int orgId, String cate, int count, int page)
			throws BizFailure, ZYException {
		// cate selects the category, and count and page select the page.
		return request(MODULE_HABIT, "GetHabitFindInfo", "uid", uid, "orgid", orgId, "cate", cate,
				"count", count, "page", page);
	}

	public static JsonElement GetAllHabit() throws BizFailure, ZYException {
		// No parameters are sent besides the module and method.
		return request(MODULE_HABIT, "GetAllHabit");
	}

	public static JsonElement getHabitInfo(int orgId, int since_id, int max_id, int count,
			int habitId, int page) throws BizFailure, ZYException {
		// This combines id paging (since_id, max_id) with page number paging.
		return request(MODULE_HABIT, "getHabitInfo", "orgid", orgId, "since_id", since_id,
				"max_id", max_id, "count", count, "habit_id", habitId, "page", page);
	}

	public static boolean JoinHabit(int habitId, int uid, int orgId, int schoolId)
			throws BizFailure, ZYException {
		// The result is read as a boolean.
		return request(MODULE_HABIT, "JoinHabit", "habit_id", habitId, "uid", uid, "orgid", orgId,
				"school_id", schoolId).getAsBoolean();
	}
}
