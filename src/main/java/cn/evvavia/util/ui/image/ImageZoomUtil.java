package cn.evvavia.util.ui.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.allrun.android.utils.DensityUtil;
import cn.evvavia.App;

import java.io.File;

/**
 * Picture sizes: the side of an attached picture's thumbnail, a square crop, and decoding a file
 * at about the size it is shown.
 */
public class ImageZoomUtil {

	/** Side in pixels of the square thumbnail of an attached picture (74dp). */
	public static final int ATTACH_PIC_MAX_SIZE = DensityUtil.dip2px(App.getAppContext(), 74);

	/**
	 * The largest centred square of the bitmap; null stays null.
	 */
	public static Bitmap clipImage(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width == height) {
			return bitmap;
		}
		int side = Math.min(width, height);
		return Bitmap.createBitmap(bitmap, (width - side) / 2, (height - side) / 2, side, side);
	}

	/**
	 * Decodes the file, halving it while its shorter side stays at least maxSize; null when it is
	 * not a picture.
	 */
	public static Bitmap decodeFile(File file, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}
}
