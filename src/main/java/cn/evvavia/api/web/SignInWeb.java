/*
 * Posts raw data to a given address; any exception yields an empty string.
 */
package cn.evvavia.api.web;

public class SignInWeb extends BaseWeb{
	public static String signIn(String strAddress, String strData){
		String resJson = "";
		try {
			resJson = requestBase(strAddress, strData);
		} catch (Exception e) {
			resJson = "";
		}
		return resJson;
	}

}
