// Stand-in for the WeChat Open SDK (libammsdk.jar, com.tencent.mm.sdk), which no registry serves.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * WeChat's answer to a PayReq.
 */
public class PayResp extends BaseResp {

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}
