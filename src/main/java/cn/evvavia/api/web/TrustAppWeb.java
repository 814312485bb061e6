/*
 * Wraps the "TrustApp" module's account calls: several forms of registration, login, SMS
 * verification, password recovery, teacher invitations and school info. Each method hands its
 * arguments to the inherited request helper as alternating name/value pairs. It returns the parsed
 * JSON, or its string form for the teacher registrations and school info. The class holds no
 * state, so steps such as sending a code before checking it are left to the caller.
 */
package cn.evvavia.api.web;

import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.model.User;

import com.google.gson.JsonElement;

public class TrustAppWeb extends BaseWeb {
	public static final String MODULE_TRUST_APP = "TrustApp";

	/**
	 * Same as register below except for the action name "register_new" and the absent "usertype"
	 * field; phone number, MD5 password and user name all come from the User.
	 */
	public static JsonElement register2(User user, String strVerifyCode)
			throws ZYException, BizFailure {
		return request(MODULE_TRUST_APP, "register_new", "identity",
				user.getPhoneNumber(), "password", user.getMd5Pwd(), "verify",
				strVerifyCode, "user_name", user.getUserName(),
				"client_id", "YOUR_CLIENT_ID", "client_secret",
				"YOUR_CLIENT_SECRET");
	}

	/**
	 * Tags the account as usertype "T", like the SMS and password-update calls here.
	 */
	public static JsonElement register(User user, String strVerifyCode)
			throws ZYException, BizFailure {
		return request(MODULE_TRUST_APP, "register", "identity",
				user.getPhoneNumber(), "password", user.getMd5Pwd(), "verify",
				strVerifyCode, "user_name", user.getUserName(),
				"usertype", "T",

				"client_id", "YOUR_CLIENT_ID", "client_secret",
				"YOUR_CLIENT_SECRET");
	}

	/**
	 * Sends the User's phone number and MD5 password plus client credentials; unlike register, no
	 * usertype is sent.
	 */
	public static JsonElement login(User user) throws ZYException, BizFailure {
		return request(MODULE_TRUST_APP, "login", "identity",
				user.getPhoneNumber(), "password", user.getMd5Pwd(),
				"client_id", "YOUR_CLIENT_ID", "client_secret",
				"YOUR_CLIENT_SECRET");

	}

	/**
	 * Builds the same request as the String overload below, taking the identity from the User's
	 * phone number.
	 */
	public static JsonElement sendMobileVerify(User user) throws ZYException,
			BizFailure {
		return request(MODULE_TRUST_APP, "sendMobileVerify", "identity",
				user.getPhoneNumber(), "usertype", "T");
	}

	/**
	 * 发送找回密码 验证码短信
	 * 
	 * @param phoneNumber
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement sendVerifyForPwd(String phoneNumber)
			throws BizFailure, ZYException {
		return request(MODULE_TRUST_APP, "sendVerifyForPwd", "identity",
				phoneNumber, "usertype", "T");
	}

	/**
	 * 找回密码数据验证
	 * 
	 * @param phoneNumber
	 * @param verifyCode
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement checkVerifyForPwd(String phoneNumber,
			String verifyCode) throws BizFailure, ZYException {
		// Sends no usertype, unlike the other two recovery calls.
		return request(MODULE_TRUST_APP, "checkVerifyForPwd", "identity",
				phoneNumber, "verify", verifyCode);
	}

	/**
	 * newMD5Password goes out unchanged; no hashing is done here.
	 */
	public static JsonElement updatePassword(String phoneNumber,
			String newMD5Password) throws BizFailure, ZYException {
		return request(MODULE_TRUST_APP, "updatePassword", "identity",
				phoneNumber, "password", newMD5Password, "usertype", "T");
	}

	/**
	 * 发送短信验证码
	 * 
	 * @param strUserId
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement sendMobileVerify(String strUserId)
			throws BizFailure, ZYException {
		// strUserId is sent under the "identity" key, where the other overload puts a phone
		// number.
		return request(MODULE_TRUST_APP, "sendMobileVerify", "identity",
				strUserId, "usertype", "T");
	}

	/**
	 *  普通教师注册 
	 * @param school_id
	 * @param class_name
	 * @param mobile
	 * @param sex
	 * @param verify
	 * @param teacher_name
	 * @param teacherpenname
	 * @param grade
	 * 
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static String register(String school_id, String class_name,
			String mobile, int sex, String verify, String teacher_name,
			String teacherpenname, int grade) throws BizFailure, ZYException {
		// Overloads register by parameter types; sex and grade go out as numbers, and the response
		// comes back as a JSON string via toString.
		return request(MODULE_TRUST_APP, "registerTeacher", "school_id",
				school_id, "class_name", class_name, "mobile", mobile, "sex",
				sex, "verify", verify, "teacher_name", teacher_name,
				"teacherpenname", teacherpenname, "grade", grade).toString();
	}
	
	/**
	 * 为企业教师发送加入邀请
	 * @param uid
	 * @param orgid
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement sendInvite(int uid, int orgid) throws BizFailure, ZYException{
		return request(MODULE_TRUST_APP, "sendTeacherInvite", "uid", uid, "orgid", orgid);
	}
	
	/**
	 * 企业教师注册 
	 * @param mobile
	 * @param sex
	 * @param verify
	 * @param invite
	 * @param teacherName
	 * @param teacherPenName
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static String registerByInvite(String mobile, int sex, String verify,String invite,String teacherName,
						String teacherPenName)throws BizFailure, ZYException{
		// Sends no school or class, unlike the other teacher registrations, but adds the invite
		// code.
		return request(MODULE_TRUST_APP, "registerTeacherByInvite", "mobile", mobile, "sex",
				sex, "verify", verify, "invite", invite, "teacher_name", teacherName, "teacherpenname", teacherPenName).toString();
	}
	
	/**
	 * 获取学校信息
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static String getSchoolInfo() throws BizFailure, ZYException{
		// Sends only the action name, with no parameters of its own.
		return request(MODULE_TRUST_APP, "getSchoolInfo").toString();
	}
	
	/**
	 * Same as registerTeacher above but sends class_id instead of class_name and omits grade.
	 */
	public static String registerOfficiallyTeacher(String school_id, String class_id,String mobile, int sex, String verify,
					String teacher_name, String teacherpenname) throws BizFailure, ZYException {
			return request(MODULE_TRUST_APP, "registerOfficiallyTeacher", "school_id",
					school_id, "class_id", class_id, "mobile", mobile, "sex",
					sex, "verify", verify, "teacher_name", teacher_name,
					"teacherpenname", teacherpenname).toString();
	}
	
	
	/**
	 * 检查邀请号是否正确
	 * @param strPhoneNumber
	 * @param strCode
	 * @return
	 * @throws BizFailure
	 * @throws ZYException
	 */
	public static JsonElement checkInvitationCode(String strPhoneNumber, String strCode) throws BizFailure, ZYException{
		// The phone number goes out as "sender", not "identity" as in the other calls.
		return request(MODULE_TRUST_APP, "checkInvite", "sender", strPhoneNumber, "usertype","T", "invite", strCode);
	}
}
