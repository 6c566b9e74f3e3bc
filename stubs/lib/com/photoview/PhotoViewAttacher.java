// Stand-in for the PhotoView library: pinch zoom, double-tap zoom, drag and tap on an ImageView, done on the view's image matrix.
package com.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnPreDrawListener {

	public interface OnPhotoTapListener {
		/** x and y are the tap's place as fractions (0..1) of the shown picture, or of the view when it shows none. */
		void onPhotoTap(View view, float x, float y);
	}

	public interface OnMatrixChangedListener {
		/** rect is where the picture now shows in the view. */
		void onMatrixChanged(RectF rect);
	}

	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final ImageView mImageView;
	/** Fits the picture into the view. */
	private final Matrix mBaseMatrix = new Matrix();
	/** The user's zoom and drag on top of the fit. */
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private Drawable mFittedDrawable;
	private int mFittedWidth, mFittedHeight;
	private boolean mZoomable = true;
	private OnPhotoTapListener mPhotoTapListener;
	private OnMatrixChangedListener mMatrixChangeListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnPreDrawListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mPhotoTapListener != null) {
					RectF rect = getDisplayRect();
					if (rect == null || rect.isEmpty()) {
						rect = new RectF(0, 0, mImageView.getWidth(), mImageView.getHeight());
					}
					mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				zoomBy((scale < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1f) / scale, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				apply();
				return true;
			}
		});
		fit();
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		mMatrixChangeListener = listener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public boolean canZoom() {
		return mZoomable;
	}

	/** Turning zoom off shows the whole picture again; taps still reach the listener. */
	public void setZoomable(boolean zoomable) {
		mZoomable = zoomable;
		if (!zoomable) {
			mSuppMatrix.reset();
			apply();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mZoomable) {
			mScaleDetector.onTouchEvent(event);
		}
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/** Fits again when the view gets another picture (it may arrive after the attacher) or another size. */
	@Override
	public boolean onPreDraw() {
		if (mImageView.getDrawable() != mFittedDrawable || mImageView.getWidth() != mFittedWidth
				|| mImageView.getHeight() != mFittedHeight) {
			fit();
		}
		return true;
	}

	private void fit() {
		mFittedDrawable = mImageView.getDrawable();
		mFittedWidth = mImageView.getWidth();
		mFittedHeight = mImageView.getHeight();
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		if (mFittedDrawable != null && mFittedDrawable.getIntrinsicWidth() > 0 && mFittedDrawable.getIntrinsicHeight() > 0) {
			mBaseMatrix.setRectToRect(
					new RectF(0, 0, mFittedDrawable.getIntrinsicWidth(), mFittedDrawable.getIntrinsicHeight()),
					new RectF(0, 0, mFittedWidth, mFittedHeight), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Zooms by factor about (x, y), kept between the fitted size and MAX_SCALE times it. */
	private void zoomBy(float factor, float x, float y) {
		if (!mZoomable) {
			return;
		}
		float scale = getScale();
		factor = Math.max(1f, Math.min(MAX_SCALE, scale * factor)) / scale;
		mSuppMatrix.postScale(factor, factor, x, y);
		apply();
	}

	private RectF getDisplayRect() {
		Drawable drawable = mImageView.getDrawable();
		if (drawable == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mDrawMatrix.mapRect(rect);
		return rect;
	}

	/** Keeps the picture over the view (centred where it is smaller), then shows the matrix. */
	private void apply() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		RectF rect = getDisplayRect();
		if (rect != null) {
			mSuppMatrix.postTranslate(inside(rect.left, rect.right, mImageView.getWidth()),
					inside(rect.top, rect.bottom, mImageView.getHeight()));
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			rect = getDisplayRect();
		}
		mImageView.setImageMatrix(mDrawMatrix);
		if (mMatrixChangeListener != null && rect != null) {
			mMatrixChangeListener.onMatrixChanged(rect);
		}
	}

	/** The shift that brings [start, end] over [0, size], or centres it when it is shorter. */
	private static float inside(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
