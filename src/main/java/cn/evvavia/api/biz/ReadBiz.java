/*
 * Turns read-club, bookshelf and book-bar server replies into client model objects. Most public
 * methods take ids from the user held by App, call the matching static ReadWeb request, and parse
 * its string or JsonElement reply into BookInfo, ReadDynamic, Comment, ReadBank, ReadBankUserInfo
 * or WeiboLikedUser objects. Array replies are read with org.json: a reply that isn't an array
 * becomes a ZYException, while an element whose model constructor throws JSONException is dropped
 * and the rest are kept. Most paged calls pass since_id and max_id through and ask for 10 rows.
 */
package cn.evvavia.api.biz;

import android.annotation.SuppressLint;
import android.util.Log;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.api.web.ReadWeb;
import cn.evvavia.model.BookInfo;
import cn.evvavia.model.Comment;
import cn.evvavia.model.ReadBank;
import cn.evvavia.model.ReadBankUserInfo;
import cn.evvavia.model.ReadDynamic;
import cn.evvavia.model.WeiboLikedUser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadBiz extends BaseBiz {


	/**
	 * Loads one page of reading dynamics for an org and the current user, asking for 10 rows, and
	 * hands the raw text to constructReadDynamicList.
	 */
	public static List<BaseModel> getReadDynamic(int orgid, int since_id,
			int max_id) throws BizFailure, ZYException {
		int orgId = App.getCurrentUser().getDefaultOrgId();
		// A positive orgid replaces the user's default org, and 0 or a negative value keeps it;
		// e.g. with default 5, orgid 0 requests org 5 and orgid 8 requests org 8.
		if (orgId != orgid && orgid > 0) {
			orgId = orgid;
		}
		int userid = App.getCurrentUser().getId();

		String result = ReadWeb.getReadDynamic(orgId, since_id, max_id, 10, userid);

		return constructReadDynamicList(result);
	}
	
	public static List<BaseModel> getBookShelf(int since_id,
			int max_id) throws BizFailure, ZYException {
		int userid = App.getCurrentUser().getId();
		String result = ReadWeb.getBookShelf(userid, since_id, max_id, 10);

		return constructReadPersonalList(result);
	}

	/**
	 * Takes the org and user ids from the caller instead of App, and lets a JSONException from a
	 * reply that isn't a JSON object reach the caller unwrapped.
	 */
	public static ReadBank getReadingBank(int orgId, int since_id,
			int max_id, int userId) throws BizFailure, ZYException,
			JSONException {
		String result = ReadWeb.getReadingBank(orgId, userId, since_id, max_id, 10);
		JSONObject readBanObject = new JSONObject(result);
		return new ReadBank(readBanObject);
	}
	//获取图书分类
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, String> getBookCategory() throws BizFailure, ZYException{
		String result = ReadWeb.getBookCategory();
		try{
			Map<Integer, String> bookCa = new HashMap<Integer, String>();
			// A blank or literal "null" reply yields an empty map rather than a parse error.
			if (result.trim().equals("") || result.trim().equals("null"))
				return bookCa;
			
			JSONArray ja = new JSONArray(result);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				try {
					// Entries missing either field are skipped, and one whose key isn't an int is
					// dropped by the inner catch; a repeated key keeps the later value, e.g. key 1
					// with "A" and then "B" maps 1 to "B".
					if (jo.has("key") && jo.has("value")) {
						bookCa.put(jo.getInt("key"), jo.getString("value"));
					}
				} catch (JSONException e) {
				}
			}
			return bookCa;

		} catch(JSONException e) {
			// A reply that isn't a JSON array, or an element that isn't an object, ends here as a
			// ZYException without the original cause.
			throw new ZYException();
		}
		
	}

	/**
	 * Shared by getBookShelf and getBookBarList; an element whose BookInfo constructor throws is
	 * logged and skipped, so the list may be shorter than the array.
	 */
	private static List<BaseModel> constructReadPersonalList(
			String strReadDynamicJsonArray) throws ZYException {

		try {
			List<BaseModel> readPersonal = new ArrayList<BaseModel>();
			// trim() is called straight on the argument, so a non-null string is required;
			// getBookBarList checks for null before calling.
			if (strReadDynamicJsonArray.trim().equals("")
					|| strReadDynamicJsonArray.trim().equals("null"))
				return readPersonal;
			
			JSONArray ja = new JSONArray(strReadDynamicJsonArray);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				try {
					readPersonal.add(new BookInfo(jo));
				} catch (JSONException e) {
					Log.e("======= ReadBiz =======", "转换数据出错！！！");
				}
			}
			return readPersonal;

		} catch (JSONException e) {
			throw new ZYException();
		}

	}

	/**
	 * Follows the same steps as constructReadPersonalList but builds ReadDynamic objects and drops
	 * failing elements without logging.
	 */
	private static List<BaseModel> constructReadDynamicList(
			String strReadDynamicJsonArray) throws ZYException {

		try {
			List<BaseModel> readDynamic = new ArrayList<BaseModel>();
			if (strReadDynamicJsonArray.trim().equals("")
					|| strReadDynamicJsonArray.trim().equals("null"))
				return readDynamic;
			
			JSONArray ja = new JSONArray(strReadDynamicJsonArray);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				try {
					readDynamic.add(new ReadDynamic(jo));
				} catch (JSONException e) {
				}
			}
			return readDynamic;

		} catch (JSONException e) {
			Log.e("======= HMX =======", "is wrong!!!!!!!!!");
			throw new ZYException();
		}

	}
	
	/**
	 * 添加书籍介绍
	 */

	public static boolean AddBook(int userid, int orgId, String bookName,
			String wordNumber, int category, String corverJson)
			throws BizFailure, ZYException {
		boolean result = ReadWeb.AddBook(userid, orgId, bookName, wordNumber,
				category, corverJson);
		return result;
	}
	
	/**
	 * 添加课外读物书评
	 */

	public static boolean AddBookReviews(int defaultOrgId, int bookid, String reviews,String reviews_image,String mind_map)
			throws BizFailure, ZYException {
		boolean result = ReadWeb.AddBookReviews(defaultOrgId, bookid, reviews,
				reviews_image,mind_map);
		return result;
	}
	/**
	 * 获取某本书详细信息
	 * **/
	public static BookInfo getBookInfo(int bookId) throws BizFailure, ZYException, JSONException{
		
		String result = ReadWeb.getBookDetail(bookId);
		JSONObject jsonObject = new JSONObject(result);
		BookInfo book = new BookInfo(jsonObject);
		return book;
	}

	/**
	 * 添加到书架
	 * */
	public static boolean addToBookShelf(int bookId,int bookType){

		boolean addFlag=false;
		int orgId = App.getCurrentUser().getDefaultOrgId();
		int userId = App.getCurrentUser().getId();

		// ReadWeb failures are printed and swallowed, so the caller gets false both when the
		// server declines and when the request itself fails.
		try {
			addFlag=ReadWeb.addToBookShelf(bookId, orgId, userId, bookType);
		} catch (BizFailure e) {
			e.printStackTrace();
		} catch (ZYException e) {
			e.printStackTrace();
		}
		return addFlag;
	}
	
	
	/**
	 * 教师获取书吧
	 * **/
	public static List<BaseModel> getBookBarList(int sinceId,int maxId,int category,int page)throws BizFailure, ZYException, JSONException{
		
		List<BaseModel> bookList = new ArrayList<BaseModel>();
		int userId = App.getCurrentUser().getId();
		int orgId = App.getCurrentUser().getDefaultOrgId();
		
		String result = ReadWeb.getBookBarList(userId, orgId, category, sinceId, maxId, 10,page);
		
		// Null, empty and "null" replies skip the parser and return the empty list created above;
		// the ids come from the current user, and 10 rows are asked for along with the page
		// number.
		if(result!=null && !result.equals("")&&!result.equals("null")){
			bookList = constructReadPersonalList(result);
		}
		return bookList;
	}

	/**
	 * 喜欢动态
	 * **/
	public static int LikeReadDynamic (int bookshelf_id) throws BizFailure, ZYException {
		int uid = App.getCurrentUser().getId();
		int result = ReadWeb.LikeReadDynamic(uid, bookshelf_id);
		return result;
	}
	/**
	 * 取消喜欢
	 * **/
	public static int UnLikeReadDynamic (int bookshelf_id) throws BizFailure, ZYException {
		int uid = App.getCurrentUser().getId();
		int result = ReadWeb.UnLikeReadDynamic(uid, bookshelf_id);
		return result;
	}
	
	/**
	 * 获取评论列表
	 * **/
	public static List<BaseModel> GetComments(int bookshelf_id, int since_id,
			int max_id) throws BizFailure, ZYException {
	
		// Asks for 10 comments on one bookshelf entry; each array element becomes a Comment, and
		// one whose constructor throws is dropped.
		String result = ReadWeb.GetComments(bookshelf_id, since_id, max_id, 10);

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
	
		List<BaseModel> userList = new ArrayList<BaseModel>();
		JsonElement element = ReadWeb.GetLikes(bookshelf_id, maxId, count);
		// serializeNulls only matters when writing JSON; here Gson maps the reply array onto
		// WeiboLikedUser, and the anonymous TypeToken subclass keeps the List element type that
		// erasure would lose.
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<WeiboLikedUser> users = gson.fromJson(element,
				new TypeToken<List<WeiboLikedUser>>() {
				}.getType());
		userList.addAll(users);
		return userList;
	}
	
	/**
	 * 评论读书吧动态
	 * **/
	public static Comment CommentReadDynamic(int bookshelf_id, int reply_comment_id,
			String comment_content) throws BizFailure, ZYException {
	
		int uid  = App.getCurrentUser().getId();
		
		 JsonElement element = ReadWeb.CommentReadDynamic(uid, bookshelf_id, reply_comment_id,
				comment_content);
		 Comment comment = null;
		 try{
			 // The new comment is expected under a "comment" key; getString returns it as text
			 // that is parsed again, so a reply without that key, or one that fails to parse,
			 // gives null.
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
	
	public static int DeleteReadDynamicComment(int id) throws BizFailure, ZYException{
		int uid  = App.getCurrentUser().getId();
		JsonElement element= ReadWeb.DeleteReadDynamicComment(id, uid);
		Log.e("======= DeleteReadDynamic =======", "element :" + element);
		return 0;
	}
	/**
	 * 获取读书吧动态 老师
	 */
	public static List<BaseModel> GetReadingBankForTeacher(int orgid, int since_id, int max_id,int startDate,int endDate)throws BizFailure, ZYException {
		
		int orgId = App.getCurrentUser().getDefaultOrgId();
		if (orgId != orgid && orgid > 0) {
			orgId = orgid;
		}
		// Uses the same org override as getReadDynamic; startDate and endDate go to ReadWeb
		// unchanged with 10 rows requested, and failing ReadBankUserInfo elements are logged and
		// skipped.
		String result = ReadWeb.GetReadingBankForTeacher(orgId, since_id, max_id, 10,startDate,endDate);
		Log.e("======= GetReadingBankForTeacher =======", "result :" + result);
		try {
			List<BaseModel> readBankUserInfo =  new ArrayList<BaseModel>();
			if (result.trim().equals("") || result.trim().equals("null"))
				return readBankUserInfo;
			
			JSONArray ja = new JSONArray(result);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				try {
					readBankUserInfo.add(new ReadBankUserInfo(jo));
				} catch (JSONException e) {
					Log.e("======= ReadBiz =======", "转换数据出错！！！");
				}
			}
			return readBankUserInfo;

		} catch (JSONException e) {
			throw new ZYException();
		}
		
	}
	
	/**
	 * 老师获取书吧 - 新
	 */
	 public static List<BaseModel> GetBookBarListForTeacher(int orgid, int since_id, int max_id,int page) throws BizFailure,ZYException {

		int orgId = App.getCurrentUser().getDefaultOrgId();
		if (orgId != orgid && orgid > 0) {
			orgId = orgid;
		}
		
		// Repeats the BookInfo parsing of constructReadPersonalList inline, after the same org
		// override, and adds a page number to the request.
		String result = ReadWeb.GetBookBarListForTeacher(orgId, since_id, max_id, 10,page);
		Log.e("======= GetReadingBankForTeacher =======", "result :" + result);
				try {
					List<BaseModel> bookInfo =  new ArrayList<BaseModel>();
					if (result.trim().equals("") || result.trim().equals("null"))
						return bookInfo;
					
					JSONArray ja = new JSONArray(result);
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.getJSONObject(i);
						try {
							bookInfo.add(new BookInfo(jo));
						} catch (JSONException e) {
							Log.e("======= ReadBiz =======", "转换数据出错！！！");
						}
					}
					return bookInfo;

				} catch (JSONException e) {
					throw new ZYException();
				}
	}
	 
		/**
		 * 老师更改成长档案是否共享
		 * @param isOnOff （0，1）
		 * **/
		public static boolean SetGrowUpOnOff(int isOnOff) throws BizFailure, ZYException{
			int uid = App.getCurrentUser().getId();
			boolean result= ReadWeb.SetGrowUpOnOff(uid, isOnOff);
			return result;
		}
}
