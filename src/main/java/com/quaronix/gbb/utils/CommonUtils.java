package com.quaronix.gbb.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Static helpers for pictures, streams, ids and screen sizes.
 */
public class CommonUtils {
	/** 缩略图的边长；comp的size为1时表示要缩略图 */
	private static final float THUMBNAIL_SIZE = 160f;
	/** 上传前图片压缩到的边长 */
	private static final float UPLOAD_SIZE = 800f;

	/**
	 * 按比例压缩图片：按2的幂取样解码，使长边不超过size。size为1时按缩略图边长解码。
	 * 文件不存在或不是图片时返回null。
	 */
	public static Bitmap comp(String path, float size) {
		if (size <= 1) {
			size = THUMBNAIL_SIZE;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longSide = Math.max(opts.outWidth, opts.outHeight);
		if (longSide <= 0) {
			return null;
		}
		int sample = 1;
		while (longSide / sample > size) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 压缩本地图片，返回JPEG数据；读不出图片时返回空数组。
	 */
	public static byte[] compressImageByPath(String localPath) {
		Bitmap bitmap = comp(localPath, UPLOAD_SIZE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			bitmap.recycle();
		}
		return baos.toByteArray();
	}

	/**
	 * 按2的幂取样解码图片，宽高都不小于size；读不出图片时返回null。
	 */
	public static Bitmap decodeFile(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * 手机剩余可用内存，单位MB
	 */
	public static long getmem_UNUSED(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem / 1024 / 1024;
	}

	/**
	 * 读完输入流，返回其全部字节
	 */
	public static byte[] inputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		return baos.toByteArray();
	}

	/**
	 * dp转为px
	 */
	public static int productPix(Context context, int dp) {
		return PhoneUtil.dip2px(context, dp);
	}
}
