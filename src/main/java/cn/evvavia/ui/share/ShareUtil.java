/*
 * Builds share content from a Weibo post, a Care entry, a CareAlbum or an invitation, then opens
 * ShareSDK's one-key share UI. Each public method forms a title URL from an AppConfig prefix plus
 * an id, and picks the text, title and image. It then hands these to showShare, which uses that
 * one URL as title link, content link and site link. showShare initialises the SDK on every call
 * before it builds the OnekeyShare.
 */
package cn.evvavia.ui.share;

import android.content.Context;
import android.text.TextUtils;

import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.model.AttachPic;
import cn.evvavia.model.Care;
import cn.evvavia.model.CareAlbum;
import cn.evvavia.model.Weibo;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.util.ArrayList;

/**
 * 
 * @desc 分享类，外部分享
 */
public class ShareUtil {

	/**
	 * 外部分享
	 * @param context
	 */
	public static void ShareWeibo(Context context, Weibo weibo) {
		// The link is prefix plus post id: for id 42 it is SHARE_HOME_URL followed by "42".
		String titleUrl = AppConfig.SHARE_HOME_URL + weibo.getWeiboId();
		String text =weibo.getContent();
		ArrayList<AttachPic> pics =weibo.getAttachPics();
		String imgeUrl="";
		// Only the first attached picture is used; a null or empty list leaves the URL empty, so
		// showShare falls back to the logo.
		if(pics!=null && pics.size()>0){
			imgeUrl=pics.get(0).getPicUrl();
		}
		String title="";
		// Category id 3 gets the homework label and any other category gets the class-affairs
		// label.
		if(weibo.getCateId()==3){
			title="作业";
		}else{
			title="班务";
		}
		
		showShare(context, text, titleUrl, titleUrl, titleUrl, imgeUrl, title);
	}
	
	public static void ShareCare(Context context, Care care) {
		String titleUrl = AppConfig.SHARE_GROWUP_URL + care.getCareId();
		String text =care.getContent();
		String title="成长";
		String imgeUrl="";
		ArrayList<AttachPic> pics =care.getAttachPics();
		if(pics!=null && pics.size()>0){
			imgeUrl=pics.get(0).getPicUrl();
		}
		showShare(context, text, titleUrl, titleUrl, titleUrl, imgeUrl, title);
	}
	
	/**
	 * 外部分享
	 * @param context
	 */
	public static void ShareAlbum(Context context, CareAlbum album) {
		String titleUrl = AppConfig.SHARE_ALBUM_URL + album.getId();
		String text ="一张张笑脸、一步步足迹，你的成长，才是我最珍贵的回忆";
		String title=album.getName();
		String imageUrl="";
		// When there is no cover, the album is shared with the configured default cover image.
		if(album.getAlbumCover()!=null && !album.getAlbumCover().equals("")){
			imageUrl=album.getAlbumCover().getThumbMiddleUrl();
		}else{
			imageUrl=AppConfig.DEFAULT_ALBUM_COVER_URL;
		}
		showShare(context, text, titleUrl, titleUrl, titleUrl, imageUrl, title);
	}
	
	/**
	 * 外部分享
	 * @param context
	 */
	public static void ShareInvitationCode(Context context, String inviteCode) {
		// The URL appends the current user's id, then "/orgid/", then the user's default
		// organisation id, so a current user must be set.
		String titleUrl = AppConfig.INVITATION_CODE_URL+App.getCurrentUser().getId()+"/orgid/"+App.getCurrentUser().getDefaultOrgId();
		String text ="下载家校云APP，伴随孩子健康成长";
		String title=App.getCurrentUser().getUserName()+"邀请您关注孩子成长";
		String imageUrl=AppConfig.SHARE_LOGO_URL;
		showShare(context, text, titleUrl, titleUrl, titleUrl, imageUrl, title);
	}
	
	
	/**
	 * 外部分享
	 * @param context
	 */
	private static void showShare(Context context,String text,String titleUrl,String url,String siteUrl,String imgeUrl,String title) {
		 // Initialising here on each share means callers need no separate SDK setup before
		 // showShare.
		 ShareSDK.initSDK(context);
		 OnekeyShare oks = new OnekeyShare();
		 // 关闭sso授权  
		 oks.disableSSOWhenAuthorize(); 
		 // 分享标题
		 oks.setTitle(title);
		 // 标题链接
		 oks.setTitleUrl(titleUrl);
		 // 分享文本，为空时用制表符代替
		 oks.setText(TextUtils.isEmpty(text)?"\t":text);
		 // 分享图片，没有图片时使用默认logo
		 if(imgeUrl!=null && !imgeUrl.equals("")){
		     oks.setImageUrl(imgeUrl);
		 }else{
			 oks.setImageUrl(AppConfig.SHARE_LOGO_URL);
		 }
		 // 分享链接
		 oks.setUrl(url);
		 // 分享此内容的网站名称
		 oks.setSite(context.getString(R.string.app_name));
		 // 分享此内容的网站地址
		 oks.setSiteUrl(siteUrl);

		// 启动分享GUI
		oks.show(context);
	}
}
