/*
 * Plays an album in a WebView in one of two modes, picked by the launching intent's flags. Flags
 * of 0 show a saved album from the "album" extra by its id. Any other flags build a preview URL
 * from the activity ids, cover, wish word and template extras. A failed extra check shows a toast
 * and finishes. After loading, the page's music function is called, and links open outside the
 * app. The "use" button, shown only when a template came in, returns result code 106.
 */
package cn.evvavia.ui.growup;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.allrun.android.utils.NetworkDetector;
import cn.allrun.android.widget.WaitingView;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.model.CareAlbum;
import cn.evvavia.model.CareAlbumTemplate;
import cn.evvavia.ui.BaseAct;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 成长档案 相册预览
 *
 */
public class GrowUpAlbumPreviewAct extends BaseAct implements View.OnClickListener{
	
	private TextView albumName;
	private TextView use;
	/**
	 * Shown in the header; taken from the album or from the "albumName" extra.
	 */
	private String  name;
	private Intent intent;
	
	private String wishWord;
	private String word;
	/**
	 * Inserted into the preview URL without encoding.
	 */
	private String activityids;
	private WebView mWebView;
	private CareAlbum album;
	private CareAlbumTemplate template;
	private String cover;
	private String coverUrl;
	private Button btnBack;
	private String title;
	private RelativeLayout titleLayout;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grow_up_album_preview_act);
		intent=getIntent();
		// Flags of 0 are what the album list sets when playing a saved album.
		if (intent.getFlags()==0) {
			if(intent.hasExtra("album")) {
				album = intent.getParcelableExtra("album");
				if(album == null) {
					App.Logger.t(this, "画册信息获取失败，请重试！");
					finishWithAnim();
					return;
				}else {
					name = album.getName();
				}
			}else {
				App.Logger.t(this, "画册信息获取失败，请重试！");
				finishWithAnim();
				return;
			}
		}else {
			// In this mode any absent extra is simply skipped. Only the wish-word check returns
			// early; the other checks finish the activity and let onCreate go on to loadWebView.
			if(intent.hasExtra("activityids")) {
				activityids = intent.getStringExtra("activityids");
				if(activityids == null || activityids.equals("")) {
					App.Logger.t(this, "关爱信息获取失败，请重试！");
					finishWithAnim();
				}
			}
			if(intent.hasExtra("cover")) {
				String tempCover = intent.getStringExtra("cover");
				if(tempCover == null) {
					App.Logger.t(this, "封面获取失败，请重试！");
					finishWithAnim();
				}else {
					// Slashes become dashes, keeping the cover inside one segment of the
					// slash-separated URL.
					cover = tempCover.replace("/", "-");
				}
			}
			if(intent.hasExtra("wishWord")) {
				wishWord = intent.getStringExtra("wishWord");
				if(wishWord == null || wishWord.equals("")) {
					App.Logger.t(this, "寄语获取失败，请重试！");
					finishWithAnim();
					return;
				}
			}
			if (intent.hasExtra("albumName")) {
				name = intent.getStringExtra("albumName");
				if (name == null || name.equals("")) {
					App.Logger.t(this, "画册名获取失败，请重试！");
					finishWithAnim();
				}
			}
			if(intent.hasExtra("template")) {
				template = intent.getParcelableExtra("template");
				if(template == null) {
					App.Logger.t(this, "画册模板获取失败，请重试！");
					finishWithAnim();
				}
			}
		}
		loadWebView();
	};
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" }) private void loadWebView() {
		mWebView = (WebView) findViewById(R.id.webViewAlbum);
		
		titleLayout=(RelativeLayout) findViewById(R.id.title);
		
		albumName = (TextView) findViewById(R.id.name);
		albumName.setText(name);
		
		use = (TextView) findViewById(R.id.use);
		use.setOnClickListener(this);
		// The "use" button appears only when a template was passed in.
		if (template != null) {
			use.setVisibility(View.VISIBLE);
		}
		btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        
        waitingView = (WaitingView) findViewById(R.id.waiting_view);
		// When offline, a toast is shown and no page is ever loaded.
		if(!NetworkDetector.isNetworkAvailable(this)){
			App.Logger.t(this,R.string.network_not_available);
		}else {
				WebSettings webSettings = mWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setSupportZoom(false);
				webSettings.setBuiltInZoomControls(false);
				// Build.VERSION.SDK is a string, so it is parsed before the level check.
				if (Integer.parseInt(Build.VERSION.SDK) > 13) {
					webSettings.setDisplayZoomControls(false);
				}
				mWebView.setWebViewClient(new MyWebViewClient());
				if (intent.getFlags()==0) {
					mWebView.loadUrl("http://www.school-app.example/mobile/index.php?s=/Album/index/albumid/" + album.getId());
				}else {
					try {
						// The wish word and cover are URL-encoded as UTF-8; the activity ids and
						// template id go in as they are. Without a cover the cover segment is left
						// out.
						word = URLEncoder.encode(wishWord, "utf-8");
						if (cover != null) {
							coverUrl = URLEncoder.encode(cover, "utf-8");
							mWebView.loadUrl("http://www.school-app.example/mobile/index.php?s=/Album/index/cares/"+activityids+"/cover/" + coverUrl +"/wish_word/" + word+"/album_type/"+CareAlbum.type_home+"/template_id/"+template.getId());
						}else {
							mWebView.loadUrl("http://www.school-app.example/mobile/index.php?s=/Album/index/cares/"+activityids+"/wish_word/" + word+"/album_type/"+CareAlbum.type_home+"/template_id/"+template.getId());
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// An empty URL is loaded over the page whenever the screen pauses; back press and both
		// buttons do the same.
		mWebView.loadUrl("");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mWebView.loadUrl("");
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view,
				final String url) {
			// Every link the page follows is handed to another app; returning true keeps the
			// WebView on its page.
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Calls the page's playMuisc function after every finished load.
			mWebView.loadUrl("javascript:playMuisc()");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			mWebView.loadUrl("");
			break;
		case R.id.use:
			// Returns result code 106 to the caller before closing.
			setResult(106);
			finishWithAnim();
			mWebView.loadUrl("");
			break;
		default:
			break;
		}
		
	}
	
	
	
}
