/*
 * Static wrappers for the "StatusesApi" server module, covering posts, comments, likes, reposts,
 * uploads and notification lists. Every call goes through the inherited request, buildRequestUrl,
 * parseResponse or download helpers. The module name comes first, then an action name, then
 * alternating parameter names and values. Results come back as JSON text, a raw JsonElement, or a
 * single int or boolean read from the response. Paging uses maxId, and some methods leave out
 * max_id when it is not positive. The three upload methods instead post a multipart form built
 * from the session's token and the current user's default org id.
 */
package cn.evvavia.api.web;

import cn.allrun.android.utils.Compress;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.api.biz.binary.FormFile;
import cn.evvavia.api.biz.binary.FormPost;
import cn.evvavia.model.Comment;
import cn.evvavia.model.Weibo;

import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;

public class WeiboWeb extends BaseWeb {
	/**
	 * Passed first to every request, buildRequestUrl and download call in this class, so all
	 * actions here go to this one module.
	 */
	private static final String MODULE_WEIBO = "StatusesApi";

	public static String retrieveWeibos(int orgId, int maxId, int count,
			int categoryId, int schoolId) throws BizFailure, ZYException {
		JsonElement element;

		// A maxId of 0 or less means the first page, which sends count and no max_id. Later pages
		// send max_id but not count, so for example maxId=120 sends company_id, max_id=120, cateid
		// and school_id only.
		if (maxId <= 0) {
			element = request(MODULE_WEIBO, "public_timeline_new", "company_id",
					orgId, "count", count, "cateid", categoryId, "school_id", schoolId);
		} else {
			element = request(MODULE_WEIBO, "public_timeline_new", "company_id",
					orgId, "max_id", maxId, "cateid", categoryId, "school_id",
					schoolId);
		}
		return element.toString();
	}

	public static String retrieveTranspondWeibos(int weiboId, int maxId,
			int count) throws BizFailure, ZYException {

		// Unlike the timeline methods, max_id is sent even when it is 0 or negative.
		JsonElement element = request(MODULE_WEIBO, "weibo_transpond", "id",
				weiboId, "max_id", maxId, "count", count);

		return element.toString();
	}

	// 发送文字和文件服务
	public static String publishWeibo(String orgIds, String content,
			String strPicInfo, String strAudioInfo, String strVideoInfo,
			String strFileInfo, int privacy, int cateId) throws BizFailure, ZYException {
		// 发送微博
		JsonElement element = request(MODULE_WEIBO, "publish", "company_id",
				orgIds, "content", content, "reltype", privacy, "pic",
				strPicInfo, "file", strFileInfo, "voice", strAudioInfo,
				"video", strVideoInfo,"cateid",cateId);

		// Any exception from toString is rethrown as a new ZYException that carries no cause.
		try {
			return element.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}

	/**
	 * Uses the same publish action as publishWeibo but adds addon_type_data from strSinaAutoSend,
	 * and sends neither video nor cateid.
	 */
	public static String publishWeiboWithSina(String orgIds, String content,
			String strPicInfo, String strAudioInfo, String strFileInfo,
			int privacy, String strSinaAutoSend) throws BizFailure, ZYException {
		// 发送微博
		JsonElement element = request(MODULE_WEIBO, "publish", "company_id",
				orgIds, "content", content, "reltype", privacy, "pic",
				strPicInfo, "file", strFileInfo, "voice", strAudioInfo,
				"addon_type_data", strSinaAutoSend);

		try {
			return element.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}

	public static String publishSync(String orgIds, String content,
			String strPicInfo, String strFileInfo, int privacy, int nGroupTag)
			throws BizFailure, ZYException {

		JsonElement element;
		// -1 is the sentinel for no group. With it, relevancy is left out entirely; any other
		// value is sent, for example nGroupTag=5 sends relevancy=5.
		if (nGroupTag != -1) {
			element = request(MODULE_WEIBO, "publish_sync", "company_id",
					orgIds, "content", content, "reltype", privacy, "pic",
					strPicInfo, "file", strFileInfo, "relevancy", nGroupTag);
		} else {
			element = request(MODULE_WEIBO, "publish_sync", "company_id",
					orgIds, "content", content, "reltype", privacy, "pic",
					strPicInfo, "file", strFileInfo);
		}

		try {
			return element.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}

	/**
	 * This overload takes nGroupTag as a String and always sends it as relevancy, together with a
	 * fixed relprivacy of 1.
	 */
	public static String publishWeibo(String orgIds, String content,
			String strPicInfo, String strFileInfo, int privacy,
			String nGroupTag) throws BizFailure, ZYException {
		JsonElement element = request(MODULE_WEIBO, "publish", "company_id",
				orgIds, "content", content, "reltype", privacy, "relevancy",
				nGroupTag, "relprivacy", 1, "pic", strPicInfo, "file",
				strFileInfo);

		try {
			return element.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}

	public static String publishGroupWeiboWithSina(String orgIds,
			String content, String strPicInfo, String strFileInfo,
			int privacy, String nGroupTag, String strSinaAutoSend)
			throws BizFailure, ZYException {
		// Same parameters as the String overload of publishWeibo, plus addon_type_data.
		JsonElement element = request(MODULE_WEIBO, "publish", "company_id",
				orgIds, "content", content, "reltype", privacy, "relevancy",
				nGroupTag, "relprivacy", 1, "pic", strPicInfo, "file",
				strFileInfo, "addon_type_data", strSinaAutoSend);

		try {
			return element.toString();
		} catch (Exception e) {
			throw new ZYException();
		}
	}

	public static String retrieveWeiboDetail(int weiboId) throws BizFailure,
			ZYException {

		// Sends only the id, whereas getWeibo calls the same show action with company_id as well
		// and returns the element unconverted.
		JsonElement element = request(MODULE_WEIBO, "show", "id", weiboId);

		return element.toString();
	}

	public static int likeWeibo(int orgId, int weiboId) throws BizFailure,
			ZYException {

		JsonElement element = request(MODULE_WEIBO, "weibo_like", "company_id",
				orgId, "id", weiboId);

		// getAsInt needs the response to be a single numeric value. An object, array or JSON null
		// makes Gson throw instead of returning.
		return element.getAsInt();
	}
	public static JsonElement getWeibo(int orgId,int weiboId) throws BizFailure, ZYException{
		JsonElement element=request(MODULE_WEIBO, "show", "company_id",
				orgId,"id",weiboId);
		return element;
	}

	public static int unlikeWeibo(int weiboId) throws BizFailure, ZYException {

		JsonElement element = request(MODULE_WEIBO, "weibo_unlike", "id",
				weiboId);

		return element.getAsInt();
	}

	public static boolean deleteWeibo(int weiboId) throws BizFailure,
			ZYException {

		JsonElement element = request(MODULE_WEIBO, "destroy", "id", weiboId);

		// Like the int readers, this needs a single primitive in the response, here read as a
		// boolean.
		return element.getAsBoolean();
	}

	public static String retrieveContacts(int orgId) throws BizFailure,
			ZYException {

		return request(MODULE_WEIBO, "getContacts", "company_id", orgId)
				.toString();
	}

	public static JsonElement uploadPic(File file) throws ZYException,
			BizFailure {

		// Uploads bypass request. The URL is built for the upload action and the form is posted
		// directly with FormPost. The reply text then goes through parseResponse, so it is checked
		// the same way as other responses.
		String url = buildRequestUrl(MODULE_WEIBO, "upload");

		// The picture goes through Compress.compressPic before being wrapped. Voice and video
		// instead stream the file unchanged.
		FormFile formFile = new FormFile(Compress.compressPic(file),
				file.getName(), "pic", "application/octet-stream");

		HashMap<String, String> param = new HashMap<String, String>();

		// The token and org id are read from the app session on each call, and the session's
		// current user is dereferenced. company_id is the user's default org, not the org id
		// cached in AppLocalCache.
		App app = (App) App.getAppContext();
		param.put("access_token", app.getAppSession().getToken());
		param.put("company_id",
				String.valueOf(app.getAppSession().getCurrentUser()
						.getDefaultOrgId()));
		param.put("from", "2");
		String result = FormPost.post(url, param, formFile);
		JsonElement element = parseResponse(result);

		return element;
	}

	public static JsonElement uploadVoice(File file) throws ZYException,
			BizFailure, FileNotFoundException {

		String url = buildRequestUrl(MODULE_WEIBO, "upload");

		// new FileInputStream throws FileNotFoundException for a missing file, before any network
		// call is made.
		FormFile formFile = new FormFile(new FileInputStream(file),
				file.getName(), "voice", "application/octet-stream");

		HashMap<String, String> param = new HashMap<String, String>();

		App app = (App) App.getAppContext();
		param.put("access_token", app.getAppSession().getToken());
		param.put("company_id",
				String.valueOf(app.getAppSession().getCurrentUser()
						.getDefaultOrgId()));
		param.put("from", "2");
		String result = FormPost.post(url, param, formFile);
		JsonElement element = parseResponse(result);

		return element;
	}
	public static JsonElement uploadVoiceMp4(File file) throws ZYException,
	BizFailure, FileNotFoundException {
	
	String url = buildRequestUrl(MODULE_WEIBO, "upload");
	
	// Same flow as uploadVoice; only the form field name differs ("video").
	FormFile formFile = new FormFile(new FileInputStream(file),
			file.getName(), "video", "application/octet-stream");
	
	HashMap<String, String> param = new HashMap<String, String>();
	
	App app = (App) App.getAppContext();
	param.put("access_token", app.getAppSession().getToken());
	param.put("company_id",
			String.valueOf(app.getAppSession().getCurrentUser()
					.getDefaultOrgId()));
	param.put("from", "2");
	String result = FormPost.post(url, param, formFile);
	JsonElement element = parseResponse(result);
	
	return element;
}

	public static String retrieveTopics(int orgId, int count)
			throws BizFailure, ZYException {

		JsonElement element = request(MODULE_WEIBO, "topics", "company_id",
				orgId, "count", count);

		return element.toString();
	}

	public static String retrieveComments(int weiboId, int maxId)
			throws BizFailure, ZYException {

		JsonElement element = request(MODULE_WEIBO, "comments", "id", weiboId,
				"max_id", maxId);

		return element.toString();
	}

	// 评论微博
	public static JsonElement comment(int orgId, Comment comment,
			String strPicInfo, String strVoiceInfo) throws BizFailure,
			ZYException {

		// transpond is the ordinal of the comment's type enum, so reordering that enum's constants
		// changes the number sent. comment.getWeibo() must not be null.
		JsonElement element = request(MODULE_WEIBO, "comment", "weibo_id",
				comment.getWeibo().getWeiboId(), "transpond", comment.getType()
						.ordinal(), "comment_content", comment.getContent(),
				"reply_comment_id", comment.getReplyCommentId(), "company_id",
				orgId, "pic", strPicInfo, "voice", strVoiceInfo);

		return element;

	}

	public static int deleteComment(int orgId, int commentId)
			throws BizFailure, ZYException {

		JsonElement element = request(MODULE_WEIBO, "commentDestroy",
				"company_id", orgId, "id", commentId);

		return element.getAsInt();
	}

	public static JsonElement forward(int orgId, Weibo weibo, boolean comment)
			throws BizFailure, ZYException {

		JsonElement element;

		// Both branches post the same repost_new action with the transposed post's id, so
		// weibo.getTranspond() must not be null. When comment is true, reply_data is also sent,
		// carrying that same id.
		if (!comment)
			element = request(MODULE_WEIBO, "repost_new", "content",
					weibo.getContent(), "company_id", orgId, "transpond_id",
					weibo.getTranspond().getWeiboId());
		else
			element = request(MODULE_WEIBO, "repost_new", "content",
					weibo.getContent(), "company_id", orgId, "transpond_id",
					weibo.getTranspond().getWeiboId(), "reply_data", weibo
							.getTranspond().getWeiboId());

		return element;
	}

	public static String retrieveWeibosOfUser(int orgId, int userId,
			int maxId, int count) throws BizFailure, ZYException {

		JsonElement element;

		// Unlike retrieveWeibos, count is sent on every page, and max_id only when maxId is above
		// 0.
		if (maxId > 0) {
			element = request(MODULE_WEIBO, "user_timeline", "company_id",
					orgId, "user_id", userId, "max_id", maxId, "count", count);
		} else {
			element = request(MODULE_WEIBO, "user_timeline", "company_id",
					orgId, "user_id", userId, "count", count);
		}

		return element.toString();
	}

	public static String retrieveWeibosOfTopic(String topic, int orgId,
			int maxId, int count) throws BizFailure, ZYException {

		JsonElement element;

		// Same paging rule as retrieveWeibosOfUser, with the topic string sent as key.
		if (maxId > 0) {
			element = request(MODULE_WEIBO, "search", "company_id", orgId,
					"key", topic, "max_id", maxId, "count", count);
		} else {
			element = request(MODULE_WEIBO, "search", "company_id", orgId,
					"key", topic, "count", count);
		}

		return element.toString();
	}

	// 下载文件
	public static InputStream download(int orgId, String fileId)
			throws BizFailure, ZYException {

		// Uses the inherited download helper, so the response is handed back as a stream rather
		// than parsed as JSON.
		return download(MODULE_WEIBO, "downloadFile", "company_id",
				orgId, "id", fileId);
	}

	/*
	 * 返回@评论消息列表
	 */
	public static JsonElement retrieveMentions(int maxId, int count)
			throws BizFailure, ZYException {

		// max_id and count are passed as given, with no special first-page case.
		return request(MODULE_WEIBO, "mentions", "max_id", maxId, "count", count);

	}

	/**
	 * 返回喜欢微博消息列表
	 * 
	 * @param count
	 *            每页显示数量
	 * @param maxId
	 *            分页参数
	 * @return 包含喜欢微博对象列表的json
	 */
	public static JsonElement retrieveLikedWeibos(int maxId, int count)
			throws BizFailure, ZYException {

		return request(MODULE_WEIBO, "notify_like", "max_id", maxId, "count",
				count);

	}

	/**
	 * 返回我的应用评论
	 * 
	 * @param count
	 *            每页显示数量
	 * @param maxId
	 *            分页参数
	 * @return 包含我的应用评论对象列表的json
	 */
	public static JsonElement retrieveMyAppComments(int maxId, int count)
			throws BizFailure, ZYException {

		return request(MODULE_WEIBO, "comments_receive_global", "max_id", maxId,
				"count", count);

	}

	/**
	 * 返回我的微博评论
	 * 
	 * @param count
	 *            每页显示数量
	 * @param maxId
	 *            分页参数
	 * @return 包含我的微博评论对象列表的json
	 */
	public static JsonElement retrieveMyWeiboComments(int maxId, int count)
			throws BizFailure, ZYException {

		return request(MODULE_WEIBO, "comments_receive_weibo", "max_id", maxId,
				"count", count);

	}

	/**
	 * 返回通知信息
	 * 
	 * @return 包含通知信息对象列表的json
	 */
	public static JsonElement retrieveNotices() throws BizFailure, ZYException {
		return request(MODULE_WEIBO, "notify_notice");
	}

	/**
	 * 返回喜欢该微博的用户列表
	 * 
	 * @param maxId
	 *            分页参数
	 * @return json
	 */
	public static JsonElement getWeiboLikePersons(int weiboId, int maxId,
			int count) throws BizFailure, ZYException {
		return request(MODULE_WEIBO, "weibo_like_person", "id", weiboId,
				"max_id", maxId, "count", count);
	}

	/**
	 * 返回微博详情中的用户列表
	 * 
	 * @return json
	 */
	public static JsonElement getWeiboDetailLikePersons(int orgId, int weiboId)
			throws BizFailure, ZYException {
		// This action takes the org id under "orgid" rather than "company_id".
		return request(MODULE_WEIBO, "weibo_notcomment_person", "orgid", orgId,
				"id", weiboId);
	}

	/**
	 * 发消息获取分类
	 * 
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement getWeiboCategory(int orgId) throws BizFailure,
			ZYException {

		return request(MODULE_WEIBO, "weibo_category", "orgid", orgId);
	}

	/**
	 * 获取广场管理获取分类列表
	 * 
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement retrieveCategorys() throws BizFailure,
			ZYException {
		// Sends no parameters beyond the module and action names.
		return request(MODULE_WEIBO, "getCategoryList");
	}
}
