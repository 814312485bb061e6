// Stand-in for the WeChat Open SDK (libammsdk.jar, com.tencent.mm.sdk), which no registry serves.
// WeChat is never installed here: the API it makes reports so, registers nothing and sends
// nothing, so no payment is ever made (not paid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Makes the IWXAPI; this one always answers that WeChat is not installed.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return false;
			}

			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
