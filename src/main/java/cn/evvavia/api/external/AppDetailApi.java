/*
 * Reads the device model, OS release and app version name once in the constructor and hands these
 * cached values to WebView JavaScript, either one at a time or packed into a single JSON string.
 */
package cn.evvavia.api.external;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;

import cn.allrun.android.utils.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailApi {
	public final static int VERSION = 1;
	public static final String SYSTEM_NAME = "sysname";
	public static final String PHONE_VERSION = "modelno";
	public static final String APP_VERSION = "appver";
	
	private Context context;
	
	private String m_strSystemName, m_strSystemVersion, m_strAppVersion;
	
	public AppDetailApi(Context context){
		this.context = context;
		m_strSystemName = android.os.Build.MODEL; // 手机型号
		m_strSystemVersion = android.os.Build.VERSION.RELEASE; // 系统版本号		
		m_strAppVersion = DeviceUtil.getVesionName(context);
	}
	
	@JavascriptInterface
	public int getApiVersion() {
		return VERSION;	
	}
	
	@JavascriptInterface
	public String getAppInfo(){		
		JSONObject objectAppInfo = new JSONObject();		
		try {
			// sysname joins "Android" and the OS release with no separator, so release "9" gives
			// "Android9". modelno carries the device model.
			objectAppInfo.put(SYSTEM_NAME, "Android" + m_strSystemVersion);
			objectAppInfo.put(PHONE_VERSION, m_strSystemName);
			objectAppInfo.put(APP_VERSION, m_strAppVersion);
		} catch (JSONException e) {
			// If a put fails, the keys added before it stay, and the partial object is still
			// returned.
			e.printStackTrace();
		}				
		return objectAppInfo.toString(); 
	}
	
	@JavascriptInterface
	public String getSystemName(){
		return m_strSystemName;
	}	

}
