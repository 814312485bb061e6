/*
 * Runs the WeChat pay path under Robolectric. A signed-in user opens the pay page in WebAct, and
 * WeChat's answers arrive as intents to WXPayEntryActivity. The test watches which URLs the page's
 * WebView loads and which toasts appear. setUp starts the process and the server before signing
 * in, and tearDown closes the screens before it stops the server.
 */
package cn.evvavia.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.api.external.PayApi;
import cn.evvavia.server.ReplacementServer;
import cn.evvavia.util.ui.WebAct;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/** Each WeChat pay answer reaches the page in WebAct as its PayCallBack; an order WeChat cannot read is said so. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	/**
	 * Serves pay.html through baseUrl. A new one is started for each test and stopped in tearDown.
	 */
	private ReplacementServer server;
	private Activity main;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		// Every Intent in the test is built from this main activity as its context.
		main = SignIn.toMain();
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void eachWeChatAnswerReachesThePageAndAnUnreadableOrderIsSaidSo() {
		Activity page = SignIn.open(new Intent(main, WebAct.class).putExtra("url", server.baseUrl() + "/static/pay.html")
				.putExtra("title", "课程缴费"));
		assertTrue(Screens.texts(page).contains("课程缴费"));
		// The shadow records the last URL the WebView was told to load, so the JavaScript callback
		// the page gets can be read from it.
		ShadowWebView web = Shadows.shadowOf((WebView) page.findViewById(R.id.play_video_webview));

		answer(BaseResp.ErrCode.ERR_OK);
		// Each answer code must give its own callback argument: ERR_OK gives success,
		// ERR_USER_CANCEL gives cancel and ERR_COMM gives fail. Checking after every answer keeps
		// a later callback from hiding a missing earlier one.
		assertTrue(Screens.waitFor(() -> "javascript:PayCallBack('success')".equals(web.getLastLoadedUrl())));
		answer(BaseResp.ErrCode.ERR_USER_CANCEL);
		assertTrue(Screens.waitFor(() -> "javascript:PayCallBack('cancel')".equals(web.getLastLoadedUrl())));
		answer(BaseResp.ErrCode.ERR_COMM);
		assertTrue(Screens.waitFor(() -> "javascript:PayCallBack('fail')".equals(web.getLastLoadedUrl())));

		((PayApi) web.getJavascriptInterface("PayApi")).payByWay("no order", "weixin");
		// The pay flow is only visible here as a toast, since it is started through the page's
		// PayApi bridge with an order text that is not an order.
		assertTrue(Screens.waitFor(() -> "微信下单失败".equals(Screens.toast())));
	}

	/** WeChat answers the app's pay request with the code, as it does: an intent to WXPayEntryActivity. */
	private void answer(int errCode) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		Bundle extras = new Bundle();
		// toBundle puts the command type, code and message under the keys the answer is read from,
		// so WXPayEntryActivity receives a pay answer.
		resp.toBundle(extras);
		// The activity is expected to finish as soon as it has passed the answer on.
		assertTrue(SignIn.open(new Intent(main, WXPayEntryActivity.class).putExtras(extras)).isFinishing());
	}
}
