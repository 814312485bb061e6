// Stand-in for the WeChat Open SDK (libammsdk.jar, com.tencent.mm.sdk), which no registry serves.
// This WeChat pays nothing: it takes a pay request and answers it as WeChat answers an app, with an
// intent to the app's wxapi.WXPayEntryActivity, and the answer is always ERR_COMM, the order's
// signature failing the check (no key signs it here): not paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Makes the IWXAPI; this one answers every pay request unpaid.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return true;
			}

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq))
					return false;
				PayResp resp = new PayResp();
				resp.errCode = BaseResp.ErrCode.ERR_COMM;
				resp.errStr = "sign check failed";
				Bundle answer = new Bundle();
				resp.toBundle(answer);
				String app = context.getPackageName();
				context.startActivity(new Intent().setClassName(app, app + ".wxapi.WXPayEntryActivity").putExtras(answer)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent.getExtras();
				if (extras == null || extras.getInt("_wxapi_command_type") != ConstantsAPI.COMMAND_PAY_BY_WX)
					return false;
				PayResp resp = new PayResp();
				resp.fromBundle(extras);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
