// Stand-in for the image/voice download library: downloaded files kept in the app's cache folder, one per URL.
package com.image.down;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FileCache {

	/** The loaders' shared worker threads. */
	static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "down");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final File mCacheDir;

	public FileCache(Context context) {
		mCacheDir = new File(context.getCacheDir(), "down");
		mCacheDir.mkdirs();
	}

	/** The cache file of url (it exists once url has been downloaded). */
	public File getFile(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			return new File(mCacheDir, String.format("%032x", new BigInteger(1, digest)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Downloads url by HTTP GET into its cache file unless it is there already; call off the main thread. */
	File fetch(String url) throws IOException {
		File file = getFile(url);
		// one download at a time per file: a list often asks for the same portrait many times at once
		synchronized (file.getPath().intern()) {
			if (!file.exists()) {
				download(url, file);
			}
		}
		return file;
	}

	private void download(String url, File file) throws IOException {
		File part = new File(mCacheDir, file.getName() + ".part");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
		if (!part.renameTo(file)) {
			throw new IOException("cannot keep " + file);
		}
	}

	/** Deletes every cached file. */
	void clear() {
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
