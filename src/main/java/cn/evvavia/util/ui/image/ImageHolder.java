package cn.evvavia.util.ui.image;

import android.widget.ImageView;

import cn.allrun.java.utils.StringUtil;
import cn.evvavia.R;

/**
 * Puts remote pictures into ImageViews through ImageLoader: avatars and logos, thumbnails of
 * attached pictures, and pictures at full width.
 */
public class ImageHolder {

	public static void setAvatar(ImageView imageView, String url) {
		setAvatar(imageView, url, R.drawable.default_avatar);
	}

	/**
	 * Shows defaultResId until the picture arrives; with an empty url it stays.
	 */
	public static void setAvatar(ImageView imageView, String url, int defaultResId) {
		ImageLoader.getInstance().loadImage(url, imageView, defaultResId, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
	}

	public static void setThumbImage(ImageView imageView, String url) {
		ImageLoader.getInstance().loadImage(url, imageView, R.drawable.default_attach_image,
				ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
	}

	public static void setOriginalImage(ImageView imageView, String url) {
		ImageLoader.getInstance().loadOriginalImage(url, imageView);
	}

	/**
	 * The name under which the picture at url is kept in LocalImageCacheUtil's directory.
	 */
	public static String getAttachImageName(String url) {
		return StringUtil.toMD5String(url);
	}
}
