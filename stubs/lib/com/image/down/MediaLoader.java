// Stand-in for the voice download library: fetches a voice message into FileCache off the main thread, then enables its row.
package com.image.down;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class MediaLoader {

	private final FileCache mFileCache;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** The URL each row was last asked to fetch. */
	private final Map<LinearLayout, String> mWanted = Collections.synchronizedMap(new WeakHashMap<LinearLayout, String>());

	public MediaLoader(Context context) {
		mFileCache = new FileCache(context);
	}

	/** Downloads url into FileCache and enables layout once the file is there (if the row still shows url). */
	public void DisplaySound(final String url, final LinearLayout layout) {
		if (url == null || url.length() == 0) {
			return;
		}
		mWanted.put(layout, url);
		FileCache.EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					mFileCache.fetch(url);
				} catch (IOException e) {
					return;
				}
				mMainHandler.post(new Runnable() {
					public void run() {
						if (url.equals(mWanted.get(layout))) {
							layout.setEnabled(true);
						}
					}
				});
			}
		});
	}
}
