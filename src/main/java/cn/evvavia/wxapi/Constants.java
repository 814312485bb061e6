/*
 * Holds the app id, merchant number and merchant API key used by the WeChat code.
 */
package cn.evvavia.wxapi;

public class Constants {
	// APP_ID 替换为你的应用从官方网站申请到的合法appId
	public static final String APP_ID = "YOUR_WX_APP_ID"; 
	public static final String MCH_ID = "YOUR_MCH_ID";            //商户号
	public static final String API_KEY = "YOUR_API_KEY";                  //商户中的API密钥
}
