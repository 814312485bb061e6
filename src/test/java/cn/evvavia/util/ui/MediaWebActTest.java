package cn.evvavia.util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.api.external.AppDetailApi;
import cn.evvavia.api.external.PayApi;
import cn.evvavia.api.external.UserDetailApi;
import cn.evvavia.server.ReplacementServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A pay page scanned from a QR code opens in MediaWebAct; its script reads the user and the
 * app through the bridges and pays through PayApi. Robolectric's WebView runs no script, so the test
 * calls the bridges as the page does and reads the PayCallBack the screen loads into the page.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaWebActTest {

	private ReplacementServer server;
	private Activity main;
	private String url;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		main = SignIn.toMain();
		url = server.baseUrl() + "/static/pay.html";
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void aScannedPayPageReadsTheUserAndTheAppAndNeitherWayPays() throws Exception {
		Activity page = SignIn.open(scan(url));
		ShadowWebView web = Shadows.shadowOf((WebView) page.findViewById(R.id.play_video_webview));
		assertEquals(url, web.getLastLoadedUrl());

		JSONObject user = new JSONObject(((UserDetailApi) web.getJavascriptInterface("UserDetailApi")).getUserDetail());
		assertEquals(SignIn.TEACHER, user.getString("mobile"));
		// The MD5 of the stored password, itself the MD5 of 123456 (as FindAppBiz sends it).
		assertEquals("14e1b600b1fd579f47433b88e8d85291", user.getString("password"));
		assertEquals("T", user.getString("usertype"));
		assertEquals("T1001", user.getString("usercode"));
		assertEquals("1.0", new JSONObject(((AppDetailApi) web.getJavascriptInterface("AppDetailApi")).getAppInfo()).getString("appver"));

		PayApi pay = (PayApi) web.getJavascriptInterface("PayApi");
		pay.payByWay(order("weixin"), "weixin");
		Intent answer = Screens.awaitNextIntent();
		assertEquals("cn.evvavia.wxapi.WXPayEntryActivity", answer.getComponent().getClassName());
		assertTrue(SignIn.open(answer).isFinishing());
		assertTrue(Screens.waitFor(() -> "javascript:PayCallBack('fail')".equals(web.getLastLoadedUrl())));

		pay.payByWay(order("zhifubao"), "zhifubao");
		assertTrue(Screens.waitFor(() -> "javascript:PayCallBack('cancel')".equals(web.getLastLoadedUrl())));
	}

	@Test
	public void thePageNamesItsOwnPayCallBack() throws Exception {
		Activity page = SignIn.open(scan(url));
		ShadowWebView web = Shadows.shadowOf((WebView) page.findViewById(R.id.play_video_webview));
		PayApi pay = (PayApi) web.getJavascriptInterface("PayApi");
		// A page reaches only the bridge's methods that carry @JavascriptInterface.
		assertTrue(PayApi.class.getMethod("setPayCallBackMethod", String.class).isAnnotationPresent(JavascriptInterface.class));
		pay.setPayCallBackMethod("onPaid");
		pay.payByWay(order("weixin"), "weixin");
		assertTrue(SignIn.open(Screens.awaitNextIntent()).isFinishing());
		assertTrue(Screens.waitFor(() -> "javascript:onPaid('fail')".equals(web.getLastLoadedUrl())));
	}

	@Test
	public void theClosedScreenHearsNoMorePayAnswers() {
		ActivityController<MediaWebAct> page = Robolectric.buildActivity(MediaWebAct.class,
				new Intent(main, MediaWebAct.class).putExtra("url", url)).setup();
		assertEquals(1, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("evvavia.action.wx.pay.ok")).size());
		page.pause().stop().destroy();
		assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("evvavia.action.wx.pay.ok")).isEmpty());
	}

	/** Scans a QR code holding the text from the message tab's "+" popup; the intent of the screen it opens. */
	private Intent scan(String text) {
		Screens.click(main, R.id.btn_pop_add);
		ListView list = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_window_list);
		Screens.runFor(100);
		Screens.clickRow(list, "扫一扫");
		IntentForResult camera = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertEquals(camera.intent, Screens.awaitNextIntent());
		Shadows.shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra(com.zbar.lib.CaptureActivity.EXTRA_QRCODE_VALUE, text));
		return Screens.awaitNextIntent();
	}

	/** The order the pay page hands PayApi for the way (its script's variable of that name). */
	private String order(String way) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			Matcher m = Pattern.compile("var " + way + " = \"?(.*?)\"?;\n").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(m.find());
			return m.group(1);
		}
	}
}
