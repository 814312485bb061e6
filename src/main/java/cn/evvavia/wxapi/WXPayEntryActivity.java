package cn.evvavia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.evvavia.R;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Where WeChat answers a pay request (PayApi.weiXinPay): the answer goes out as the broadcast
 * evvavia.action.wx.pay.ok, .user (cancelled) or .fal, which the web page's MediaWebAct turns into
 * its PayCallBack; then the screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_pay_act);
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			String action = "evvavia.action.wx.pay.fal";
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				action = "evvavia.action.wx.pay.ok";
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				action = "evvavia.action.wx.pay.user";
			}
			sendBroadcast(new Intent(action));
		}
		finish();
	}
}
