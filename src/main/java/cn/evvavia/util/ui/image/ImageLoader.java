package cn.evvavia.util.ui.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import cn.allrun.android.utils.HttpUtil;
import cn.evvavia.App;
import cn.evvavia.R;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from their URLs into ImageViews on background threads. A picture is downloaded
 * once into LocalImageCacheUtil's directory and the decoded bitmaps are kept in a small memory
 * cache. The view shows its default image until the picture arrives, and keeps it when the load
 * fails.
 */
public class ImageLoader {

	private static ImageLoader instance;

	private final LruCache<String, Bitmap> memoryCache;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The picture each view waits for; a view reused for another picture drops the older one. */
	private final Map<ImageView, String> waitingViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private ImageLoader() {
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * The picture at about the width of the screen.
	 */
	public void loadOriginalImage(String url, ImageView imageView) {
		loadImage(url, imageView, R.drawable.default_attach_image, imageView.getResources().getDisplayMetrics().widthPixels);
	}

	/**
	 * Shows defaultResId, then the picture at url decoded to about maxSize pixels on its shorter
	 * side. An empty url leaves the default image.
	 */
	public void loadImage(final String url, final ImageView imageView, int defaultResId, final int maxSize) {
		final String key = maxSize + "|" + url;
		Bitmap cached = url == null ? null : memoryCache.get(key);
		if (cached != null) {
			waitingViews.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(defaultResId);
		if (url == null || url.length() == 0) {
			waitingViews.remove(imageView);
			return;
		}
		waitingViews.put(imageView, key);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, maxSize);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							memoryCache.put(key, bitmap);
						}
						if (key.equals(waitingViews.get(imageView))) {
							waitingViews.remove(imageView);
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url, int maxSize) {
		File file = LocalImageCacheUtil.getCacheFile(ImageHolder.getAttachImageName(url));
		if (!file.exists()) {
			// A partly downloaded picture never takes the cache name.
			File tmp = new File(file.getAbsolutePath() + ".tmp");
			try {
				HttpUtil.downloadFile(url, tmp, null);
			} catch (IOException e) {
				App.Logger.e("ImageLoader", "load failure: " + url, e);
				tmp.delete();
				return null;
			}
			tmp.renameTo(file);
		}
		return ImageZoomUtil.decodeFile(file, maxSize);
	}
}
