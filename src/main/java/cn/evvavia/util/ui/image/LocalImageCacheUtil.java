package cn.evvavia.util.ui.image;

import android.graphics.Bitmap;

import cn.evvavia.util.FileUtil;

import java.io.File;

/**
 * The directory where downloaded pictures are kept, each under its ImageHolder.getAttachImageName.
 */
public class LocalImageCacheUtil {

	public static File getCacheFile(String imageName) {
		File dir = new File(FileUtil.getAppRootCacheDir(), "image");
		dir.mkdirs();
		return new File(dir, imageName);
	}

	/**
	 * The kept picture of that name at thumbnail size, or null when there is none.
	 */
	public static Bitmap getThumbPic(String imageName) {
		File file = getCacheFile(imageName);
		if (!file.exists()) {
			return null;
		}
		return ImageZoomUtil.decodeFile(file, ImageZoomUtil.ATTACH_PIC_MAX_SIZE);
	}
}
