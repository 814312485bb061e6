/*
 * Handles sign-up, verification codes, password reset, invitations and the school list through
 * TrustAppWeb. Most methods decode the web result with a plain Gson into a String or Boolean. The
 * register variants that return String pass the web layer's result through without decoding.
 * sendInvite reads the id and default organization of the current user, so it needs a signed-in
 * user.
 */
package cn.evvavia.api.biz;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.api.web.TrustAppWeb;
import cn.evvavia.model.Auth;
import cn.evvavia.model.SchoolInfo;
import cn.evvavia.model.User;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrustAppBiz extends BaseBiz
{
	
	public static String sendMobileVerify(User user) throws BizFailure,
			ZYException
	{
		final Gson gson = new Gson();
		// The response is decoded as a JSON string value into a Java String.
		return gson.fromJson(TrustAppWeb.sendMobileVerify(user), String.class);
	}

	public static Auth register2(User user, String verifCode)
			throws BizFailure, ZYException
	{
		final JsonElement element = TrustAppWeb.register2(user, verifCode);
		final Gson gson = new GsonBuilder().serializeNulls().create();
		// The Auth object is decoded from the registration response.
		return gson.fromJson(element, Auth.class);
	}

	public static void register(User user, String verifCode) throws BizFailure,
			ZYException
	{
		// The web result is ignored; failure shows only as an exception.
		TrustAppWeb.register(user, verifCode);
	}

	public static String sendVerifyForPwd(String phoneNumber) throws JsonSyntaxException, BizFailure, ZYException
	{
		Gson gson = new Gson();
		return gson.fromJson(TrustAppWeb.sendVerifyForPwd(phoneNumber), String.class);
	}

	public static boolean checkVerifyForPwd(String phoneNumber, String verifyCode) throws BizFailure, ZYException
	{
		Gson gson = new Gson();
		// If the decoded value is null, booleanValue() throws NullPointerException instead of
		// returning false.
		return gson.fromJson(TrustAppWeb.checkVerifyForPwd(phoneNumber, verifyCode), Boolean.class).booleanValue();
	}
	
	public static boolean updatePassword(String phoneNumber, String newPwd) throws BizFailure, ZYException
	{
		Gson gson = new Gson();
		// Same decoding as checkVerifyForPwd: a null result also ends in NullPointerException
		// here.
		return gson.fromJson(TrustAppWeb.updatePassword(phoneNumber, newPwd), Boolean.class).booleanValue();
	}

	public static String sendMobileVerify(String identity) throws BizFailure,
	ZYException
{
	final Gson gson = new Gson();
	// This overload takes an identity string instead of a User.
	return gson.fromJson(TrustAppWeb.sendMobileVerify(identity), String.class);
}

	public static String register(String school_id, String class_name, String mobile ,
			int sex,String verify,String teacherName,String teacherPenName, int grade) throws BizFailure,
			ZYException
	{


		// The web string is returned without Gson decoding, unlike sendMobileVerify.
		return TrustAppWeb.register(school_id,class_name,mobile ,sex,verify,teacherName,teacherPenName,grade);
	}
	public static String registerOfficiallyTeacher(String school_id, String class_id, String mobile ,
			int sex,String verify,String teacherName,String teacherPenName) throws BizFailure,
			ZYException
	{

		return TrustAppWeb.registerOfficiallyTeacher(school_id,class_id,mobile ,sex,verify,teacherName,teacherPenName);
	}

	public static String sendInvite() throws BizFailure,
	ZYException
{
	// Both ids are read from App.getCurrentUser().
	int uid = App.getCurrentUser().getId();
	int orgid = App.getCurrentUser().getDefaultOrgId();
	final Gson gson = new Gson();
	return gson.fromJson(TrustAppWeb.sendInvite(uid,orgid), String.class);
}


	public static String registerByInvite(String mobile ,
			int sex,String verify,String invite,String teacherName,String teacherPenName) throws BizFailure,
			ZYException
	{	
		return TrustAppWeb.registerByInvite(mobile,sex,verify,invite,teacherName,teacherPenName);	
	}
	public static List<SchoolInfo> getSchoolInfo()
			throws BizFailure, ZYException
	{

		// Unlike the other methods, text that is not an array only prints a stack trace and
		// returns an empty list. Elements whose SchoolInfo constructor fails are skipped.
		String result = TrustAppWeb.getSchoolInfo();
		List<SchoolInfo> tempSchoolInfo = new ArrayList<SchoolInfo>();
		try {
			JSONArray ja = new JSONArray(result);

			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				try {
					tempSchoolInfo.add(new SchoolInfo(jo));
				} catch (JSONException jsonEx) {
				}

			}

		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		
		return tempSchoolInfo;
	}

	public static String checkInvitationCode(String sender, String code) throws BizFailure,
			ZYException
	{

		JsonElement element = TrustAppWeb.checkInvitationCode(sender,code);
		// toString gives the JSON text, so a string result keeps its quotes; for example, abc
		// comes back as "abc" with the quotes included.
		return element.toString();
	}
}
