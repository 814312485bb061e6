package cn.evvavia.api.biz;

import android.content.Context;

import cn.allrun.exception.ZYException;
import cn.allrun.model.BaseModel;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.api.web.SignInWeb;
import cn.evvavia.local.data.SignInSqlHelper;
import cn.evvavia.model.SignInModel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 老师签到
 */
public class SignInBiz extends BaseBiz {

	/**
	 * Signs the current teacher in and keeps the month's sign-ins the server answers in the cache.
	 *
	 * @return whether the cache now holds a sign-in of today; false when the server gave no answer
	 *         or refused
	 */
	public static boolean signIn(Context context) throws ZYException {
		JsonObject data = new JsonObject();
		data.addProperty("usercode", App.getCurrentUser().getUserCode());
		String response = SignInWeb.signIn(AppConfig.SIGN_IN_URL, data.toString());
		if (response.isEmpty())
			return false;
		JsonObject envelope = JsonParser.parseString(response).getAsJsonObject();
		if (!"00000".equals(envelope.get("code").getAsString()))
			return false;
		List<BaseModel> signIns = new ArrayList<BaseModel>();
		for (JsonElement e : envelope.getAsJsonArray("result")) {
			JsonObject o = e.getAsJsonObject();
			SignInModel signIn = new SignInModel();
			signIn.setSignInStatus(o.get("status").getAsInt());
			signIn.setSignInTime(o.get("time").getAsString());
			signIn.setSignInUserCode(o.get("usercode").getAsString());
			signIn.setSignInTimestamp(o.get("timestamp").getAsInt());
			signIns.add(signIn);
		}
		SignInSqlHelper helper = SignInSqlHelper.getInstance(context);
		helper.updateSignInCache(signIns);
		try {
			return helper.isHaveSignIn();
		} catch (ParseException e) {
			throw new ZYException(e);
		}
	}
}
