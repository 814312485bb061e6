/*
 * Opens a credits web page for the signed-in user inside a WebView. The phone number and saved
 * password are read when the activity object is built. They are then sent URL-encoded as the lc
 * and lp fields of a POST to AppConfig.CREDITS_URL once the WebView is set up. MyWebViewClient
 * keeps later links in the same WebView and shows the waiting view while a page loads.
 */
package cn.evvavia.ui.my;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.allrun.android.utils.NetworkDetector;
import cn.allrun.android.widget.WaitingView;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.ui.BaseAct;

import java.net.URLEncoder;

public class CreditsAct extends BaseAct implements View.OnClickListener{
	private Button btnBack;
	private WebView mWebView;
	/**
	 * Evaluated at construction, before onCreate, so a current user must already exist by then.
	 */
	private String phoneNumber = App.getCurrentUser().getPhoneNumber();
	private String password = AppConfig.getPassword();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credits_act);
		loadWebView();
	}	
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void loadWebView(){
		mWebView = (WebView) this.findViewById(R.id.webViewAlbum);
		
		/** init view */
		btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		
		//	check network status
		if (!NetworkDetector.isNetworkAvailable(this)) {
			// Without a network the WebView is left unconfigured and nothing is posted.
			App.Logger.t(this, R.string.network_not_available);
		} else {
			// load webview
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true); 
			webSettings.setSupportZoom(false);
			webSettings.setBuiltInZoomControls(false);
			// Build.VERSION.SDK is the API level as a string; the display-zoom call runs only
			// above level 13.
			if(Integer.parseInt(Build.VERSION.SDK) > 13){
				webSettings.setDisplayZoomControls(false);
			}
			mWebView.setWebViewClient(new MyWebViewClient());
			mWebView.setWebChromeClient(new WebChromeClient());	
			if(password == null || password.trim().equals("")){
				App.Logger.t(this, "获取登录密码出错，请重新登录后再试！");
			}
			// The body has the form lc=<encoded phone>&lp=<encoded password>, turned into bytes
			// with the platform default charset. It is posted even after the empty-password notice
			// above.
			mWebView.postUrl(AppConfig.CREDITS_URL, ("lc="+URLEncoder.encode(phoneNumber)+"&lp="+URLEncoder.encode(password)).getBytes()); 
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps navigation inside this WebView
			// instead of handing the link elsewhere.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// When offline, the waiting view is not shown and the superclass call is skipped.
			if (!NetworkDetector.isNetworkAvailable(CreditsAct.this)) {
				App.Logger.t(CreditsAct.this, R.string.network_not_available);
			} else {
				waitingView.show();
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			waitingView.hide();
			super.onPageFinished(view, url);
		}
	}
	
	@Override
	protected void onPause() { 
		super.onPause(); 
	} 

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		default:
			break;
		}
	}
}
