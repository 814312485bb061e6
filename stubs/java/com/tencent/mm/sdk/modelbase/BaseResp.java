// Stand-in for the WeChat Open SDK (libammsdk.jar, com.tencent.mm.sdk), which no registry serves.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/**
 * WeChat's answer to a request: its kind, code and message, carried in the answer intent's extras.
 */
public abstract class BaseResp {

	/** The answer codes. */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	public String errStr;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("_wxapi_command_type", getType());
		bundle.putInt("_wxapi_baseresp_errcode", errCode);
		bundle.putString("_wxapi_baseresp_errstr", errStr);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_wxapi_baseresp_errcode");
		errStr = bundle.getString("_wxapi_baseresp_errstr");
	}
}
