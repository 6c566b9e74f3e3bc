/*
 * Serves one list of ImageInfo to either a grid of thumbnails or a full-size gallery, chosen by
 * uiType in the constructor. In grid mode each cell is a square thumbnail. Tapping the image opens
 * PhotoGalleryActivity with the whole list, and tapping the small icon toggles selection, keeping
 * sumSelected within maxNumberSelect and updating the activity's send buttons. Grid thumbnails
 * load off the UI thread through ImageLoadTask, while gallery images are decoded synchronously.
 * Both modes store bitmaps in the shared soft-reference map keyed by the item's small-image URI,
 * and clearMerrory recycles and empties that map.
 */
package com.rennemex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quaronix.gbb.R;
import com.quaronix.gbb.constant.Constants;
import com.quaronix.gbb.utils.PhoneUtil;
import com.quaronix.gbb.utils.ImageOperation;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * 用于实现Gridview的BaseAdapter，或Gallery的BaseAdapter,
 * 
 * @param uiType
 *            为0时为GridView，为1时为Gallery
 * 
 */
public class GridViewAdapter extends BaseAdapter {
	/**
	 * Values for uiType; any other value makes getView skip both branches and return convertView
	 * unchanged.
	 */
	public static final int GRIDADAPTER = 0;
	public static final int GALLERYADAPTER = 1;
	private Activity mActivity;
	public ArrayList<ImageInfo> mArrayList;
	/**
	 * Soft references let the garbage collector reclaim cached bitmaps under memory pressure, so a
	 * hit needs both a non-null reference and a non-null get().
	 */
	public  Map<String, SoftReference<Bitmap>> mMapSoftRe = new HashMap<String, SoftReference<Bitmap>>();
	private int uiType = GRIDADAPTER;//0表示GridView网格适配器，1表示Gallery适配器
	/**
	 * sumSelected counts currently selected items across the list; maxNumberSelect is the ceiling
	 * enforced when a select icon is tapped.
	 */
	private int sumSelected,maxNumberSelect;
	/**
	 * Holds the position most recently bound in gallery mode.
	 */
	private int position =0;
	
	/**
	 * Leaves sumSelected and maxNumberSelect at their default of 0.
	 */
	public GridViewAdapter(Activity mActivtiy, ArrayList<ImageInfo> mArrayList,
			int uiType) {
		this.mActivity = mActivtiy;
		this.mArrayList = mArrayList;
		this.uiType = uiType;
	}
	/**
	 * sumSelected is taken from the argument here, so the count starts from the number of items
	 * that are already selected.
	 */
	public GridViewAdapter(Activity mActivtiy, ArrayList<ImageInfo> mArrayList,
			int uiType,int sumSelected,int maxNumberSelect) {
		this.mActivity = mActivtiy;
		this.mArrayList = mArrayList;
		this.uiType = uiType;
		this.sumSelected = sumSelected;
		this.maxNumberSelect = maxNumberSelect;
	}

	/**
	 * A null list is reported as empty rather than failing.
	 */
	public int getCount() {
		return mArrayList != null ? mArrayList.size() : 0;
	}

	/**
	 * Always returns null, so callers read items from mArrayList directly.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return (long) position;
	}

	/**
	 * Keeps the two image views found in an inflated grid item so findViewById runs once per
	 * inflated view.
	 */
	private class ViewHolder {
		ImageView mImageView;
		ImageView mImagieViewSelect;
	}

	@Override
	public View getView(int position,  View convertView, ViewGroup parent) {
		// The listeners created below capture this copy, so each click acts on the item that was
		// bound when the listener was set.
		final int curPosition = position;
		Log.d("shineyu", "position=" + position);
		// The cache is checked once up front and used by both branches; a null result means the
		// item has not been cached yet.
		SoftReference<Bitmap> soft = mMapSoftRe.get(mArrayList.get(position).getSmallImageUri());
		
		switch (uiType) {
		case GRIDADAPTER:
			ViewHolder holder ;
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(R.layout.griditem, null);
				holder = new ViewHolder();
				holder.mImageView = (ImageView) convertView.findViewById(R.id.griditem_image);
				holder.mImagieViewSelect = (ImageView)convertView.findViewById(R.id.griditem_imageSelect);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag(); 
				// A recycled view without a holder tag is replaced by a freshly inflated one.
				if (holder == null) {
					convertView = mActivity.getLayoutInflater().inflate(R.layout.griditem, null);
					holder = new ViewHolder();
					holder.mImageView = (ImageView) convertView.findViewById(R.id.griditem_image);
					holder.mImagieViewSelect = (ImageView)convertView.findViewById(R.id.griditem_imageSelect);
					convertView.setTag(holder);
				}
			}
			
			RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) holder.mImageView.getLayoutParams();
			// Three columns share the screen width minus 24dp. For example, with a width of 720px
			// and 24dp equal to 48px, each side is (720-48)/3 = 224px.
			int width = (Constants.FORM_SCREEN_WIDTH-PhoneUtil.dip2px(mActivity, 24))/3;
			mLayoutParams.width = width;
			mLayoutParams.height = width;
			holder.mImageView.setLayoutParams(mLayoutParams);
			
			Log.d("shineyu", "000\u03bb\ufffd\ufffd=" + position + "\ufffd\ufffd\ufffd\ufffd\ufffd\u06bf\ufffd");
			// The listener is replaced on every bind because recycled views would otherwise open
			// the position they showed before.
			holder.mImageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent mIntent = new Intent();
					mIntent.putExtra(PhotoGridActivity.KEYINTENT_GALLERY, mArrayList);
					mIntent.putExtra(PhotoGridActivity.KEYINTENT_GALLERYSELECTPOSITION, curPosition);
					mIntent.putExtra("keyintent_galleryselectsum", sumSelected);
					mIntent.putExtra("keyintent_galleryselectmaxnum", maxNumberSelect);
					mIntent.setClass(mActivity, PhotoGalleryActivity.class);
					// Request code 0 lets the activity receive the gallery's result.
					mActivity.startActivityForResult(mIntent, 0);
					mActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			});
			
			// The icon is set on every bind because a recycled view still shows the previous
			// item's state.
			if (!mArrayList.get(curPosition).isSelect()) {
				holder.mImagieViewSelect.setImageDrawable(mActivity.getResources()
						.getDrawable(R.drawable.pictures_unselect));
			}else {
				holder.mImagieViewSelect.setImageDrawable(mActivity.getResources()
						.getDrawable(R.drawable.pictures_select));
			}
			
			holder.mImagieViewSelect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Selecting increments first and then rolls back if the ceiling is passed.
					// With max 9 and sum 9, sum becomes 10, which is more than 9, so it returns to
					// 9 and a toast is shown.
					if (!mArrayList.get(curPosition).isSelect()) {
						sumSelected+=1;
						if (sumSelected>maxNumberSelect) {
							sumSelected-=1;
							Toast.makeText(mActivity, "已达到可选择的最大数量", 1).show();
						}else{
							mArrayList.get(curPosition).setSelect(true);
							((ImageView)v).setImageDrawable(mActivity.getResources()
									.getDrawable(R.drawable.pictures_select));
							
							ScaleAnimation animation=new ScaleAnimation(0,0.8f,0,0.8f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);  
						    animation.setDuration(100);  
						    
							// Shows the count badge and enables the send button while anything is
							// selected; otherwise hides the badge and greys out and disables the
							// button.
							if (sumSelected > 0) {
								((Button) mActivity.findViewById(R.id.griditem_sendNumber)).setVisibility(View.VISIBLE);
								((Button) mActivity.findViewById(R.id.griditem_sendNumber)).setText(sumSelected+"");
								((Button) mActivity.findViewById(R.id.griditem_send)).setEnabled(true);
								((Button) mActivity.findViewById(R.id.griditem_send)).setTextColor(mActivity.getResources().getColor(android.R.color.white));
							}else{
								((Button) mActivity.findViewById(R.id.griditem_sendNumber)).setVisibility(View.GONE);
								((Button) mActivity.findViewById(R.id.griditem_send)).setTextColor(mActivity.getResources().getColor(android.R.color.darker_gray));
								((Button) mActivity.findViewById(R.id.griditem_send)).setEnabled(false);
							}
							((ImageView)v).startAnimation(animation);
						}
					}else {
						// Deselecting decrements the count, clamped so it never goes below 0.
						mArrayList.get(curPosition).setSelect(false);
						((ImageView)v).setImageDrawable(mActivity.getResources()
								.getDrawable(R.drawable.pictures_unselect));
						
						ScaleAnimation animation=new ScaleAnimation(0,0.8f,0,0.8f,ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);  
					    animation.setDuration(100);    
						sumSelected-=1;
						if (sumSelected<=0) {
							sumSelected=0;
						}
						if (sumSelected<=0) {
							((Button) mActivity.findViewById(R.id.griditem_sendNumber)).setVisibility(View.GONE);
							((Button) mActivity.findViewById(R.id.griditem_send)).setTextColor(mActivity.getResources().getColor(android.R.color.darker_gray));
							((Button) mActivity.findViewById(R.id.griditem_send)).setEnabled(false);
						}else{
							((Button) mActivity.findViewById(R.id.griditem_sendNumber)).setVisibility(View.VISIBLE);
							((Button) mActivity.findViewById(R.id.griditem_sendNumber)).setText(sumSelected+"");
							((Button) mActivity.findViewById(R.id.griditem_send)).setEnabled(true);
							((Button) mActivity.findViewById(R.id.griditem_send)).setTextColor(mActivity.getResources().getColor(android.R.color.white));
						}
						((ImageView)v).startAnimation(animation);
					}
				}
			});
			
			// The tag records which URI this view currently wants, so a late ImageLoadTask result
			// for an earlier item is not drawn into a recycled view.
			holder.mImageView.setTag(mArrayList.get(position).getSmallImageUri());
			if (soft != null && soft.get() != null) {// 当缓存中存在缓存项
				Log.d("shineyu", "111\u03bb\ufffd\ufffd=" + position+ "\ufffd\ufffd\ufffd\ufffd\ufffd\u00f2\ufffd\ufffd\ufffd\ufffd\u06bf\ufffd");
				holder.mImageView.setImageBitmap(soft.get());// 直接取出
			}else {
				// Each cache miss starts a new task. If the executor refuses it, the failure is
				// only logged and the view keeps whatever it showed before.
				ImageLoadTask mImageLoadTask = new ImageLoadTask();
				try {
					mImageLoadTask.execute(holder.mImageView, mArrayList.get(position).getSmallImageUri(),mArrayList.get(position).getImagePath());
				} catch (RejectedExecutionException e) {
					Log.d("shineyuerror", "RejectedExecutionException"+position);
				}
			}
			break;
		case GALLERYADAPTER:
			setPosition(position);
			if (convertView == null) { 
				convertView = mActivity.getLayoutInflater().inflate(R.layout.galleryitem, null);					
			} else {
				Log.d("shineyu", "000\u03bb\ufffd\ufffd=" + position + "\ufffd\ufffd\ufffd\ufffd\ufffd\u06bf\ufffd");
			}
			
			// The selection indicator is looked up in the activity rather than in convertView, so
			// it reflects whichever position was bound last.
			if (mArrayList.get(position).isSelect()) {
				mActivity.findViewById(R.id.galleryitem_photoselect).setBackgroundDrawable(mActivity.getResources()
						.getDrawable(R.drawable.pictures_big_select));
			}else {
				mActivity.findViewById(R.id.galleryitem_photoselect).setBackgroundDrawable(mActivity.getResources()
						.getDrawable(R.drawable.pictures_big_unselect));
			}
			
			ImageView mImageView = (ImageView) convertView.findViewById(R.id.galleryitem_image);
			mImageView.setAdjustViewBounds(true);
			
			Log.d("shineyu", "\ufffd\ufffd\u01f0\u037c\u01ac\ufffd\ufffd\u0421\u03aa="+mArrayList.get(position).getImageSize());
			
			if (soft != null && soft.get() != null) {// 当缓存中存在缓存
				Log.d("shineyu", "111\u03bb\ufffd\ufffd=" + position+ "\ufffd\ufffd\ufffd\ufffd\ufffd\u00f2\ufffd\ufffd\ufffd\ufffd\u06bf\ufffd");
				mImageView.setImageBitmap(soft.get());// 直接取出
			}else {
				Bitmap bm;
				try {
					// Decodes from the file path through ImageOperation.comp with 800. The result
					// is cached even when it is null; a null entry fails the hit test and is
					// decoded again on the next bind.
					bm = ImageOperation.comp(mArrayList.get(position).getImagePath(),800);
					if (bm != null) {
						mImageView.setImageBitmap(bm);
					}
					mMapSoftRe.put(mArrayList.get(position).getSmallImageUri(), new SoftReference<Bitmap>(bm));
				} catch (OutOfMemoryError e) {
					System.gc();
				}catch (Exception e) {
					System.gc();
				}
			}
			break;
		}
		return convertView;
	}

	public int getsumSelected() {
		return sumSelected;
	}
	public void setsumSelected(int sumSelected) {
		this.sumSelected = sumSelected;
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * Recycles every cached bitmap that is not yet recycled, then empties the map. Recycled
	 * bitmaps cannot be drawn, so views must no longer display them.
	 */
	public void clearMerrory(){
		if (mMapSoftRe != null) {
			Iterator<SoftReference<Bitmap>> mIterator = mMapSoftRe.values().iterator();
			while (mIterator.hasNext()) {
				SoftReference<Bitmap> mSoftReference = (SoftReference<Bitmap>) mIterator.next();
				Bitmap mBitmap = (Bitmap) mSoftReference.get();
				if (mBitmap != null && !mBitmap.isRecycled()){
					mBitmap.recycle();
	            }
			}
			mMapSoftRe.clear();
			System.gc();
		}
	}
	
	/**
	 * Expects exactly three parameters in this order: the target ImageView, the small-image URI,
	 * and the file path.
	 */
	class ImageLoadTask extends AsyncTask<Object, Void, Bitmap>{
		String imageUri ;
		ImageView mImageView;
		String imagPath;
		protected Bitmap doInBackground(Object... params) {
			mImageView = (ImageView) params[0];
			imageUri = (String) params[1];
			imagPath = (String) params[2];
			Bitmap bm= null;
			try {
				// The URI string is parsed as the numeric MediaStore image id of a micro
				// thumbnail, then rotated by the degree ImageOperation.judgeDegree reads from the
				// file.
				bm = MediaStore.Images.Thumbnails.getThumbnail(mActivity.getContentResolver(), Long.parseLong(imageUri), MediaStore.Images.Thumbnails.MICRO_KIND, null);
				int degree = ImageOperation.judgeDegree(imagPath);
				if (degree != 0) {
					bm = ImageOperation.rotaingImageView(degree, bm);
				}
			} catch (OutOfMemoryError e) {
				Log.d("shineyuerror", "OutOfMemoryErrordoInbackground");
				System.gc();
			}
			return bm;
		}
		
		/**
		 * Runs on the UI thread. The bitmap is drawn only if the view's tag still matches this
		 * task's URI, but it is cached either way.
		 */
		protected void onPostExecute(Bitmap result) {
			if (result !=null) {
				if (imageUri.equals(mImageView.getTag())) {
					mImageView.setImageBitmap(result);
				}
				mMapSoftRe.put(imageUri, new SoftReference<Bitmap>(result));
			}
		}
	}
}
