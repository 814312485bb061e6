/*
 * Each public method calls one WeiboWeb method and turns its reply into models. String replies go
 * through org.json into Weibo, Comment or OrgStructNode objects. JsonElement replies go through
 * Gson into SysNotice or WeiboLikedUser lists, or through org.json into CTResult. Methods that
 * read App.getCurrentUser() need a logged-in user before they are called. In every list builder
 * that catches per element, an element that fails to parse is dropped and the rest are kept. A
 * reply that is not the expected outer array or object becomes a ZYException.
 */
package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.allrun.model.NoticeItem;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.web.WeiboWeb;
import cn.evvavia.model.CTResult;
import cn.evvavia.model.Comment;
import cn.evvavia.model.Department;
import cn.evvavia.model.Employee;
import cn.evvavia.model.OrgStructNode;
import cn.evvavia.model.SysNotice;
import cn.evvavia.model.Weibo;
import cn.evvavia.model.WeiboLikedUser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weibo (home, notice, homework, activity, school letter) calls over WeiboWeb: lists, publishing,
 * comments, forwards, likes, contacts and notices. The organization is the current user's default
 * one unless the caller passes it.
 */
public class WeiboBiz extends BaseBiz {

	/**
	 * First-page shorthand: maxId 0 asks for the newest page of the category.
	 */
	public static List<BaseModel> retrieveWeibos(int orgId, int cateId) throws BizFailure, ZYException {
		return retrieveWeibos(orgId, 0, cateId);
	}

	/**
	 * maxId 0 asks for the newest page; a positive maxId for the page after it.
	 */
	public static List<BaseModel> retrieveWeibos(int orgId, int maxId, int cateId)
			throws BizFailure, ZYException {
		// The school id always comes from the user's default organization, even when orgId names a
		// different one.
		int schoolId = App.getCurrentUser().getDefaultOrganization().getSchoolId();
		String result = WeiboWeb.retrieveWeibos(orgId, maxId, DEFAULT_PAGE_COUNT, cateId, schoolId);
		return constructWeiboList(result);
	}

	/**
	 * Unlike the other list calls, the page size is the caller's count, not DEFAULT_PAGE_COUNT.
	 */
	public static List<BaseModel> getTranspondWeibos(int weiboId, int maxId, int count)
			throws BizFailure, ZYException {
		return constructWeiboList(WeiboWeb.retrieveTranspondWeibos(weiboId, maxId, count));
	}

	public static List<BaseModel> retrieveWeibosOfTopic(int orgId, String topic)
			throws BizFailure, ZYException {
		return retrieveWeibosOfTopic(orgId, topic, 0);
	}

	public static List<BaseModel> retrieveWeibosOfTopic(int orgId, String topic, int maxId)
			throws BizFailure, ZYException {
		// WeiboWeb takes the topic before the org id, the reverse of this method's parameters.
		return constructWeiboList(WeiboWeb.retrieveWeibosOfTopic(topic, orgId, maxId,
				DEFAULT_PAGE_COUNT));
	}

	/**
	 * One weibo of the default organization, as the server's JSON.
	 */
	public static JsonElement getWeibo(int weiboId) throws BizFailure, ZYException {
		int orgId = App.getCurrentUser().getDefaultOrgId();
		return WeiboWeb.getWeibo(orgId, weiboId);
	}

	/**
	 * Publishes to the default organization in category cateId.
	 */
	public static Weibo publishWeibo(String content, String picJson, String audioJson,
			String videoJson, int cateId) throws BizFailure, ZYException {
		String orgId = String.valueOf(App.getCurrentUser().getDefaultOrgId());
		// This overload passes the fixed "[]" and 0 for the WeiboWeb arguments it does not expose.
		return constructWeibo(WeiboWeb.publishWeibo(orgId, content, picJson, audioJson, videoJson,
				"[]", 0, cateId));
	}

	/**
	 * Publishes to a group of the default organization.
	 */
	public static Weibo publishWeibo(String content, String picJson, int groupId)
			throws BizFailure, ZYException {
		String orgId = String.valueOf(App.getCurrentUser().getDefaultOrgId());
		// The group id is sent as a string. No audio or video is attached.
		return constructWeibo(WeiboWeb.publishWeibo(orgId, content, picJson, "[]", 0,
				String.valueOf(groupId)));
	}

	/**
	 * Publishes the same post to several organizations (orgIds as the server takes them).
	 */
	public static Weibo publishSync(String orgIds, String content, String picJson, String fileJson)
			throws BizFailure, ZYException {
		// Passes -1 where the group overload passes a real group id.
		return constructWeibo(WeiboWeb.publishSync(orgIds, content, picJson, fileJson, 0, -1));
	}

	public static Weibo publishSync(String orgIds, String content, String picJson, String fileJson,
			int groupId) throws BizFailure, ZYException {
		return constructWeibo(WeiboWeb.publishSync(orgIds, content, picJson, fileJson, 0, groupId));
	}

	/**
	 * The result holds the new comment and, when the comment is also forwarded, the new weibo.
	 */
	public static CTResult comment(Comment comment, String picJson, String audioJson)
			throws BizFailure, ZYException {
		int orgId = App.getCurrentUser().getDefaultOrgId();
		// The comment is posted under the default organization, whatever organization the weibo
		// was read from.
		return constructCTResult(WeiboWeb.comment(orgId, comment, picJson, audioJson));
	}

	/**
	 * weibo carries the forward's text and, as its transpond, the weibo forwarded.
	 */
	public static CTResult forward(Weibo weibo, boolean comment) throws BizFailure, ZYException {
		int orgId = App.getCurrentUser().getDefaultOrgId();
		return constructCTResult(WeiboWeb.forward(orgId, weibo, comment));
	}

	public static void likeWeibo(int weiboId) throws BizFailure, ZYException {
		int orgId = App.getCurrentUser().getDefaultOrgId();
		WeiboWeb.likeWeibo(orgId, weiboId);
	}

	public static void unlikeWeibo(int weiboId) throws BizFailure, ZYException {
		// Unlike likeWeibo, no organization is sent.
		WeiboWeb.unlikeWeibo(weiboId);
	}

	public static void deleteWeibo(int weiboId) throws BizFailure, ZYException {
		WeiboWeb.deleteWeibo(weiboId);
	}

	public static List<BaseModel> retrieveComments(int weiboId) throws BizFailure, ZYException {
		return retrieveComments(weiboId, 0);
	}

	/**
	 * maxId is the id of the last comment loaded, 0 for the newest page.
	 */
	public static List<BaseModel> retrieveComments(int weiboId, int maxId)
			throws BizFailure, ZYException {
		String result = WeiboWeb.retrieveComments(weiboId, maxId);
		try {
			List<BaseModel> comments = new ArrayList<BaseModel>();
			// A reply that is not a JSON array throws here and reaches the caller as a
			// ZYException.
			JSONArray ja = new JSONArray(result);
			for (int i = 0; i < ja.length(); i++) {
				try {
					// A comment that fails to parse is skipped, so the page may be shorter than
					// the server's.
					comments.add(new Comment(ja.getJSONObject(i)));
				} catch (JSONException e) {
				}
			}
			return comments;
		} catch (JSONException e) {
			throw new ZYException(e);
		}
	}

	public static void deleteComment(int commentId) throws BizFailure, ZYException {
		int orgId = App.getCurrentUser().getDefaultOrgId();
		WeiboWeb.deleteComment(orgId, commentId);
	}

	public static List<BaseModel> getWeiboLikedUsers(int weiboId, int maxId, int count)
			throws BizFailure, ZYException {
		return constructLikedUserList(WeiboWeb.getWeiboLikePersons(weiboId, maxId, count));
	}

	public static List<BaseModel> getWeiboDetailLikedUsers(int orgId, int weiboId)
			throws BizFailure, ZYException {
		return constructLikedUserList(WeiboWeb.getWeiboDetailLikePersons(orgId, weiboId));
	}

	/**
	 * The organization's departments followed by its members, read from {"depts":[], "emps":[]}.
	 */
	public static List<OrgStructNode> retrieveContacts(int orgId) throws BizFailure, ZYException {
		String result = WeiboWeb.retrieveContacts(orgId);
		List<OrgStructNode> orgNodes = new ArrayList<OrgStructNode>();
		try {
			JSONObject contactsData = new JSONObject(result);
			// getJSONArray throws when "depts" or "emps" is missing, which fails the whole call
			// rather than returning a partial list.
			JSONArray jaDepts = contactsData.getJSONArray("depts");
			for (int i = 0; i < jaDepts.length(); i++) {
				try {
					// Departments are added with the flag true and employees with false, so all
					// departments come before all members.
					orgNodes.add(new OrgStructNode(true, new Department(jaDepts.getJSONObject(i))));
				} catch (JSONException e) {
				}
			}
			JSONArray jaEmps = contactsData.getJSONArray("emps");
			for (int i = 0; i < jaEmps.length(); i++) {
				try {
					orgNodes.add(new OrgStructNode(false, new Employee(jaEmps.getJSONObject(i))));
				} catch (JSONException e) {
				}
			}
			return orgNodes;
		} catch (JSONException e) {
			throw new ZYException(e);
		}
	}

	/**
	 * The notices as NoticeItems: new member requests (reltype -1) under the "freshman" label, the
	 * others under the notice label; a label only when its section has notices.
	 */
	public static List<BaseModel> retrieveNotices() throws BizFailure, ZYException {
		JsonElement element = WeiboWeb.retrieveNotices();
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<SysNotice> notices = gson.fromJson(element, new TypeToken<List<SysNotice>>() {
		}.getType());
		List<BaseModel> freshmen = new ArrayList<BaseModel>();
		List<BaseModel> others = new ArrayList<BaseModel>();
		for (SysNotice n : notices) {
			NoticeItem item = new NoticeItem(n.getId(), n.getOrgId(), n.getSenderId(),
					n.getSenderName(), n.getSenderFace(), n.getTitle(), n.getRelType(),
					n.getRelevancy());
			// Sorting keeps the server's order within each section. For reltypes [9, -1, 0] the
			// result is [freshman label, -1, notice label, 9, 0].
			if (n.getRelType() == -1) {
				freshmen.add(item);
			} else {
				others.add(item);
			}
		}
		List<BaseModel> items = new ArrayList<BaseModel>();
		// An empty notice list yields an empty result with no labels at all.
		if (freshmen.size() > 0) {
			items.add(new NoticeItem(R.string.freshman));
			items.addAll(freshmen);
		}
		if (others.size() > 0) {
			items.add(new NoticeItem(R.string.notice_title));
			items.addAll(others);
		}
		return items;
	}

	private static List<BaseModel> constructWeiboList(String strWeiboJsonArray) throws ZYException {
		try {
			List<BaseModel> weibos = new ArrayList<BaseModel>();
			JSONArray ja = new JSONArray(strWeiboJsonArray);
			for (int i = 0; i < ja.length(); i++) {
				try {
					// Each element is parsed on its own so that one malformed weibo does not lose
					// the page.
					weibos.add(new Weibo(ja.getJSONObject(i)));
				} catch (JSONException e) {
				}
			}
			return weibos;
		} catch (JSONException e) {
			throw new ZYException(e);
		}
	}

	private static Weibo constructWeibo(String strWeibo) throws ZYException {
		try {
			return new Weibo(new JSONObject(strWeibo));
		} catch (JSONException e) {
			throw new ZYException(e);
		}
	}

	private static CTResult constructCTResult(JsonElement element) throws ZYException {
		try {
			// The Gson element is serialized back to text because CTResult is built from an
			// org.json object.
			return new CTResult(new JSONObject(element.toString()));
		} catch (JSONException e) {
			throw new ZYException(e);
		}
	}

	private static List<BaseModel> constructLikedUserList(JsonElement element) {
		Gson gson = new GsonBuilder().serializeNulls().create();
		// Nothing is caught here. A Gson parse failure escapes as its unchecked exception, not as
		// a ZYException.
		List<WeiboLikedUser> users = gson.fromJson(element, new TypeToken<List<WeiboLikedUser>>() {
		}.getType());
		List<BaseModel> userList = new ArrayList<BaseModel>();
		userList.addAll(users);
		return userList;
	}
}
