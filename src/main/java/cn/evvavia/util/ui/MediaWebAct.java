/*
 * Shows the page named by the "url" intent extra in a JavaScript-enabled WebView, with close,
 * back, forward and refresh buttons and three native bridge objects exposed to the page.
 * Broadcasts registered in onCreate are mapped to the words "fail", "cancel" or "success" and
 * passed to the page by calling the JavaScript function named in m_strJsMethod; another broadcast
 * replaces that name. The chrome client shows load progress and the page title, and swaps the
 * WebView for a full-screen custom view in landscape until it is hidden or back is pressed.
 * Downloads are passed to whichever app handles the URL.
 */
package cn.evvavia.util.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evvavia.R;
import cn.evvavia.api.external.AppDetailApi;
import cn.evvavia.api.external.PayApi;
import cn.evvavia.api.external.UserDetailApi;
import cn.evvavia.ui.BaseReceiverFragmentAct;

public class MediaWebAct extends BaseReceiverFragmentAct implements android.view.View.OnClickListener{
	/**
	 * Intent extra key holding the page address to load.
	 */
	public static final String PLAY_VIDEO_URL = "url";
	private String m_strUrl;
	private WebView m_WebView;
	private Button m_FinishButton,m_BackButton,m_ForwardButton,m_RefreshButton;
	private TextView m_ProgressTextView,m_TitleTextView;
	private MyWebChromeClient m_ChromeClient;
	
	private BroadcastReceiver receiver; 
	private RelativeLayout m_LayoutHeader,m_LayoutFooter;
	/**
	 * Name of the page function that loadByJs calls; starts as "PayCallBack" and is replaced by
	 * the change.js.method broadcast.
	 */
	private String m_strJsMethod ="PayCallBack";
	
	/**
	 * Non-null while a custom full-screen view has taken the WebView's place in the layout.
	 */
	private View myView = null;
	/**
	 * Held so the WebView can be told when its custom view is dismissed.
	 */
	private WebChromeClient.CustomViewCallback myCallback = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_web);
        
        
        receiver = new BroadcastReceiver()
    	{

    		@Override
    		public void onReceive(Context ctx, Intent intent)
    		{
    			onFeedback(intent);
    		}
    		
    	};
    
        IntentFilter filter= new IntentFilter();
        filter.addAction("evvavia.action.wx.pay.fal");
        filter.addAction("evvavia.action.wx.pay.ok");
        filter.addAction("evvavia.action.wx.pay.user");
        filter.addAction("evvavia.action.change.js.method");
        // Registered for the activity's whole life and unregistered in onDestroy.
        registerReceiver(receiver,filter);

        init();
        // dealWith uses the views found by init, so init must run first.
        dealWith();
        
	}
	
	private void init(){
		m_FinishButton = (Button) findViewById(R.id.btn_back);
		m_BackButton = (Button) findViewById(R.id.btn_webview_tab_back);
		m_ForwardButton = (Button) findViewById(R.id.btn_webview_tab_forward);
		m_RefreshButton = (Button) findViewById(R.id.btn_webview_tab_refresh);
		m_TitleTextView = (TextView) findViewById(R.id.tv_title_text);
		m_ProgressTextView = (TextView) findViewById(R.id.tv_web_view_loading);
		m_LayoutHeader = (RelativeLayout) findViewById(R.id.header);
		m_LayoutFooter = (RelativeLayout) findViewById(R.id.rl_webact_footer);
		m_WebView = (WebView) findViewById(R.id.play_video_webview);
		m_FinishButton.setOnClickListener(this);
		m_BackButton.setOnClickListener(this);
		m_ForwardButton.setOnClickListener(this);
		m_RefreshButton.setOnClickListener(this);
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void dealWith(){
		Intent intent = getIntent();
		if(intent.hasExtra(PLAY_VIDEO_URL)){
			m_strUrl = intent.getStringExtra(PLAY_VIDEO_URL);
		}
		m_ProgressTextView.setText("0%");
		WebSettings webSettings = m_WebView.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8"); 
		//设置支持JS
		webSettings.setJavaScriptEnabled(true);//设置可以执行javascript脚本
		
		//设置JavaScript执行窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  
		
		//以下两个方法可以实现自适应屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// The page's JavaScript sees these objects under the given global names.
		m_WebView.addJavascriptInterface(new UserDetailApi(this),"UserDetailApi");
		m_WebView.addJavascriptInterface(new PayApi(this){
			@Override
			public void doFinish(String strCallBackMethodName,String strResult) {
				// 转义结果，避免破坏JS字符串
				String escaped = strResult == null ? null : strResult.replace("\\", "\\\\").replace("'", "\\'");
				m_WebView.loadUrl("javascript:"+ strCallBackMethodName +"('" + escaped + "')"); 
			}
		},"PayApi"); 
		
		m_WebView.addJavascriptInterface(new AppDetailApi(this),"AppDetailApi");
		//载入网页地址
		m_WebView.loadUrl(m_strUrl);
		m_ChromeClient = new MyWebChromeClient();
		m_WebView.setWebChromeClient(m_ChromeClient);
		m_WebView.setWebViewClient(new MyWebViewClient());
		m_WebView.setDownloadListener(new MyDownloadListener());
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	
	
	private void setButtonState(){
		// Called from doUpdateVisitedHistory, so the buttons follow the WebView's history after
		// each navigation.
		m_BackButton.setEnabled(m_WebView.canGoBack());
		m_ForwardButton.setEnabled(m_WebView.canGoForward());
	}
	
	@Override
	protected void onFeedback(Intent intent)
	{
		super.onFeedback(intent);
		String action = intent.getAction();
		// The three result actions become fixed words for the page; the fourth only changes which
		// function later receives them.
		if (action.equals("evvavia.action.wx.pay.fal"))
		{
			loadByJs("fail");
		}
		else if (action.equals("evvavia.action.wx.pay.user"))
		{
			loadByJs("cancel");
		}
		else if (action.equals("evvavia.action.wx.pay.ok"))
		{
			loadByJs("success");
		}else if(action.equals("evvavia.action.change.js.method")){
			String strMethod = intent.getStringExtra("js_method");
			m_strJsMethod = strMethod;
		}

	}
	
	private void loadByJs(String Param){
		// Param is only ever one of the three fixed words from onFeedback, so it needs no
		// escaping.
		m_WebView.loadUrl("javascript:"+ m_strJsMethod +"('" + Param + "')"); 
	}
	
	final private class MyWebViewClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Every link is loaded in this same WebView; returning true marks the navigation as
			// handled here.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
		{
			setButtonState();
		}

	}
	
	private class MyWebChromeClient extends WebChromeClient{
		@Override  
        public void onProgressChanged(WebView view, int newProgress) {
			m_ProgressTextView.setText(new StringBuilder(String.valueOf(newProgress)).append("%").toString());
			m_ProgressTextView.setVisibility(View.VISIBLE);
            // The indicator hides from 90% on, not only at 100%.
            if (newProgress >= 90) {
            	m_ProgressTextView.setVisibility(View.GONE);
            }
        }
		
		@Override  
        public void onReceivedTitle(WebView view, String title) {  
            super.onReceivedTitle(view, title);
            m_TitleTextView.setText(title);
        } 
		
		@Override  
		public void onShowCustomView(View view,CustomViewCallback callback) {  
			// Orientation and the bars change before the check, so they change even when a second
			// show request is turned away. If a custom view is already held, its callback is told
			// it is hidden and the call returns. Otherwise the custom view takes the WebView's
			// place in the same parent.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			m_LayoutHeader.setVisibility(View.GONE);
			m_LayoutFooter.setVisibility(View.GONE);
		  if(myCallback != null) {  
			myCallback.onCustomViewHidden();  
			myCallback= null;  
			return;  
		  }  
		  ViewGroup parent = (ViewGroup) m_WebView.getParent();  
		  parent.removeView(m_WebView);  
		  parent.addView(view);  
		  myView = view;  
		  myCallback= callback;  
		}
		
		@Override  
		public void onHideCustomView() {  
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			m_LayoutHeader.setVisibility(View.VISIBLE);
			m_LayoutFooter.setVisibility(View.VISIBLE);
		  // Portrait and the bars are restored before this check, so they come back even when no
		  // custom view is showing.
		  if(myView == null) {  
			  return;  
		  }  
		  if (myCallback != null) {  
			  myCallback.onCustomViewHidden();  
			  myCallback= null;  
		  }  
	
		  // The WebView goes back into the parent that held the custom view, reversing the swap in
		  // onShowCustomView.
		  ViewGroup parent= (ViewGroup) myView.getParent();  
		  parent.removeView(myView);  
		  parent.addView(m_WebView);  
		  myView= null;  
		}
	
	}
	
	private class MyDownloadListener implements DownloadListener{

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			// The download is not fetched here; any app that handles viewing the URL gets it.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_webview_tab_back:
			m_WebView.goBack();
			break;
		case R.id.btn_webview_tab_forward:
			m_WebView.goForward();
			break;
		case R.id.btn_webview_tab_refresh:
			m_WebView.reload();
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Back first leaves the full-screen custom view; otherwise it closes the activity without
		// stepping back through page history.
		if(myView!=null){
			m_ChromeClient.onHideCustomView();
		}else{
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate.
		unregisterReceiver(receiver);
		m_WebView.destroy();
	}
	
}
