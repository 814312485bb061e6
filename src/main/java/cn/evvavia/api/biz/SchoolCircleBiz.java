/*
 * Wraps SchoolCircleWeb calls for the school circle feed: publishing, paged listing, likes,
 * comments, deletions, unread counts, tokens and profile picture changes. Most methods take the
 * current user's id from App, call one SchoolCircleWeb method and convert its String or
 * JsonElement reply, using org.json for feed and comment arrays and Gson for likes, counts and
 * tokens. Feed and comment pages ask for 10 rows; a feed element whose SchoolCircle constructor
 * fails is dropped, while a reply that isn't an array becomes a ZYException.
 */
package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.api.web.SchoolCircleWeb;
import cn.evvavia.model.Comment;
import cn.evvavia.model.NewMessageCount;
import cn.evvavia.model.SchoolCircle;
import cn.evvavia.model.Token;
import cn.evvavia.model.User;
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

public class SchoolCircleBiz extends BaseBiz {

	public static SchoolCircle publishSchoolCircle(int orgId, String content,
			String picJson, String audioJson, String videoJson)
			throws BizFailure, ZYException {
		User user = App.getCurrentUser();// 当前的user
		int uid = user.getId();
		SchoolCircle circle = null;
		// A reply that can't be built into a SchoolCircle leaves null rather than throwing.
		try {
			circle = new SchoolCircle(new JSONObject(
					SchoolCircleWeb.PublishSchoolCircle(uid, orgId, content,
							picJson, audioJson, videoJson)));
		} catch (JSONException e) {

		}

		return circle;
	}

	public static List<BaseModel> GetSchoolCircleInfoList(int orgid,
			int since_id, int max_id) throws BizFailure, ZYException {
		
		
		int orgId = App.getCurrentUser().getDefaultOrgId();
		int uid = App.getCurrentUser().getId();

		// A positive orgid overrides the default org; e.g. with default 3, orgid 0 stays 3 and
		// orgid 9 becomes 9.
		if (orgId != orgid && orgid > 0)
			orgId = orgid;
		
		String result = SchoolCircleWeb.GetSchoolCircleInfoList(orgId, uid,
				since_id, max_id, 10);

		return constructSchoolCircleList(result);
	}
	
	 private static List<BaseModel> constructSchoolCircleList(
			String strSchoolCircleJsonArray) throws ZYException {
		try {
			List<BaseModel> schoolCirlce = new ArrayList<BaseModel>();
			// A blank or "null" reply returns an empty list; the argument must not be null, since
			// trim() is called on it.
			if (strSchoolCircleJsonArray.trim().equals("")
					|| strSchoolCircleJsonArray.trim().equals("null"))
				return schoolCirlce;
			
			JSONArray ja = new JSONArray(strSchoolCircleJsonArray);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				try {
					schoolCirlce.add(new SchoolCircle(jo));
				} catch (JSONException e) {
				}
			}
			return schoolCirlce;

		} catch (JSONException e) {
			throw new ZYException();
		}

	}

	/**
	 * 喜欢学校圈动态
	 * **/
	public static int Like(int schoolCircleId) throws BizFailure, ZYException {
		int uid = App.getCurrentUser().getId();
		int result = SchoolCircleWeb.LikeSchoolCircle(uid, schoolCircleId);
		return result;
	}

	/**
	 * 取消喜欢
	 * **/
	public static int UnLike(int schoolCircleId) throws BizFailure, ZYException {
		int uid = App.getCurrentUser().getId();
		int result = SchoolCircleWeb.UnLikeSchoolCircle(uid,schoolCircleId);
		return result;
	}
	/**
	 * 获取评论列表
	 * **/
	public static List<BaseModel> GetComments(int schoolCircleId, int since_id,
			int max_id) throws BizFailure, ZYException {
		
		// Asks for 10 comments per page; an element whose Comment constructor throws is dropped.
		String result = SchoolCircleWeb.GetComments(schoolCircleId, since_id,
				max_id, 10);

			try {
				List<BaseModel> comments = new ArrayList<BaseModel>();
				JSONArray ja = new JSONArray(result);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					try {
						comments.add(new Comment(jo));
					} catch (JSONException e) {
					}
				}
				return comments;

			} catch (JSONException e) {
				throw new ZYException();
			}
	}
	/**
	 * 获取喜欢列表【喜欢哪个人】
	 * **/
	public static List<BaseModel> GetLikes(int bookshelf_id,int maxId,int count) throws BizFailure, ZYException{
		// Uses the same Gson mapping as the read-club like list, but maxId and count come from the
		// caller rather than a fixed 10.
		List<BaseModel> userList = new ArrayList<BaseModel>();
		JsonElement element = SchoolCircleWeb.GetLikes(bookshelf_id, maxId, count);
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<WeiboLikedUser> users = gson.fromJson(element,
				new TypeToken<List<WeiboLikedUser>>() {
				}.getType());
		userList.addAll(users);
		
		
		return userList;
	}
	
	/**
	 * 评论学校圈
	 * **/
	public static Comment CommentSchoolCircle(int schoolCircle_id, int reply_comment_id,
			String comment_content) throws BizFailure, ZYException {
		int uid  = App.getCurrentUser().getId();
		JsonElement element  = SchoolCircleWeb.CommentSchoolCircle(uid, schoolCircle_id, reply_comment_id, comment_content);
		Comment comment = null;
		 try{
			 // The new comment is read from a "comment" key and parsed again; a missing key or a
			 // parse failure returns null.
			 JSONObject tempJSO = new JSONObject(element.toString());
			 if(tempJSO.has("comment")){
				 comment = new Comment(new JSONObject(tempJSO.getString("comment")));
			 }
		 }catch (JSONException e){
			 e.printStackTrace();
			 comment = null;
		 }
		return comment;
	}
	
	/**
	 * 删除评论
	 * **/
	public static int DeleteSchoolCircleComment(int id) throws BizFailure, ZYException{
		int uid  = App.getCurrentUser().getId();
		JsonElement element  = SchoolCircleWeb.DeleteSchoolCircleComment(id,uid);
		// The reply is read as a number with getAsInt, so a non-numeric reply ends in a Gson
		// exception rather than a return value.
		return element.getAsInt();
	}
	
	/**
	 * 查看新的评论信息
	 * **/
	public static NewMessageCount countNew(int orgId,int schoolId) throws BizFailure, ZYException{
		
		int uid = App.getCurrentUser().getId();

		JsonElement element = SchoolCircleWeb.countNew(orgId,schoolId, uid);
		Gson gson = new GsonBuilder().serializeNulls().create();
		NewMessageCount newMsgcount = gson.fromJson(element,
				NewMessageCount.class);

		// updateWeiboCount is applied only for an org other than the user's default; e.g. with
		// default 5, orgId 7 triggers it and orgId 5 returns the counts as mapped.
		if (orgId != App.getCurrentUser().getDefaultOrgId()) {
			newMsgcount.updateWeiboCount();
		}

		return newMsgcount;
	}
	
	/**
	 * 删除动态(说说)
	 * **/
	public static boolean DeleteSchoolCircle(int id) throws BizFailure, ZYException{
		int uid  = App.getCurrentUser().getId();
		JsonElement element  = SchoolCircleWeb.DeleteSchoolCircle(id, uid);
		// The reply is converted with getAsBoolean; a JSON object reply makes Gson throw.
		return element.getAsBoolean();
	}
	
	/**
	 * Takes the User as an argument instead of reading App's current user, and maps the reply onto
	 * Token.
	 */
	public static Token accessToken(User user) throws BizFailure, ZYException {
		JsonElement element = SchoolCircleWeb.accessToken(user);
		Gson gson = new GsonBuilder().serializeNulls().create();
		return gson.fromJson(element, Token.class);
	}
	
	/**
	 * 清除消息接口
	 */
	public static  Boolean  UpdateStatCountSign() throws BizFailure, ZYException {
		
		int  userId =   App.getCurrentUser().getId();
		return SchoolCircleWeb.UpdateStatCountSign(userId);
	}
	
	/**
	 * 
	 * 更改教师头像
	 * key 图片的地址
	 * **/
	public static boolean updateFace(String key) throws BizFailure, ZYException{
		String usercode = App.getCurrentUser().getUserCode();
		int uid  = App.getCurrentUser().getId();
		// Sends the user code and numeric id with the picture key, and converts the reply with
		// getAsBoolean.
		JsonElement element = SchoolCircleWeb.updateFace(usercode,key,uid);
		return element.getAsBoolean();
	}
	/**
	 * 学校圈教师 - 获取未评论的学生
	 * **/
	public static List<BaseModel> getNotCommentPerson(String userIds) throws BizFailure, ZYException{
		
	
		List<BaseModel> userList = new ArrayList<BaseModel>();
		// userIds goes through as one string; the reply is mapped onto WeiboLikedUser as in
		// GetLikes.
		JsonElement element = SchoolCircleWeb.getNotCommentPerson(userIds);
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<WeiboLikedUser> users = gson.fromJson(element,
				new TypeToken<List<WeiboLikedUser>>() {
				}.getType());
		userList.addAll(users);
		return userList;
	}
}
