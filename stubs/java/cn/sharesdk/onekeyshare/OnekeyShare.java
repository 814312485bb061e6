// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), which no registry serves.
// It keeps what it is given and shares nothing (not shared): show() only says so in a Toast.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

/**
 * The one-key share panel; this one tells the user that sharing is not available.
 */
public class OnekeyShare {

	public static final String NOT_AVAILABLE = "分享功能不可用";

	private String title;
	private String titleUrl;
	private String text;
	private String imageUrl;
	private String url;
	private String site;
	private String siteUrl;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void show(Context context) {
		Toast.makeText(context, NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
	}
}
