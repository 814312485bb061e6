/*
 * Wraps RecruitmentWeb calls for job postings: publishing, listing job categories and postings,
 * loading one posting with its comments, and uploading a picture. Replies come either as a
 * JsonElement that Gson maps onto PostType, Recruitment and AppComment, or as text read with
 * org.json. Every Recruitment these methods map has genPicsAndFiles called on it before it is
 * returned, and posting lists ask for 10 rows.
 */
package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.AddedAttachment;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.api.web.RecruitmentWeb;
import cn.evvavia.model.AppComment;
import cn.evvavia.model.AppCommentInfo;
import cn.evvavia.model.PostType;
import cn.evvavia.model.Recruitment;
import cn.evvavia.model.RecruitmentInfo;
import cn.evvavia.model.Weibo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecruitmentBiz extends BaseBiz {
	public static Weibo publish(int job, String description, String workPlace, String email,
			String picJson) throws BizFailure, ZYException {
		int orgId = App.getCurrentUser().getDefaultOrgId();
		Weibo weibo = null;
		// The post goes to the current user's default org; a reply that can't be read as a JSON
		// object for Weibo leaves null instead of throwing.
		try {
			weibo = new Weibo(new JSONObject(RecruitmentWeb.publish(orgId,
					job, description, workPlace, email, picJson)
					.toString()));
		} catch (JSONException e) {
		}
		return weibo;
	}

	public static List<PostType> retrieveJobCategories() throws BizFailure,
			ZYException {
		JsonElement element = RecruitmentWeb.retrieveJobCategories();
		Gson gson = new Gson();
		List<PostType> categories = gson.fromJson(element,
				new TypeToken<List<PostType>>() {
				}.getType());
		return categories;
	}

	public static List<BaseModel> retrieveRecruitments(int orgId,
			int jobCategoryId) throws BizFailure, ZYException {
		// Starts from maxId 0.
		return retrieveRecruitments(orgId, jobCategoryId, 0);
	}

	public static RecruitmentInfo retrieveRecruitmentInfo(int id)
			throws BizFailure, ZYException {
		String result = RecruitmentWeb.retrieveRecruitmentInfo(id, 10);

		return constructRecruitmentInfo(result);
	}

	public static List<BaseModel> retrieveRecruitments(int orgId,
			int jobCategoryId, int maxId) throws BizFailure, ZYException {
		JsonElement element = RecruitmentWeb.retrieveRecruitments(orgId,
				jobCategoryId, maxId, 10);
		Gson gson = new GsonBuilder().serializeNulls().create();
		List<Recruitment> recruits = gson.fromJson(element,
				new TypeToken<List<Recruitment>>() {
				}.getType());
		List<BaseModel> baseModels = new ArrayList<BaseModel>();
		// A JSONException from genPicsAndFiles is ignored, so the posting is still listed.
		for (Recruitment r : recruits) {
			try {
				r.genPicsAndFiles();
			} catch (JSONException e) {
			}
			baseModels.add(r);
		}
		return baseModels;
	}

	public static AddedAttachment uploadPic(File file) throws ZYException,
			BizFailure {
		JsonElement element = RecruitmentWeb.uploadPic(file);
		// The raw reply text and the local File are both handed to AddedAttachment.
		return new AddedAttachment(element.toString(), file);
	}

	private static RecruitmentInfo constructRecruitmentInfo(String strMsg)
			throws ZYException {
		try {
			RecruitmentInfo recruitmentInfo = new RecruitmentInfo();

			// Only the exact text {} means there is no posting and returns null. Otherwise
			// "lookperson" is mapped to a Recruitment and the same text is reparsed by
			// constructCommentInfo; any missing field becomes a ZYException with its cause.
			if (strMsg.equals("{}")) {
				recruitmentInfo = null;
			} else {
				String strInfo = new JSONObject(strMsg).getString("lookperson");

				Gson gson = new GsonBuilder().serializeNulls().create();
				Recruitment recruitment = gson.fromJson(strInfo,
						Recruitment.class);
				recruitment.genPicsAndFiles();
				recruitmentInfo.setRecruitment(recruitment);

				AppCommentInfo comment = constructCommentInfo(strMsg);
				recruitmentInfo.setAppComment(comment);
			}

			return recruitmentInfo;

		} catch (JSONException e) {
			throw new ZYException(e);
		}
	}

	/**
	 * Reads "comments", a JSON array text mapped to AppComment objects, and "comment", an integer
	 * stored as the count exactly as sent rather than derived from the list size.
	 */
	private static AppCommentInfo constructCommentInfo(String strMsg)
			throws ZYException {

		try {
			JSONObject jo = new JSONObject(strMsg);
			String strComment = jo.getString("comments");
			int iCommentCount = jo.getInt("comment");

			AppCommentInfo comment = new AppCommentInfo();

			Gson gson = new GsonBuilder().serializeNulls().create();
			List<AppComment> commentInfos = gson.fromJson(strComment,
					new TypeToken<List<AppComment>>() {
					}.getType());
			comment.setComments(commentInfos);
			comment.setCommentCount(iCommentCount);

			return comment;

		} catch (JSONException e) {
			throw new ZYException();
		}
	}
}
