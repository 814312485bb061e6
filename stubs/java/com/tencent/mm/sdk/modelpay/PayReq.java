// Stand-in for the WeChat Open SDK (libammsdk.jar, com.tencent.mm.sdk), which no registry serves.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * A WeChat Pay request: the fields of the order the server signed.
 */
public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
