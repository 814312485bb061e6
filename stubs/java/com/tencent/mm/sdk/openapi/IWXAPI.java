// Stand-in for the WeChat Open SDK (libammsdk.jar, com.tencent.mm.sdk), which no registry serves.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's link to WeChat.
 */
public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	/** Hands the answer an intent from WeChat carries to the handler; false for an intent that carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
