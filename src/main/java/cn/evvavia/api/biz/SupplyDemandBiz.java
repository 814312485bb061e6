/*
 * Lists supply/demand posts by organization, category and type, loads a single post with its
 * comments, uploads a picture and publishes a post through SupplyDemandWeb. Posts are decoded with
 * GsonFactory.getSupplyDemandGson() rather than a plain Gson, and each decoded post has
 * genPicsAndFiles called on it. The shorter overloads fill in 0 for orgId and maxId. Comments are
 * read from the same response text as the post, using the "comments" list and the "comment" count.
 */
package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.AddedAttachment;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.api.web.SupplyDemandWeb;
import cn.evvavia.model.AppComment;
import cn.evvavia.model.AppCommentInfo;
import cn.evvavia.model.SupplyDemand;
import cn.evvavia.model.SupplyDemandInfo;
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

public class SupplyDemandBiz extends BaseBiz
{

	public static List<BaseModel> retrieveSupplyDemands(int orgId,SupplyDemand.SupplyDemandCategory category, SupplyDemand.SupplyDemandType type)
			throws BizFailure, ZYException
	{	
		// A maxId of 0 asks for the first page.
		return retrieveSupplyDemands(orgId, category, type, 0);
	}
	public static List<BaseModel> retrieveSupplyDemands(SupplyDemand.SupplyDemandCategory category, SupplyDemand.SupplyDemandType type)
			throws BizFailure, ZYException
	{	
		// Uses orgId 0 and maxId 0.
		return retrieveSupplyDemands(0, category, type, 0);
	}

	public static SupplyDemandInfo retrieveSupplyDemandInfo(int supplyDemandId,int commentType) throws BizFailure,
			ZYException
	{
		// A fixed count of 10 is passed along with the id and comment type.
		final String result = SupplyDemandWeb.retrieveSupplyDemandInfo(supplyDemandId,commentType, 10);
		return constructSupplyDemandInfo(result);
	}

	public static List<BaseModel> retrieveSupplyDemands(int orgId,SupplyDemand.SupplyDemandCategory category, SupplyDemand.SupplyDemandType type,
			int maxId) throws BizFailure, ZYException
	{
		final JsonElement element = SupplyDemandWeb.retrieveSupplyDemands(orgId,category,type, maxId,10);
		// Posts need the Gson from GsonFactory, not a plain one; all list items are kept even when
		// genPicsAndFiles fails for one.
		final Gson gson = GsonFactory.getSupplyDemandGson();
		final List<SupplyDemand> sds = gson.fromJson(element, new TypeToken<List<SupplyDemand>>()
				{
				}.getType());
		final List<BaseModel> models = new ArrayList<BaseModel>();
		for (final SupplyDemand sd : sds)
		{
			try
			{
				sd.genPicsAndFiles();
			} catch (final JSONException e)
			{
				// Do nothing here.
			}
			models.add(sd);
		}

		return models;
	}
	public static List<BaseModel> retrieveSupplyDemands(SupplyDemand.SupplyDemandCategory category, SupplyDemand.SupplyDemandType type, int maxId)
			throws BizFailure, ZYException
	{
		// Delegates with orgId 0.
		return retrieveSupplyDemands(0, category, type, maxId);
	}

	

	public static AddedAttachment uploadPic(File file,SupplyDemand.SupplyDemandType type) throws ZYException,
			BizFailure
	{
		// The type's getVal() value is what is sent to the upload call.
		final JsonElement element = SupplyDemandWeb.upload(file,type.getVal());
		return new AddedAttachment(element.toString(), file);
	}
	
	
	public static Weibo publish(SupplyDemand.SupplyDemandCategory category,SupplyDemand.SupplyDemandType type,String content,  String picJson,String fileJson)
			throws BizFailure, ZYException
	{

		// The organization comes from the current user's default org, so a user must be signed in.
		int orgId = App.getCurrentUser().getDefaultOrgId();
		Weibo weibo=null;
		try
		{
			// The response is turned into text and parsed again as a JSONObject to build the
			// Weibo. If it is not an object, the JSONException is swallowed and null is returned
			// instead of an exception, so callers must handle null.
			weibo=new Weibo(new JSONObject(SupplyDemandWeb.publish(orgId,category,type, content, picJson,fileJson).toString()));
		} catch (JSONException e)
		{
			//Do nothing here
		}

		return weibo;
	}
	
	
	private static SupplyDemandInfo constructSupplyDemandInfo(String strMsg) throws ZYException
	{

		try
		{
			SupplyDemandInfo supplyDemandInfo = new SupplyDemandInfo();
			// Exactly "{}" means not found, and null is returned.
			if(strMsg.equals("{}"))
			{
				supplyDemandInfo = null;
			}
			else
			{
				final JSONObject jo = new JSONObject(strMsg);
				final String strInfo = jo.getString("supplyordemand");
				
				final Gson gson = GsonFactory.getSupplyDemandGson();
			  SupplyDemand supplyDemand = gson.fromJson(strInfo, SupplyDemand.class);
				// A JSONException here is not caught per item, so it fails the whole call as
				// ZYException.
				supplyDemand.genPicsAndFiles();
				supplyDemandInfo.setSupplyDemand(supplyDemand);
				// The comments are read from the same text as the post.
				final AppCommentInfo comment = constructCommentInfo(strMsg);
				supplyDemandInfo.setAppComment(comment);
				
			}

			return supplyDemandInfo;

		} catch (JSONException e)
		{
			throw new ZYException();
		}
	}
	
	/**
	 * Requires both "comments" and an integer "comment" in the object; either one missing ends in
	 * ZYException. The count is the server's value, not the number of comments in the list.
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
}
