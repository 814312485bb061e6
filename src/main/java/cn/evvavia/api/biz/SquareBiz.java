/*
 * Serves the square views: a combined groups-and-servings summary (SG), paged activity and policy
 * lists, single activity or policy details with their comments, posting and deleting comments, and
 * new-version detection. The list methods decode with Gson and call genPicsAndFiles on each item,
 * keeping items whose attachment parsing fails. The detail methods take raw response text, return
 * null for exactly "{}", and otherwise read the item under its key. They then reuse
 * constructCommentInfo on the same text to read the comment list and count. Every paged call
 * passes a fixed count of 10.
 */
package cn.evvavia.api.biz;

import cn.allrun.android.utils.HttpUtil;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.api.web.SquareWeb;
import cn.evvavia.model.Activity;
import cn.evvavia.model.ActivityInfo;
import cn.evvavia.model.AppComment;
import cn.evvavia.model.AppCommentInfo;
import cn.evvavia.model.Group;
import cn.evvavia.model.Policy;
import cn.evvavia.model.PolicyInfo;
import cn.evvavia.model.Serving;
import cn.evvavia.model.VersionDescription;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SquareBiz extends BaseBiz
{
	
	public static SG retrieveSG() throws BizFailure, ZYException
	{

		final JsonElement result = SquareWeb.retrieveSG();
		final Gson gson = new GsonBuilder().serializeNulls().create();
		// Gson fills SG from the "GroupData" and "ServiceData" keys named in its SerializedName
		// annotations.
		return gson.fromJson(result, SquareBiz.SG.class);
	}

	public static List<BaseModel> retrieveActivities(int orgId, int maxId)
			throws BizFailure, ZYException
	{		
		// orgId 0 is what the single-argument overload sends.
		final JsonElement element = SquareWeb.retrieveActivities(orgId,maxId,10);
		final Gson gson = new GsonBuilder().serializeNulls().create();
		final List<Activity> as = gson.fromJson(element, new TypeToken<List<Activity>>()
		{
		}.getType());
		final List<BaseModel> baseModels = new ArrayList<BaseModel>();
		for (final Activity a : as)
		{
			try
			{
				// A JSONException here only leaves this item without generated pictures and files;
				// it is still added below.
				a.genPicsAndFiles();
			} catch (final JSONException e)
			{
				// Do nothing here.
			}
			baseModels.add(a);
		}

		return baseModels;
	}
	
	public static List<BaseModel> retrieveActivities(int maxId)
			throws BizFailure, ZYException
	{
		// Delegates with orgId 0.
		return retrieveActivities(0, maxId);
	}
	
	public static ActivityInfo retrieveActivityInfo(int activityId) throws BizFailure,
			ZYException
	{
		// The raw string is kept rather than a JsonElement because constructActivityInfo parses it
		// twice: once for the activity and once for its comments.
		final String result = SquareWeb.retrieveActivityInfo(activityId, 10);
		return constructActivityInfo(result);
	}
	
	public static List<BaseModel> retrievePolicies(int orgId, int maxId)
			throws BizFailure, ZYException
	{		
		final JsonElement element = SquareWeb.retrievePolicies(orgId,maxId,10);
		final Gson gson = new GsonBuilder().serializeNulls().create();
		final List<Policy> ps = gson.fromJson(element, new TypeToken<List<Policy>>()
		{
		}.getType());
		final List<BaseModel> baseModels = new ArrayList<BaseModel>();
		for (final Policy p : ps)
		{
			try
			{
				// As with activities, a JSONException here does not drop the policy from the list.
				p.genPicsAndFiles();
			} catch (final JSONException e)
			{
				// Do nothing here.
			}
			baseModels.add(p);
		}

		return baseModels;
	}
	
	public static List<BaseModel> retrievePolicies(int maxId)
			throws BizFailure, ZYException
	{
		// Delegates with orgId 0.
		return retrievePolicies(0, maxId);
	}
	
	public static PolicyInfo retrievePolicyInfo(int policyId) throws BizFailure,
			ZYException
	{
		final String result = SquareWeb.retrievePolicyInfo(policyId, 10);
		return constructPolicyInfo(result);
	}
	
	


	public static AppComment comment(int type, int appid, int appuid, String comment, int toid) throws BizFailure, ZYException
	{
		final JsonElement element = SquareWeb.comment(type, appid, appuid,comment,toid);
		final Gson gson = new GsonBuilder().serializeNulls().create();
		// The response is decoded as the newly created comment.
		return gson.fromJson(element, AppComment.class);
	}
	
	public static AppCommentInfo retrieveComment(int appId, int type,int maxId) throws BizFailure, ZYException
	{

		String result = SquareWeb.retrieveComments(appId,type,maxId, 10);
		
		//parsing json object
		return constructCommentInfo(result);
	}
	
	/**
	 * Expects an object with a "comments" list and an integer "comment" count; a missing key
	 * raises JSONException, which becomes ZYException. The count is taken from the server, not
	 * from the list size: {"comment":25,"comments":[10 items]} gives a count of 25 with 10
	 * comments.
	 */
	private static AppCommentInfo constructCommentInfo(String strMsg) throws ZYException
	{

		try
		{
			final JSONObject jo = new JSONObject(strMsg);
			final String strComment = jo.getString("comments");
			final int iCommentCount = jo.getInt("comment");
			final AppCommentInfo comment = new AppCommentInfo();
			final Gson gson = new GsonBuilder().serializeNulls().create();
			ArrayList<AppComment> commentInfos =  gson.fromJson(strComment, new TypeToken<List<AppComment>>(){}.getType());
			comment.setComments(commentInfos);
			comment.setCommentCount(iCommentCount);

			return comment;

		} catch (JSONException e)
		{
			throw new ZYException();
		}
	}
	private static ActivityInfo constructActivityInfo(String strMsg) throws ZYException
	{

		try
		{
			ActivityInfo activityInfo = new ActivityInfo();
			// Only the exact text "{}" means not found and returns null; any other text, including
			// "{ }", goes on to be parsed.
			if(strMsg.equals("{}"))
			{
				activityInfo = null;
			}
			else
			{
				final JSONObject jo = new JSONObject(strMsg);
				final String strInfo = jo.getString("activity");
				final Gson gson = new GsonBuilder().serializeNulls().create();
				final Activity act = gson.fromJson(strInfo, Activity.class);
				// Unlike in the list methods, a JSONException here is not swallowed, so the whole
				// call fails with ZYException.
				act.genPicsAndFiles();
				// The activity and its comments come in the same response object, so the same text
				// is parsed again for the comment keys.
				final AppCommentInfo comment = constructCommentInfo(strMsg);
			
				activityInfo.setActivity(act);
				activityInfo.setActivityComment(comment);
			}

			return activityInfo;

		} catch (JSONException e)
		{
			throw new ZYException();
		}
	}
	
	private static PolicyInfo constructPolicyInfo(String strMsg) throws ZYException
	{

		try
		{
			PolicyInfo policyInfo = new PolicyInfo();
			if(strMsg.equals("{}"))
			{
				policyInfo = null;
			}
			else
			{
				final JSONObject jo = new JSONObject(strMsg);
				final String strInfo = jo.getString("policy");
				// The comments are read before the policy is decoded, so missing comment keys fail
				// the call before any Gson work is done.
				final AppCommentInfo comment = constructCommentInfo(strMsg);

				final Gson gson = new GsonBuilder().serializeNulls().create();
				Policy policy = gson.fromJson(strInfo, Policy.class);
				policy.genPicsAndFiles();
				policyInfo.setPolicy(policy);
				policyInfo.setPolicyComment(comment);
			}

			return policyInfo;

		} catch (JSONException e)
		{
			throw new ZYException();
		}
	}

	/**
	 * Holds the two lists decoded together from a single retrieveSG response.
	 */
	public static class SG
	{
		@SerializedName("GroupData")
		private List<Group> mGroups;

		public List<Group> getGroups()
		{
			return mGroups;
		}

		public void setGroups(List<Group> groups)
		{
			mGroups = groups;
		}

		@SerializedName("ServiceData")
		private List<Serving> mServings;

		public List<Serving> getServings()
		{
			return mServings;
		}

		public void setServings(List<Serving> servings)
		{
			mServings = servings;
		}
	}

	
	public static void deleteComment(int commentId) throws BizFailure, ZYException
	{
		// The web result is discarded; failure shows only as an exception thrown by the web call.
		SquareWeb.deleteComment(commentId);
	}
	
	public static VersionDescription detectNewVersion() throws ZYException
	{
		try
		{
			// Posts to the configured version URL with no parameters, and the raw response is
			// logged before it is decoded.
			final String result = HttpUtil.postRespString(AppConfig.VERSION_DETECTION_URL);
			App.Logger.e("startcity detect new version", result);
			final Gson gson = new Gson();
			return gson.fromJson(result, VersionDescription.class);
		} catch (final Exception e)
		{
			throw new ZYException();
		}
	}
	
}
