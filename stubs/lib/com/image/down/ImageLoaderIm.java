// Stand-in for the image download library: ImageLoader for chat pictures, decoded to a given size.
package com.image.down;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class ImageLoaderIm extends ImageLoader {

	/** Chat rows show a picture as the view's background (as they show local pictures), not as its image. */
	public boolean isFromIm = false;
	private final int mSize;

	public ImageLoaderIm(Context context, int sizePx) {
		super(context);
		mSize = sizePx;
	}

	@Override
	public void DisplayImage(String url, ImageView imageView) {
		display(url, imageView, null, mSize);
	}

	@Override
	void setBitmap(ImageView imageView, Bitmap bitmap) {
		if (isFromIm) {
			imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
		} else {
			super.setBitmap(imageView, bitmap);
		}
	}
}
