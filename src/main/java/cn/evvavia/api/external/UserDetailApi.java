/*
 * Exposes the signed-in user's type, phone, user code and stored password to WebView JavaScript.
 * The constructor copies these values once from App.getCurrentUser() and AppConfig, so every
 * getter except getUserName returns those snapshots. getUserDetail packs the snapshots into one
 * JSON string and passes the password through StringUtil.toMD5String first.
 */
package cn.evvavia.api.external;

import android.content.Context;
import android.webkit.JavascriptInterface;

import cn.allrun.java.utils.StringUtil;
import cn.evvavia.App;
import cn.evvavia.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailApi {
	public static final String PHONE = "mobile";	
	public static final String PASSWORD = "password";
	public static final String USER_TYPE = "usertype";
	public static final String USER_CODE = "usercode";
	public Context context;
	private String m_strUserType = null;
	private String m_strPhone = null;
	private String m_strPassword = null;
	private String m_strUserCode = null;
	
	public UserDetailApi (Context context) {
		this.context = context;
		// App.getCurrentUser() must be non-null when this object is built, or the constructor
		// throws.
		m_strUserType = App.getCurrentUser().getUserType();
		m_strPhone = App.getCurrentUser().getPhoneNumber();
		m_strPassword = AppConfig.getPassword();
		m_strUserCode = App.getCurrentUser().getUserCode();
	}
	
	@JavascriptInterface
	public String getUserDetail() {
		JSONObject objectUserDetail = new JSONObject();		
		try {
			objectUserDetail.put(USER_TYPE, m_strUserType);	
			// Only the JSON view transforms the password. getPassword returns the cached value as
			// it was stored.
			objectUserDetail.put(PASSWORD, StringUtil.toMD5String(m_strPassword));
			objectUserDetail.put(PHONE, m_strPhone);
			objectUserDetail.put(USER_CODE, m_strUserCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return objectUserDetail.toString();
	}
	
	@JavascriptInterface
	public String getUserName() {
		// Unlike the other getters, this one reads the current user on each call.
		String strUserName = App.getCurrentUser().getUserName();
		return strUserName;
	}	

	@JavascriptInterface
	public String getMobile() {
		return m_strPhone;
	}	

	@JavascriptInterface
	public String getPassword() {
		return m_strPassword;
	}	

	@JavascriptInterface
	public String getUserType() {
		return m_strUserType;
	}

	@JavascriptInterface
	public String getUserCode() {
		return m_strUserCode;
	}
}
