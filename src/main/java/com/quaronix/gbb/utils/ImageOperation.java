package com.quaronix.gbb.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads a photo's rotation from its EXIF data and turns bitmaps upright.
 */
public class ImageOperation {

	/**
	 * 读取图片EXIF中的旋转角度（0、90、180、270）；读不出时为0
	 */
	public static int judgeDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * 把图片顺时针旋转degree度；没有图片时返回null
	 */
	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 按比例压缩图片，长边不超过size
	 */
	public static Bitmap comp(String path, int size) {
		return CommonUtils.comp(path, size);
	}
}
