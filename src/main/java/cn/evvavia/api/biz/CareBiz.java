/*
 * Business layer for the care feature. Each method calls CareWeb and then turns the returned JSON
 * text into model objects, or passes the result straight back. Most list parsers share one rule: a
 * top-level parse failure becomes ZYException, while an item whose constructor throws
 * JSONException is dropped and the rest are kept. Many methods read the user id or default
 * organization from App.getCurrentUser, so they need a logged-in session. Paging uses since_id and
 * max_id cursors, and several calls pass a literal page size of 10.
 */
package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.api.web.CareWeb;
import cn.evvavia.model.Care;
import cn.evvavia.model.CareAlbum;
import cn.evvavia.model.CareAlbumTemplate;
import cn.evvavia.model.CareDynamicInfo;
import cn.evvavia.model.CareGroup;
import cn.evvavia.model.CareInitInfo;
import cn.evvavia.model.CareStudentInfo;
import cn.evvavia.model.Comment;
import cn.evvavia.model.Department;
import cn.evvavia.model.Employee;
import cn.evvavia.model.OrgStructNode;
import cn.evvavia.model.Student;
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

public class CareBiz extends BaseBiz{
	/**
	 * orgId and content go to CareWeb in the reverse of this method's parameter order, with a
	 * fixed 1 inserted after content.
	 */
	public static Boolean publishCare(int type, String content, String nReceiver, String orgId,String picJson,String audioJson,String videoJson) throws BizFailure, ZYException{
		Boolean result = CareWeb.publishCare(type,orgId,content,1,nReceiver,picJson,audioJson,videoJson);
		return result;
	}
	/**
	 * A malformed response surfaces here as JSONException, not ZYException.
	 */
	public static CareInitInfo getInitCareInfoList(String orgId,int studentId) throws BizFailure, ZYException, JSONException{
		String result = CareWeb.GetInitCareInfoList(orgId, studentId);
		JSONObject jsonObject = new JSONObject(result);
		return new CareInitInfo(jsonObject);
	}
	
	/**
	 * The organization always comes from the current user's default, not from a parameter.
	 */
	public static CareInitInfo getCareInfoList(String year,String month,int studentid, int since_id, int max_id) throws BizFailure, ZYException, JSONException{
		User userCurr = App.getCurrentUser();
		String orgId = String.valueOf(userCurr.getDefaultOrgId());
		String result = CareWeb.GetCareInfoList(year, month, orgId, studentid, since_id, max_id);
		JSONObject jsonObject = new JSONObject(result);
		return new CareInitInfo(jsonObject);
	}
	
	/**
	 * Departments are added first, then employees, each wrapped in OrgStructNode with true marking
	 * a department. A missing depts or emps key fails the whole call with ZYException.
	 */
	public static  List<OrgStructNode> retrieveContacts(int orgId) throws BizFailure, ZYException{
		String result = CareWeb.retrieveContacts(orgId);
		List<OrgStructNode> orgNodes = new ArrayList<OrgStructNode>();
		try{
			JSONObject contactsData = new JSONObject(result);
			JSONArray jaDepts = contactsData.getJSONArray("depts");
			for (int i=0; i < jaDepts.length(); i++){
				try{
					orgNodes.add(new OrgStructNode(true,new Department(jaDepts.getJSONObject(i))));
				}catch (JSONException e){
					
				}
			}
			JSONArray jaEmps = contactsData.getJSONArray("emps");
			for (int i=0; i < jaEmps.length(); i++){
				try{
					orgNodes.add(new OrgStructNode(false,new Employee(jaEmps.getJSONObject(i))));
				}catch (JSONException e){
					
				}
			}
			return orgNodes;
		}catch (JSONException e) {
			throw new ZYException();
		}
	}
	/**
	 * Collects the remark string of each object in the returned array; entries without a remark
	 * key are skipped.
	 */
	public static  List<String> GetCareRemark() throws BizFailure, ZYException{
		User curUser = App.getCurrentUser();
		String result = CareWeb.GetCareRemark(curUser.getId());
		 List<String> listRemark = new ArrayList<String>();
		 
		 try{
			JSONArray remarkData = new JSONArray(result);
			for(int i=0; i < remarkData.length(); i++){
				JSONObject tempObject = null;
				
				try{
					tempObject = remarkData.getJSONObject(i);
					listRemark.add(tempObject.getString("remark") );
				}catch (JSONException e){
					
				}
			}
			 return listRemark;
			
		}catch (JSONException e){
			throw new ZYException();
		}
	}
	/**
	 * Requests a page of 10 and parses it with constructCareList.
	 */
	public static List<BaseModel> GetCareInfoHisList(int orgId, int receiver, int maxId) throws BizFailure, ZYException{
		String returnData = CareWeb.GetCareInfoHisList(orgId,receiver,maxId,10);
		return constructCareList(returnData);
	}
	
	/**
	 * Shared parser for care arrays. A single bad Care is skipped, but a non-array response or a
	 * non-object element throws ZYException.
	 */
	private static List<BaseModel> constructCareList(String strCareJsonArray) throws ZYException{
		try{
			
			List<BaseModel> cares = new ArrayList<BaseModel>();
			JSONArray ja = new JSONArray(strCareJsonArray);
			for(int i=0; i<ja.length(); i++){
				JSONObject jo = ja.getJSONObject(i);
				try{
						cares.add(new Care(jo));
				}catch(JSONException e){
					
				}
			}
			
			return cares;
		}catch(JSONException e){
			throw new ZYException();
		}
	}
	
	/**
	 * No outer catch here, so a malformed response or a non-object element reaches the caller as
	 * JSONException.
	 */
	public static List<BaseModel> GetCareRank (String orgId)  throws JSONException, BizFailure, ZYException{
		String result = CareWeb.GetCareRank(orgId);
		JSONArray jsonArray = new JSONArray(result);
		List<BaseModel> listCareRank = new ArrayList<BaseModel>();
		for(int i=0; i < jsonArray.length(); i++) {
			JSONObject jo = jsonArray.getJSONObject(i);
			try{
				listCareRank.add(new CareStudentInfo(jo));
			}catch(JSONException e){
				
			}
		}

		return listCareRank;
	}
	
	
	/**
	 * Applies the same skip-bad-items rule to CareGroup entries.
	 */
	public static List<CareGroup> retrieveGroups(int orgId, int uid) throws BizFailure, ZYException{
		String result = CareWeb.retrieveGroups(orgId, uid);
		List<CareGroup> orgNodes = new ArrayList<CareGroup>();
		try{
			JSONArray jaEmps = new JSONArray(result);
			for (int i=0; i < jaEmps.length(); i++){
				try{
					orgNodes.add(new CareGroup(jaEmps.getJSONObject(i)));
				}catch (JSONException e){
					
				}
			}
			return orgNodes;
		}catch (JSONException e) {
			throw new ZYException();
		}
	}
	
	/**
	 * Builds Student objects for the group; an unparsable response becomes ZYException.
	 */
	public static List<Student> getStudentsInGroup(int groupId) throws BizFailure, ZYException{
		String result = CareWeb.getStudentsInGroup(groupId);
		List<Student> students = new ArrayList<Student>();
		try{
			JSONArray jaEmps = new JSONArray(result);
			for (int i=0; i < jaEmps.length(); i++){
				try{
					students.add(new Student(jaEmps.getJSONObject(i)));
				}catch (JSONException e){
					
				}
			}
			return students;
		}catch (JSONException e) {
			throw new ZYException();
		}
	}
	
	public static void deleteCare(int careId, int orgId,int studentID) throws BizFailure,ZYException{
		CareWeb.deleteCare(careId, orgId, studentID);
	}
	/**
	 * The given orgid replaces the default organization only when it is positive and different.
	 * For example, 0 or -1 keeps the default, while 7 uses 7. A blank or "null" response yields an
	 * empty list before any parsing.
	 */
	public static List<BaseModel> GetCareInfoDynamic(int orgid,int since_id,int max_id)throws BizFailure, ZYException{
		User userCurr = App.getCurrentUser();
		int uid = userCurr.getId();
		int orgId = userCurr.getDefaultOrgId();
		if (orgId!=orgid && orgid > 0){
			orgId =  orgid;
		}
		String result = CareWeb.GetCareInfoDynamic(uid, orgId, since_id, max_id, 10) ;
		
		try{
			List<BaseModel> readPersonal = new ArrayList<BaseModel>();
			if(result.trim().equals("")||result.trim().equals("null")) return readPersonal;
			
			JSONArray ja = new JSONArray(result);
			for(int i=0; i<ja.length(); i++){
				JSONObject jo = ja.getJSONObject(i);
				try{
					readPersonal.add(new CareDynamicInfo(jo));
				}catch(JSONException e){
					
				}
			}
			return readPersonal;
		}catch(JSONException e){
			throw new ZYException();
		}
			
	}
	
	/**
	 * Returns CareWeb's integer result unchanged, with the current user as the liker.
	 */
	public static int LikeCareDynamic(int care_id)throws BizFailure, ZYException{
		
		int uid = App.getCurrentUser().getId();
		int result = CareWeb.LikeCareDynamic(uid, care_id) ;
		
		return result;
	}
	
	public static int UnLikeCareDynamic(int care_id)throws BizFailure, ZYException{
		
		int uid = App.getCurrentUser().getId();
		int result = CareWeb.UnLikeCareDynamic(uid, care_id) ;
		return result;
	}
	
	
	/**
	 * Pages comments by since_id and max_id, 10 per page, skipping entries that fail to parse.
	 */
	public static List<BaseModel> GetComments(int care_id,int since_id,int max_id)throws BizFailure, ZYException{
		
		String result = CareWeb.GetComments(care_id, since_id, max_id, 10) ;
		try{
			List<BaseModel> comments = new ArrayList<BaseModel>();
			JSONArray ja = new JSONArray(result);
			for(int i=0; i<ja.length(); i++){
				JSONObject jo = ja.getJSONObject(i);
				try{
					comments.add(new Comment(jo));
				}catch(JSONException e){
					
				}
			}
			return comments;
		}catch(JSONException e){
			throw new ZYException();
		}
	}
	
	
	/**
	 * Gson maps the likers to WeiboLikedUser, and they are copied into a BaseModel list.
	 */
	public static List<BaseModel> GetLikes(int care_id,int maxId,int count)throws BizFailure, ZYException{
		 List<BaseModel> userList = new ArrayList<BaseModel>();
		 
		JsonElement result = CareWeb.GetLikes(care_id, maxId, count);
		Gson gson = new GsonBuilder().serializeNulls().create();
		java.lang.reflect.Type listType = new TypeToken<List<WeiboLikedUser>>() {}.getType();
		List<WeiboLikedUser> users = gson.fromJson(result,listType);
		 userList.addAll(users);
		return userList;
	}
	
	
	/**
	 * The comment arrives as a string under the comment key and is parsed a second time. Returns
	 * null when that key is absent or parsing fails.
	 */
	public static Comment CommentCareDynamic(int care_id,int reply_comment_id, String comment_content) throws BizFailure, ZYException{
		int uid = App.getCurrentUser().getId();
		
		JsonElement element = CareWeb.CommentCareDynamic(uid, care_id, reply_comment_id, comment_content);
		Comment comment = null;
		try {
			JSONObject tempJSO = new JSONObject(element.toString());
			
			if (tempJSO.has("comment")) {
				comment = new Comment(new JSONObject(tempJSO.getString("comment")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			comment = null;
		}

		return comment;
	}
	
	
	/**
	 * Returns 0 whenever CareWeb does not throw.
	 */
	public static int DeleteCareDynamicComment(int id)throws BizFailure, ZYException{
		
		int uid = App.getCurrentUser().getId();
		CareWeb.DeleteCareDynamicComment(id, uid) ;
		return 0;
	}
	
	
	/**
	 * An orgid of 0 or -1 selects the current user's default organization. Unlike the skipping
	 * parsers, a bad album entry or malformed response throws JSONException. Both branches return
	 * the same list, which is empty when the array is empty.
	 */
	public static List<BaseModel> getCareAlbumByUid(int orgid)throws BizFailure, ZYException, JSONException{
		int uid = App.getCurrentUser().getId();
		int targetOrgId = (orgid == 0 || orgid == -1)? App.getCurrentUser().getDefaultOrgId() : orgid;
		List<BaseModel> albumList = new ArrayList<BaseModel>();
		String result = CareWeb.getCareAlbumByUid(uid, targetOrgId);	
		JSONArray jsonArray = new JSONArray(result);
		if(jsonArray.length() > 0) {
			for(int i =0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				albumList.add(new CareAlbum(jsonObject));
			}	
		return albumList;
		}else {
			return albumList;
		}
	}
	
	/**
	 * Parses a single album object; JSON errors reach the caller unchanged.
	 */
	public static CareAlbum getAlbumInfoById(int albumid)throws BizFailure, ZYException, JSONException{
		String result = CareWeb.getAlbumInfoById(albumid);
		JSONObject jsonObject = new JSONObject(result);
		return new CareAlbum(jsonObject);
	}
	
	/**
	 * Always sends a student id of 0 and returns CareWeb's response text as it is.
	 */
	public static  String saveCareAlbum(int orgid,int templateId,int albumId,String name,String wishWord,String cover,String careIds)
			throws BizFailure, ZYException{
		 int uid = App.getCurrentUser().getId();
		 int studentId = 0;
		 return CareWeb.saveCareAlbum(templateId, albumId, uid, studentId, orgid, name, wishWord, cover, careIds);		
	}
	
	
	/**
	 * Like saveCareAlbum but without an album id, and it also sends a student id of 0.
	 */
	public static String createCareAlbum(int orgid,int templateId,String name,String wishWord,String cover,String careIds)throws BizFailure, ZYException{
		int uid = App.getCurrentUser().getId();
		int studentId = 0;
		return CareWeb.createCareAlbum(templateId, uid, studentId, orgid, name, wishWord, cover, careIds);
	}

	/**
	 * Forwards the current user id, account and template id to CareWeb and returns its response
	 * text.
	 */
	public static String GetPayUrl(int templateId,String account)throws BizFailure, ZYException{
		int uid = App.getCurrentUser().getId(); 
		return CareWeb.GetPayUrl(uid, account, templateId);
	}
	
	/**
	 * Asks CareWeb whether the current user may share the given template.
	 */
	public static boolean CheckIsCanShare(int templateId)throws BizFailure,ZYException{
		 int uid = App.getCurrentUser().getId();
		 return CareWeb.CheckIsCanShare(uid, templateId);
	}
	
	/**
	 * Loads the templates for the current user; a bad entry throws JSONException instead of being
	 * skipped.
	 */
	public static List<BaseModel> getAlbumTemplate()throws BizFailure,ZYException, JSONException{
		 int uid = App.getCurrentUser().getId();
		 List<BaseModel> templateList = new ArrayList<BaseModel>();
		String result = CareWeb.getAlbumTemplate(uid);	
		JSONArray jsonArray = new JSONArray(result);
		if(jsonArray.length() > 0) {
			for(int i =0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				templateList.add(new CareAlbumTemplate(jsonObject));
			}	
		return templateList;
		}else {
			return templateList;
		}
	}
}
