/*
 * Feeds a gallery that shows one large image per ImageInfo entry, with a progress bar while it
 * loads. Entries with a local path are decoded off the UI thread by ImageLoadTask at an 800F
 * bound, and the result is set only if the view still carries that task. Other entries go to
 * ImageLoader.DisplayImageLarge, which is also handed the progress bar.
 */
package com.quaronix.gbb.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.image.down.ImageLoader;
import com.quaronix.gbb.R;
import com.quaronix.gbb.bean.ImageInfo;
import com.quaronix.gbb.utils.CommonUtils;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class ListAdapterImageGallery extends BaseAdapter {
	
	/**
	 * The only uiType value getView binds.
	 */
	public static final int UI_TYPE_WEIBO = 0;
	ArrayList<ImageInfo> mArrayList;
	int uiType;
	int positionSelected;
	private Activity mActivity;
	ImageLoader imageLoader;
	public ListAdapterImageGallery(Activity mActivtiy,ArrayList<ImageInfo> mArrayList,int uiType,int positionSelected){
		mActivity = mActivtiy;
		// Kept by reference, not copied, so changes by the caller show after notifyDataSetChanged.
		this.mArrayList = mArrayList;
		imageLoader = new ImageLoader(mActivtiy);
		this.uiType = uiType;
		this.positionSelected = positionSelected;
		
	}
	@Override
	public int getCount() {
		return mArrayList!=null?mArrayList.size():0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("shineyu", "position="+position);
			View infoView = convertView;
			ViewHolder holder;
			// Any uiType other than UI_TYPE_WEIBO returns convertView unchanged, which is null the
			// first time a position is shown.
			switch (uiType) {
			case UI_TYPE_WEIBO:
				if (infoView == null) {
					holder = new ViewHolder();
					infoView = mActivity.getLayoutInflater().inflate(R.layout.galleryitem, null);
					holder.mImageView = (ImageView) infoView
							.findViewById(R.id.galleryitem_image);
					holder.progressbar = (ProgressBar)infoView.findViewById(R.id.progressbar);
					// The holder is stored under the keyed tag tag_hold_type1; the else branch
					// reads it back from the same key.
					infoView.setTag(R.id.tag_hold_type1,holder);
				}
				else{
					holder = (ViewHolder) convertView.getTag(R.id.tag_hold_type1);
				}
				holder.mImageView.setAdjustViewBounds(true);
				// Shown by default for remote loads and hidden at once for local images, because
				// ImageLoadTask reports no progress.
				holder.progressbar.setVisibility(View.VISIBLE);
				if (mArrayList.get(position).getLocal_image_path() != null&&!mArrayList.get(position).getLocal_image_path().equals("")) {
					holder.progressbar.setVisibility(View.GONE);
					ImageLoadTask mImageLoadTask = new ImageLoadTask();
					holder.mImageView.setTag(R.id.galleryitem_image, mImageLoadTask);
					try {
						mImageLoadTask.execute(holder.mImageView,
								mArrayList.get(position));
					} catch (RejectedExecutionException e) {
						Log.d("shineyuerror", "RejectedExecutionException"
								+ position);
					}
				} else {
					// Clearing the tag makes a pending task from an earlier bind discard its
					// result.
					holder.mImageView.setTag(R.id.galleryitem_image, null);
					imageLoader.DisplayImageLarge(
							mArrayList.get(position).getImage_url(),
							holder.mImageView,holder.progressbar);
				}
				break;

			default:
				break;
			}
		return infoView;
	}

	private class ViewHolder {
		ImageView mImageView;
		ProgressBar progressbar;
	}
	class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
		ImageView mImageView;
		ImageInfo imageInfo;

		@Override
		protected Bitmap doInBackground(Object... params) {
			mImageView = (ImageView) params[0];
			imageInfo = (ImageInfo) params[1];
			// Decodes the local full image with an 800F bound. On failure it falls back to
			// image_url through DisplayImage, not DisplayImageLarge, so no progress bar is driven
			// in that case.
			Bitmap bm = CommonUtils.comp(
					imageInfo.getLocal_image_path(), 800.0F);
			if (bm == null) {
				if (imageInfo.getImage_url() != null
						&& !imageInfo.getImage_url().equals("")) {
					imageLoader.DisplayImage(imageInfo.getImage_url(),
							mImageView);
				}

			}
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A view bound to another item since this task started is left to that item.
			if (result != null && mImageView.getTag(R.id.galleryitem_image) == this) {
				mImageView.setImageBitmap(result);
			}
		}
	}
	

	
}
