package cn.allrun.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Scales pictures down: a JPEG for upload, and small bitmaps for previews and avatars.
 */
public class Compress {

	/** Longest side of an uploaded picture. */
	private static final int UPLOAD_MAX_SIDE = 1280;
	/** Longest side of a preview bitmap. */
	private static final int PREVIEW_MAX_SIDE = 480;
	private static final int JPEG_QUALITY = 80;

	/**
	 * The picture as a JPEG no larger than UPLOAD_MAX_SIDE on its longest side. A file that does
	 * not decode as a picture is returned as it is (empty when it cannot be read).
	 */
	public static InputStream compressPic(File file) {
		Bitmap bitmap = decode(file, UPLOAD_MAX_SIDE);
		if (bitmap == null) {
			return new ByteArrayInputStream(readAll(file));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		bitmap.recycle();
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * A scaled-down bitmap for previews, or null when the file does not decode. No EXIF rotation.
	 */
	public static Bitmap compressPicToBitmap(File file) {
		return decode(file, PREVIEW_MAX_SIDE);
	}

	/**
	 * As compressPicToBitmap, turned upright by the file's EXIF orientation.
	 */
	public static Bitmap compressPicToRotatedBitmap(File file) {
		Bitmap bitmap = decode(file, PREVIEW_MAX_SIDE);
		if (bitmap == null) {
			return null;
		}
		int degrees = 0;
		try {
			int orientation = new ExifInterface(file.getAbsolutePath()).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}
		} catch (IOException e) {
			degrees = 0;
		}
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	private static Bitmap decode(File file, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null) {
			return null;
		}
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest <= maxSide) {
			return bitmap;
		}
		float scale = (float) maxSide / longest;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	private static byte[] readAll(File file) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				FileUtil.copy(in, out);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return new byte[0];
		}
		return out.toByteArray();
	}
}
