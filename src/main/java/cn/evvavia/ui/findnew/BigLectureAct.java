/*
 * Shows the big-lecture web page in a WebView with JavaScript on. Every link tapped is loaded
 * inside the same view. The waiting view is shown when a page starts loading and hidden when it
 * finishes. Without a network the screen shows a message and loads nothing.
 */
package cn.evvavia.ui.findnew;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.allrun.android.utils.NetworkDetector;
import cn.allrun.android.widget.WaitingView;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.ui.BaseAct;

/**
 * The built-in "makerspace" app of the find tab: the big-lecture web page
 * (AppConfig.BIG_LECTURE_URL) shown in a WebView, its links kept inside it.
 */
public class BigLectureAct extends BaseAct implements View.OnClickListener {

	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biglecture_act);
		waitingView = (WaitingView) findViewById(WaitingView.WAITING_VIEW_ID);
		findViewById(R.id.btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_header_center)).setText(R.string.biglecture);

		mWebView = (WebView) findViewById(R.id.webview);
		// With no network, a message is shown and onCreate returns early. The WebView keeps no
		// client and no page.
		if (!NetworkDetector.isNetworkAvailable(this)) {
			App.Logger.t(this, R.string.network_not_available);
			return;
		}
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is turned on for the page. The lint warning about this is suppressed on
		// onCreate.
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the link in this view and returns true. Links never leave for another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Runs for every page load, including links followed inside the view.
				waitingView.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Pairs with the show in onPageStarted.
				waitingView.hide();
			}
		});
		mWebView.loadUrl(AppConfig.BIG_LECTURE_URL);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finishWithAnim();
		}
	}
}
