// Stand-in for the WeChat Open SDK (libammsdk.jar, com.tencent.mm.sdk), which no registry serves.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * The app's link to WeChat.
 */
public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
