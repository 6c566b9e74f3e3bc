/*
 * Loads bitmaps by URL with a soft-reference cache shared across calls. A live cached bitmap is
 * returned at once. Otherwise a new thread downloads the bitmap, stores it and posts it to a
 * Handler, and the Handler hands it to the caller's ImageCallback or shows a short toast when no
 * network is available.
 */
package com.quaronix.gbb.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoalder {
	private Context mcontext;
	/**
	 * Soft references let the garbage collector reclaim cached bitmaps under memory pressure. The
	 * synchronized wrapper lets the worker threads write entries while callers read them.
	 */
	private Map<String, SoftReference<Bitmap>> map;
	private final int REFRESH_M = 1;
	private final int REFRESH_ERROR = 2;

	public AsyncImageLoalder(Context context) {
		mcontext = context;
		map = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	}

	@SuppressLint("HandlerLeak")
	public Bitmap imageloald(final String strurl,
			final ImageCallback imagecallback) {
		// A key can remain while its bitmap has been collected; in that case get() returns null
		// and the image is fetched again.
		if (map.containsKey(strurl)) {
			Bitmap bmp = map.get(strurl).get();
			if (bmp!=null) {
				return bmp;
			}
		}
		// The Handler is created without a Looper argument, so it binds to the calling thread's
		// Looper; the method must be called on a thread that has one, such as the main thread.
		final Handler hanlder = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case REFRESH_M:// 最后终于将Bitmap返回给主线程
					imagecallback.imagecallback((Bitmap) msg.obj, strurl);
					break;
				case REFRESH_ERROR:
					Toast.makeText(mcontext, (String) msg.obj,  Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (NetUtil.isNetWorkIsAvailable(mcontext)) {
					Bitmap bmp = NetUtil.fromImageByget(strurl);
					map.put(strurl, new SoftReference<Bitmap>(bmp));
					Message message = hanlder.obtainMessage(REFRESH_M, bmp);
					hanlder.sendMessage(message);
				} else {
					Message message = hanlder.obtainMessage(REFRESH_ERROR,"网络异常");
					hanlder.sendMessage(message);
				}
			}
		}).start();
		// A null return means the bitmap will arrive later through the callback.
		return null;
	}

	/**
	 * 回调接口让调用者实现这个接口实现图片的加载
	 */
	public interface ImageCallback {
		public void imagecallback(Bitmap bmp, String url);
	}
}
