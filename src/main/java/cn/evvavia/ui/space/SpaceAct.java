/*
 * Shows the current user's cloud space page in a WebView and takes over its link clicks. A link of
 * the form resource?type?id is handled natively: a sound is played through ZYAudioPlayer, with
 * JavaScript calls to start and stop the page's animation, and a video or image opens in its own
 * activity. Any other link is loaded back into the same view. A waiting view is shown when a page
 * starts loading and hidden when it finishes.
 */
package cn.evvavia.ui.space;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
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
import cn.evvavia.util.audio.ZYAudio;
import cn.evvavia.util.audio.ZYAudioPlayer;
import cn.evvavia.util.ui.ImageAct;
import cn.evvavia.util.ui.video.ShowVideoAct;

/**
 * @ClassName: SpaceAct
 * @Description: 云空间模块
 *  
 */
public class SpaceAct extends BaseAct implements View.OnClickListener {
	private Button btnBack;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_fragment);
		loadWebView();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void loadWebView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webViewSpace);
		// The waiting view is looked up before the network check so the WebViewClient callbacks
		// can show and hide it.
		waitingView = (WaitingView) findViewById(R.id.waiting_view);
		// When offline, the message is reported and the WebView is never configured or loaded.
		if (!NetworkDetector.isNetworkAvailable(this)) {
			App.Logger.t(this, R.string.network_not_available);
		} else {
			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(false);
			webSettings.setBuiltInZoomControls(false);
			// Build.VERSION.SDK is the API level as a string; display zoom controls are hidden
			// only on levels above 13.
			if (Integer.parseInt(Build.VERSION.SDK) > 13) {
				webSettings.setDisplayZoomControls(false);
			}
			mWebView.setWebViewClient(new MyWebViewClient());
			// The page URL is SPACE_URL followed by the current user's id.
			mWebView.loadUrl(AppConfig.SPACE_URL + App.getCurrentUser().getId());
		}

	}


	// 要注意的事件有：
	// 1.点击声音时本地播放声音，并且变化动画（需要执行webview前端函数StartSoundAction()）
	// 2.声音播放结束时动画停止（需要执行webview前端函数StopSoundAction()）
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.contains("?") && !url.endsWith("?")) {
				// 三种类型：声音、视频、图片
				String[] totalData = url.split("[?]");
				String dataType = totalData[1];
				// 格式：资源url?类型?id，id仅在类型为声音时传入
				final String dataUrl = totalData[0];
				if ("sound".equals(dataType)) {
					// 1.先调用StartSoundAction函数
					final String dataId = totalData[2];
					ZYAudio audio = new ZYAudio();
					String[] tempData = dataUrl.split("/");
					// The file name is the last path segment, e.g. ".../voice/a.amr" gives
					// "a.amr".
					audio.setFileName(tempData[tempData.length - 1]);
					audio.setAudioUrl(dataUrl);
					audio.setStatus(ZYAudio.AudioStatus.PLAYING);
					// The start animation is triggered before playback is handed to the player.
					mWebView.loadUrl("javascript:StartSoundAction("
							+ toJsStringLiteral(dataId) + ")");
					// 2.启动播放
					ZYAudioPlayer.getInstance().manageAudio(audio,
							new ZYAudioPlayer.OnAudioStatusChangeListener() {

								@Override
								public void onAudioStatusChange(ZYAudio audio) {
									// Only the IDLE status stops the page animation; PLAYING and
									// LOADING updates change nothing.
									if (audio.getStatus() == ZYAudio.AudioStatus.IDLE) {
										mWebView.loadUrl("javascript:StopSoundAction("
												+ toJsStringLiteral(dataId) + ")");
									} else if (audio.getStatus() == ZYAudio.AudioStatus.PLAYING) {
										
									} else if (audio.getStatus() == ZYAudio.AudioStatus.LOADING) {
										
									}

								}
							});

				} else if ("video".equals(dataType)) {
					// The resource URL before the first '?' is passed under the "url" extra; the
					// same key is used for images.
					Intent intent = new Intent(SpaceAct.this,
							ShowVideoAct.class);
					intent.putExtra("url", dataUrl);
					startActivity(intent);
				} else if ("image".equals(dataType)) {
					Intent intent = new Intent(SpaceAct.this, ImageAct.class);
					intent.putExtra("url", dataUrl);
					startActivity(intent);
				} else {
					// An unknown type loads the whole URL, including its '?' segments.
					view.loadUrl(url);
				}
			} else {
				view.loadUrl(url);
			}
			// Returning true in every branch means the WebView never loads a URL on its own; pages
			// change only through the explicit loadUrl calls.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// When offline, the waiting view is not shown and the superclass call is skipped.
			if (!NetworkDetector.isNetworkAvailable(SpaceAct.this)) {
				App.Logger.t(SpaceAct.this, R.string.network_not_available);
			} else {
				waitingView.show();
				super.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the waiting view whether or not it was shown when the page started.
			waitingView.hide();
			super.onPageFinished(view, url);
		}

	}

	private static String toJsStringLiteral(String value) {
		// The capacity covers the two quotes; escaped characters make the builder grow past it.
		StringBuilder sb = new StringBuilder(value.length() + 2);
		sb.append('\'');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The back button closes the activity through BaseAct's animated finish.
			finishWithAnim();
			break;

		default:
			break;
		}

	}



}
