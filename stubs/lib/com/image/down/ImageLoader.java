// Stand-in for the image download library: shows a picture URL (or local file) in an ImageView, loaded off the main thread and cached in memory and in FileCache.
package com.image.down;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageLoader {

	private static final int SIZE_ICON = 160;
	private static final int SIZE_NORMAL = 640;
	private static final int SIZE_LARGE = 1280;

	/** Decoded pictures by URL and size, shared by every loader, up to an eighth of the heap. */
	private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	private final FileCache mFileCache;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** The URL each view was last asked to show. */
	private final Map<ImageView, String> mWanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		mFileCache = new FileCache(context);
	}

	public void DisplayImage(String url, ImageView imageView) {
		display(url, imageView, null, SIZE_NORMAL);
	}

	/** A user's portrait: decoded small. */
	public void DisplayImageIcon(String url, ImageView imageView) {
		display(url, imageView, null, SIZE_ICON);
	}

	/** A picture shown full screen; the bar shows while it loads. */
	public void DisplayImageLarge(String url, ImageView imageView, ProgressBar progressBar) {
		display(url, imageView, progressBar, SIZE_LARGE);
	}

	/** Drops the pictures kept in memory and in files. */
	public void clearCache() {
		sMemoryCache.evictAll();
		mFileCache.clear();
	}

	/** May be called on any thread; the view is only touched on the main thread. */
	void display(final String url, final ImageView imageView, final ProgressBar progressBar, final int size) {
		if (url == null || url.length() == 0) {
			return;
		}
		mWanted.put(imageView, url);
		final String key = size + ":" + url;
		Bitmap cached = sMemoryCache.get(key);
		if (cached != null && Looper.myLooper() == Looper.getMainLooper()) {
			show(url, imageView, progressBar, cached);
			return;
		}
		if (progressBar != null) {
			mMainHandler.post(new Runnable() {
				public void run() {
					progressBar.setVisibility(View.VISIBLE);
				}
			});
		}
		FileCache.EXECUTOR.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = sMemoryCache.get(key);
				if (bitmap == null) {
					bitmap = load(url, size);
					if (bitmap != null) {
						sMemoryCache.put(key, bitmap);
					}
				}
				final Bitmap loaded = bitmap;
				mMainHandler.post(new Runnable() {
					public void run() {
						show(url, imageView, progressBar, loaded);
					}
				});
			}
		});
	}

	private void show(String url, ImageView imageView, ProgressBar progressBar, Bitmap bitmap) {
		if (!url.equals(mWanted.get(imageView))) {
			return;
		}
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		if (bitmap != null) {
			setBitmap(imageView, bitmap);
		}
	}

	void setBitmap(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	/** Decodes a local file, or the download of an http(s) URL, with neither side much above size pixels; null on failure. */
	private Bitmap load(String url, int size) {
		try {
			String path = url.startsWith("http") ? mFileCache.fetch(url).getPath() : url;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= size) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			return null;
		}
	}
}
