/*
 * Lists servings, follows and unfollows them, publishes messages to a serving, lists its messages
 * and uploads pictures, all through ServingWeb. Responses arrive as Gson JsonElements and are
 * decoded with a serializeNulls Gson into typed lists, which are then copied into List<BaseModel>.
 * publish, publishByKeyword and retrieveMessages all pass their response through
 * constructServingMessage, so their message lists come out the same way.
 */
package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.AddedAttachment;
import cn.allrun.model.BaseModel;
import cn.evvavia.api.web.ServingWeb;
import cn.evvavia.model.Serving;
import cn.evvavia.model.ServingMessage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ServingBiz extends BaseBiz
{

	public static List<BaseModel> retrieveServings(final int userId, final int strProvince, final int strCity, final boolean all, final int maxId, final String key, final int count)
			throws BizFailure, ZYException
	{

		final JsonElement element = ServingWeb.retrieveServings(userId,strProvince,strCity,all,maxId,key,count);
		final Gson gson = new GsonBuilder().serializeNulls().create();
		// The anonymous TypeToken subclass carries the generic element type, so Gson builds
		// Serving objects rather than generic maps.
		final List<Serving> servings = gson.fromJson(element, new TypeToken<List<Serving>>()
		{
		}.getType());
		final List<BaseModel> models = new ArrayList<BaseModel>();
		// Copying is needed because a List<Serving> cannot be returned as a List<BaseModel>; Java
		// generics are invariant.
		models.addAll(servings);
		
		return models;
	}
	
	public static boolean subscribe(int servingId, int userId) throws BizFailure,
			ZYException
	{
		final JsonElement element = ServingWeb.doFollow(servingId,userId);
		// The response is read as a single JSON boolean and returned as is.
		return element.getAsBoolean();
	}
	
	public static boolean unSubscribe(int servingId, int userId) throws BizFailure,
			ZYException
	{
		final JsonElement element = ServingWeb.cancelFollow(servingId,userId);
		return element.getAsBoolean();
	}

	/**
	 * 发信信息到服务单位
	 * @param servingId 服务单位id
	 * @param content 按关键字发布时只有项目关键字，发布普普通通的消息时是项目的内容
	 * @param pic 图片
	 */
	public static List<BaseModel> publish(int servingId,int servingOrgId,String content, String pic)
			throws BizFailure, ZYException
	{

		JsonElement result = ServingWeb.publishInfo(servingId,servingOrgId,content,pic);
		// The response is read as a list of messages, so the caller gets back message models
		// rather than a plain success flag.
		return constructServingMessage(result);

	}

	/**
	 * 关键字发布
	 */
	public static List<BaseModel> publishByKeyword(int servingId,int servingOrgId,String keyword)
			throws BizFailure, ZYException
	{
		JsonElement result =  ServingWeb.publishByKeyword(servingId,servingOrgId,keyword);
		return constructServingMessage(result);
	}

	public static List<BaseModel> retrieveMessages(int servingId, int maxId)
			throws BizFailure, ZYException
	{

		// The page size is fixed at 10.
		JsonElement element = ServingWeb.retrieveServingMessages(servingId, maxId, 10);
		
		//parsing json array
		return constructServingMessage(element);
	}

	/**
	 * If genPicsAndFiles throws JSONException for a message, that message is still added to the
	 * result.
	 */
	private static List<BaseModel> constructServingMessage(JsonElement element) throws ZYException
	{
		final Gson gson = new GsonBuilder().serializeNulls().create();
		final List<ServingMessage> sms = gson.fromJson(element, new TypeToken<List<ServingMessage>>()
				{
				}.getType());
		final List<BaseModel> baseModels = new ArrayList<BaseModel>();
		for (final ServingMessage sm : sms)
		{
			try
			{
				sm.genPicsAndFiles();
			} catch (final JSONException e)
			{
				// Do nothing here.
			}
			baseModels.add(sm);
		}

		return baseModels;
	}
	
	public static AddedAttachment uploadPic(File file ) throws BizFailure, ZYException
	{
		final JsonElement element = ServingWeb.uploadPic(file);
		// The attachment pairs the upload response's JSON text with the local file that was sent.
		return new AddedAttachment(element.toString(), file);
	}
}
