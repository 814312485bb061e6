/*
 * Wraps the CareApi and CareAlbumApi server modules. Each method makes one request call with its
 * arguments as name/value pairs and then shapes the unwrapped result. Most methods return the
 * result as a JSON string via toString. A few return it as a JsonElement, int or boolean, and
 * deleteCare ignores it. Only publishCare wraps a failed conversion in ZYException; errors from
 * request propagate unchanged.
 */
package cn.evvavia.api.web;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.model.CareAlbum;

import com.google.gson.JsonElement;

public class CareWeb extends BaseWeb {
	private static final String MODULE_CARE = "CareApi";
	private static final String MODULE_ALBUM = "CareAlbumApi";
	
	/**
	 * Arguments go out under the server's names: orgIds as company_id, nSenderCate as sender_cate
	 * and nReceiver as receiver. pic, voice and video carry the given JSON strings as they are.
	 */
	public static Boolean publishCare(int type, String orgIds, String content, int nSenderCate,
			String nReceiver, String picJson, String audioJson, String videoJson) throws BizFailure,
			ZYException {
		JsonElement response = request(MODULE_CARE, "PublishCare",
			"type", type,
			"company_id", orgIds,
			"content", content,
			"sender_cate", nSenderCate, 
			"receiver", nReceiver,
			"pic",picJson, 
			"voice", audioJson, 
			"video", videoJson);		
		
		try {
			// A null result, or one getAsBoolean can't read, ends as a ZYException with no cause.
			return response.getAsBoolean();
		} catch (Exception e) {
			throw new ZYException();
		}		
	}
	
	public static String GetCareInfoList(String year, String month, String orgId, int studentid, int since_id, int max_id)
			throws BizFailure, ZYException {
		// since_id and max_id are both always sent, even when zero, unlike GetCareInfoHisList,
		// which sends only one paging value.
		JsonElement response = request(MODULE_CARE, "GetCareInfoList",
			"orgid", orgId,
			"year", year,
			"month", month, 
			"studentid", studentid, 
			"since_id", since_id,
			"max_id", max_id);
		
		// If the reply has no result field, response is null and toString throws
		// NullPointerException. The same holds for each toString return in this class.
		return response.toString();		
	}
	
	public static String GetInitCareInfoList(String orgId, int studentid)
			throws BizFailure, ZYException {
		JsonElement response = request(MODULE_CARE, "GetInitCareInfoList",
			"orgid", orgId,
			"studentid", studentid);
		
		return response.toString();		
	}
	
	public static String retrieveContacts(int orgId)
			throws BizFailure, ZYException {
		JsonElement response = request(MODULE_CARE, "GetStudents", 
				"orgid", orgId);
		
		return response.toString();
	}
	
	public static String GetCareRemark(int uid)
			throws BizFailure, ZYException {
		JsonElement response = request(MODULE_CARE, "GetCareRemark", 
				"uid", uid);
		
		return response.toString();
	}
	
	public static String GetCareInfoHisList(int orgId, int receiver, int maxId, int count)
			throws BizFailure , ZYException {
		JsonElement response = null;
		// A maxId of zero or less asks for the first page and sends count. A positive maxId sends
		// max_id and no count, so maxId 120 sends orgid, receiver and max_id=120.
		if(maxId <= 0)
			response = request(MODULE_CARE, "GetCareInfoHisList", 
				"orgid", orgId, "receiver", receiver, "count", count);
		else
			response = request(MODULE_CARE, "GetCareInfoHisList", 
				"orgid", orgId, "receiver", receiver, "max_id", maxId);
		
		return response.toString();
	}
	
	public static String GetCareRank(String orgId)
			throws BizFailure , ZYException {
		
		JsonElement response = request(MODULE_CARE, "GetCareValueTeacher", 
				"orgid", orgId);
		return response.toString();
	}
	
	public static String retrieveGroups(int orgId, int uid)
			throws BizFailure, ZYException {
			JsonElement response = request(MODULE_CARE, "GetCareGroup",
					"orgid", orgId,
					"uid", uid);
			return response.toString();	
	}
	
	public static String getStudentsInGroup(int groupId)
			throws BizFailure, ZYException {
		JsonElement response = request(MODULE_CARE, "GetStudentsInGroup", 
				"groupid", groupId);
		
		return response.toString();
	}
	
	/**
	 * The result is discarded, so failure shows only as an exception from request.
	 */
	public static void deleteCare(int careId, int orgId, int studentID)
			throws BizFailure,
			ZYException {
		request(MODULE_CARE, "DeleteCareRefresh",
				"id", careId, "orgid", orgId, "studentid", studentID);	
	}
	
	public static String GetCareInfoDynamic(int uid, int orgid, int since_id, int max_id, int count)
			throws BizFailure, ZYException {
		JsonElement response = request(MODULE_CARE, "GetCareInfoDynamic", 
				"uid", uid, "orgid", orgid, "since_id", since_id, "max_id", max_id, "count", count);
	
		return response.toString();
	}
	
	/**
	 * getAsInt reads the server's number. A result it can't read throws from getAsInt rather than
	 * becoming ZYException.
	 */
	public static int LikeCareDynamic(int uid, int care_id) throws BizFailure, ZYException {
		JsonElement response = request(MODULE_CARE, "LikeCareDynamic", 
				"uid", uid, "care_id", care_id);	
		return response.getAsInt();
	}
	
	public static int UnLikeCareDynamic(int uid, int care_id) throws BizFailure, ZYException {
		JsonElement response = request(MODULE_CARE, "UnLikeCareDynamic", 
				"uid", uid, "care_id", care_id);	
		return response.getAsInt();
	}
	
	public static String GetComments(int care_id, int since_id, int max_id, int count) throws BizFailure, ZYException {
		JsonElement response = request(MODULE_CARE, "GetComments", 
				"care_id", care_id, "since_id", since_id, "max_id", max_id, "count", count);	
		
		return response.toString();
	}
	
	public static JsonElement GetLikes(int care_id, int maxId, int count) throws BizFailure, ZYException {
		JsonElement response = request(MODULE_CARE, "GetLikes", 
				"care_id", care_id, "max_id", maxId, "count", count);	
		
		return response;
	}
	
	/**
	 * All four values are always sent, reply_comment_id included.
	 */
	public static JsonElement CommentCareDynamic(int uid, int care_id, int reply_comment_id, String comment_content ) throws BizFailure, ZYException {
		JsonElement response = request(MODULE_CARE, "CommentCareDynamic", 
				"uid", uid, "care_id", care_id, "reply_comment_id", reply_comment_id, "comment_content", comment_content );
		
		return response;
	}
	
	public static JsonElement DeleteCareDynamicComment(int id, int uid) throws BizFailure, ZYException {
		JsonElement response = request(MODULE_CARE, "DeleteCareDynamicComment", 
				"uid", uid, "id", id );
		
		return response;
	}
	
	public static String getCareAlbumByUid(int uid, int orgid)
			throws BizFailure, ZYException {
		JsonElement response = request(MODULE_ALBUM, "GetCareAlbumByUid",
				"uid", uid,
				"orgid", orgid);
		return response.toString();
	}
	
	public static String getAlbumInfoById(int id)
			throws BizFailure,
			ZYException {
		JsonElement response = request(MODULE_ALBUM,
				"GetCareAlbumByAlbumId", "albumId", id);
		return response.toString();
	}
	
	/**
	 * Both album writes send usertype "T". Saving also sends albumId, while createCareAlbum sends
	 * album_type CareAlbum.type_home instead.
	 */
	public static String saveCareAlbum(int templateId, int albumId, int uid, int studentId, int orgid, String name, String wishWord, String cover, String careIds)
			throws BizFailure,
			ZYException {
		JsonElement response = request(MODULE_ALBUM,
				"SaveCareAlbum", "template_id", templateId, "albumId", albumId ,"uid", uid, "student_id", studentId, "orgid", orgid, "name", name, 
				"wish_word", wishWord, "cover", cover, "care_ids", careIds, "usertype", "T");
		return response.toString();
	}
	
	public static String createCareAlbum(int templateId, int uid, int studentId, int orgid, String name, String wishWord, String cover, String careIds)
			throws BizFailure,
			ZYException {
		JsonElement response = request(MODULE_ALBUM,
				"CreateCareAlbum", "template_id", templateId, "uid", uid, "student_id", studentId, "orgid", orgid, "name", name, 
				"wish_word", wishWord, "cover", cover, "care_ids", careIds, "album_type", CareAlbum.type_home,"usertype", "T");
		return response.toString();
	}
	
	public static String getAlbumTemplate(int uid)
			throws BizFailure,
			ZYException {
		JsonElement response = request(MODULE_ALBUM, 
				"GetAlbumTemplate", "uid", uid);
		return response.toString();
	}
	
	/**
	 * account is sent as accountcode.
	 */
	public static String GetPayUrl(int uid, String account, int templateId)
			throws BizFailure, ZYException {
		JsonElement response = request(MODULE_ALBUM, 
				"GetPayUrl", "uid", uid, "accountcode", account, "template_id", templateId);
		return response.toString();
	}
	
	/**
	 * Unlike publishCare, a result getAsBoolean can't read throws directly, and a null result
	 * throws NullPointerException.
	 */
	public static boolean CheckIsCanShare(int uid, int templateId)
			throws BizFailure,
			ZYException {
		JsonElement response = request(MODULE_ALBUM, 
				"CheckIsCanShare", "uid", uid, "template_id", templateId);
		return response.getAsBoolean();
	}
	
}
