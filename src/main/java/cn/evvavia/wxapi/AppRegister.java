/*
 * Registers the app with WeChat, using Constants.APP_ID, whenever the broadcast it is declared for
 * arrives.
 */
package cn.evvavia.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 *  用于向微信注册应用的广播接收器
 */

public class AppRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		final IWXAPI api; 
		api = WXAPIFactory.createWXAPI(context, null);
		// 将该app注册到微信
		api.registerApp(Constants.APP_ID);
	}
}
