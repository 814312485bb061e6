/*
 * Fetches school news for the current user's default school and parses the JSON array text into
 * SchoolNews models; it also updates the sign-in statistic for the current user. Both public web
 * calls read from App.getCurrentUser(), so a user must be signed in first.
 */
package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.api.web.SchoolNewsWeb;
import cn.evvavia.model.SchoolNews;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNewsBiz extends BaseBiz
{

	public static List<BaseModel> retrieveSchoolNewss()
			throws BizFailure, ZYException
	{
		// A maxId of 0 asks for the first page.
		return retrieveSchoolNewss(0);
	}
	
	public static List<BaseModel> retrieveSchoolNewss(int maxId)
			throws BizFailure, ZYException
	{

		int schoolId=App.getCurrentUser().getDefaultOrganization().getSchoolId();
		// The page size is fixed at 10, and maxId is passed through as the paging cursor.
		String result = SchoolNewsWeb.retrieveSchoolNewss(maxId,10,schoolId);
		
		//parsing json array
		return constructWeiboList(result);
	}
	
	/**
	 * Text that is not a JSON array becomes a ZYException. An element whose SchoolNews constructor
	 * throws JSONException is silently dropped, so 10 elements with one bad entry yield 9 models.
	 */
	private static List<BaseModel> constructWeiboList(String strWeiboJsonArray) throws ZYException
	{
		try
		{
			
			List<BaseModel> schoolNewss = new ArrayList<BaseModel>();
			JSONArray ja = new JSONArray(strWeiboJsonArray);

			for (int i = 0; i < ja.length(); i++)
			{
				JSONObject jo = ja.getJSONObject(i);
				try
				{
					schoolNewss.add(new SchoolNews(jo));
				} catch (JSONException jsonEx)
				{
				}
				
			}

			return schoolNewss;

		} catch (JSONException e)
		{
			throw new ZYException();
		}
	}
	
	public static Boolean UpdateStatCountSign()
			throws BizFailure, ZYException
	{

		int userId=App.getCurrentUser().getId();
		// The web layer's Boolean is returned unchanged.
		return SchoolNewsWeb.UpdateStatCountSign(userId);
	}
}
