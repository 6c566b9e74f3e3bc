/*
 * Shows one image full-screen and closes when it is tapped. A non-empty "downloadurl" extra is
 * handed to ImageLoader. Otherwise the file at "imagepath" is decoded through CommonUtils.comp and
 * shown. Either way a PhotoViewAttacher is wrapped around the ImageView so the image can be zoomed
 * and tapped. The title bar's right button copies the local file into the public Pictures
 * directory and asks the media scanner to index it. When the "isDownLoad" extra is false, that
 * button is hidden and clicking the image closes the screen.
 */
package com.quaronix.gbb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.image.down.ImageLoader;
import com.photoview.PhotoViewAttacher;
import com.quaronix.gbb.R;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.utils.CommonUtils;
import com.quaronix.gbb.utils.SDFiletools;

import java.io.File;
import java.util.Observer;

/**
 * The Observer hook updateObs is implemented, but nothing shown here registers this activity with
 * a subject.
 */
public class PhotoActivity extends BaseActivity implements Observer {
	private ImageView mImageView;
	String imagePath;
	String imageUrl = null;
	String mediaName = null;
	Bitmap bitmap;
	private PhotoViewAttacher mAttacher;
	private Toast mCurrentToast;
	private long image_resId;

	public ProgressBar mProgressBarPhoto;
	/**
	 * Defaults to true when the extra is absent; false hides the save button and makes a plain
	 * click close the screen.
	 */
	private boolean isDownload = true;

	// Message 0: load the local image file into the photo view
	private Handler mHandle = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				// Only an existing file is decoded; otherwise the view is left as it is.
				if (new File(imagePath).exists()) {
					try {
						Bitmap tempBitmap = CommonUtils.comp(imagePath, 800f);
						if (tempBitmap != null) {
							mImageView.setImageBitmap(tempBitmap);
							// The attacher is created only after the bitmap has been set, so zoom
							// and tap handling apply to the newly shown image.
							mAttacher = new PhotoViewAttacher(mImageView);
							mAttacher
									.setOnMatrixChangeListener(new MatrixChangeListener());
							mAttacher.setOnPhotoTapListener(new PhotoTapListener());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		Intent intent = getIntent();
		imagePath = intent.getStringExtra("imagepath");
		mImageView = (ImageView) findViewById(R.id.iv_photo);
		imageUrl = intent.getStringExtra("downloadurl");
		mediaName = intent.getStringExtra("medianame");
		isDownload = intent.getBooleanExtra("isDownLoad", true);
		// The URL takes precedence: if both extras are present, the local path is never read in
		// this method.
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageLoader mImageLoader = new ImageLoader(getApplicationContext());
			mImageLoader.DisplayImage(imageUrl, mImageView);
			// Attaching is posted 200 ms later on a new main-thread Handler, so it runs after
			// DisplayImage has been called and onCreate has returned.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mAttacher = new PhotoViewAttacher(mImageView);
					mAttacher
							.setOnMatrixChangeListener(new MatrixChangeListener());
					mAttacher.setOnPhotoTapListener(new PhotoTapListener());
				}
			}, 200);
		} else if (!TextUtils.isEmpty(imagePath)) {
			if (!isDownload) {
				mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_right_out);
					}
				});
			}
			File imageFile = new File(imagePath);
			if (imageFile.exists()) {
				try {
					// The decoded bitmap is kept in the field so onDestroy can recycle it.
					bitmap = CommonUtils.comp(imagePath, 800f);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Within this branch imageUrl is empty, so the progress bar only appears if the
				// extra was present but held an empty string.
				if (imageUrl != null) {
					mProgressBarPhoto = (ProgressBar) findViewById(R.id.loadbarphoto);
					mProgressBarPhoto.setVisibility(View.VISIBLE);
				}

			}
			// The bitmap stays null when the file is missing or decoding threw; the attacher below
			// is still attached to the empty view.
			if (bitmap != null) {
				mImageView.setImageBitmap(bitmap);
			}

			mAttacher = new PhotoViewAttacher(mImageView);
			mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
			mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		}
		initTitleBar();
	}

	@Override
	protected void onDestroy() {
		// Only the bitmap decoded in onCreate is recycled here, and only if it has not been
		// recycled already.
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}

		System.gc();
		super.onDestroy();
	}

	static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %%";

	/**
	 * Any tap on the photo, at any position, closes the activity.
	 */
	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			finish();
		}
	}

	/**
	 * Receives zoom/pan rectangle changes and ignores them.
	 */
	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

		@Override
		public void onMatrixChanged(RectF rect) {
		}

	}

	public void initTitleBar() {
		Button backBtn = (Button) findViewById(R.id.title_left);
		backBtn.setVisibility(View.VISIBLE);
		Button information = (Button) findViewById(R.id.title_right);
		// With isDownload false the save button is hidden, so the copy handler below cannot be
		// triggered.
		if (!isDownload) {
			information.setVisibility(View.GONE);
			View mRelativeLayout = findViewById(R.id.title_right);
			mRelativeLayout.setVisibility(View.GONE);
		}
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		information.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// image_resId takes the current time, so each save gets its own file name.
				image_resId = System.currentTimeMillis();
				// The result has the form <Pictures dir>/<millis>_<NORMAL_IMAGE>_.jpg, for example
				// Pictures/123_X_.jpg when the time is 123 and NORMAL_IMAGE is X.
				String newFilePath = Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_PICTURES)
						.getAbsolutePath()
						+ "/"
						+ image_resId
						+ "_"
						+ ConfigDatas.NORMAL_IMAGE + "_" + ".jpg";
				try {
					// The copy always uses imagePath as its source, even when the screen was
					// opened with a URL. Any failure in the copy or the broadcast is printed and
					// otherwise swallowed.
					SDFiletools.copyFile(new File(imagePath), newFilePath);
					Uri uri = Uri.fromFile(new File(newFilePath));
					// The scan broadcast lets the media store pick up the newly written file.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Selecting a menu item with this id flips the attacher between zoomable and fixed.
		case R.id.iv_photo:
			mAttacher.setZoomable(!mAttacher.canZoom());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void updateObs(DataForUI dataForUi) {
		DataForUI mDataForUI = dataForUi;
		boolean reqState = mDataForUI.reqState;
	}


}
