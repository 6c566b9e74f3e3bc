/*
 * Shows a list of photos two to a row as square thumbnails, sized from the screen width, and opens
 * a full-screen gallery of every photo when one is tapped. getView sends type 0 to getView0, which
 * reuses or inflates a row, loads the left photo at index 2*position and the right one at
 * 2*position+1, and hides the right half when no photo is left. The inner GridViewAdapter puts one
 * image per cell, read from local storage by a background task or from a URL through the enclosing
 * adapter's imageLoader. It also takes its cell width from the enclosing adapter's type. TYPE
 * holds named int codes.
 */
package com.quaronix.gbb.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.image.down.ImageLoader;
import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.ImageGalleryActivity;
import com.quaronix.gbb.activity.MyApplication;
import com.quaronix.gbb.bean.ImageInfo;
import com.quaronix.gbb.constant.Constants;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.utils.CommonUtils;
import com.quaronix.gbb.utils.ImageOperation;
import com.quaronix.gbb.utils.PhoneUtil;
import com.quaronix.gbb.utils.SDFiletools;
import com.quaronix.gbb.vo.FindVo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class ListAdapterFindChartsDetail extends BaseAdapter {

	private Activity mActivity;
	private List<FindVo.ChartsUserPhotoInfo> chartsUserPtoInfoList;
	private LayoutInflater mInflater;
	public ImageLoader imageLoader;
	/**
	 * Side length in pixels of each square: screen width minus 80dp, halved. If dip2px gives 240
	 * for 80dp, a 1080-pixel screen yields (1080 - 240) / 2 = 420.
	 */
	private int imageWidth;
	/**
	 * Chooses the row builder in getView; only 0 produces a view.
	 */
	private int type = 0;

	public ListAdapterFindChartsDetail(Activity activity, int type,
			List<FindVo.ChartsUserPhotoInfo> chartsPtoInfoList) {
		this.mActivity = activity;
		this.type = type;
		this.chartsUserPtoInfoList = chartsPtoInfoList;
		mInflater = LayoutInflater.from(mActivity);
		// Reads the shared static screen width, which the five-argument GridViewAdapter
		// constructor fills in when it is still zero.
		imageWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(
				MyApplication.getInstance().getApplicationContext(), 80)) / 2;
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		// A null or empty list gives no rows; otherwise the count rounds half the size up, so 5
		// photos give 5 / 2 + 1 = 3 rows, the last holding one photo.
		if (chartsUserPtoInfoList == null || chartsUserPtoInfoList.size() == 0) {
			return 0;
		}
		// two photos per row
		return chartsUserPtoInfoList.size() / 2
				+ (chartsUserPtoInfoList.size() % 2 > 0 ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches a row's views under the key tag_hold_type1 so a recycled row skips findViewById.
	 */
	private class ViewHolderGroups {
		ImageView mImageView0;
		ImageView mImageView1;
		TextView ticketCount0;
		TextView ticketCount1;
		TextView userName0;
		TextView userName1;
		TextView schoolDepartment0;
		TextView schoolDepartment1;
	}

	public View getView0(final int position, View convertView, ViewGroup parent) {

		ViewHolderGroups holder;
		if (convertView == null) {

			holder = new ViewHolderGroups();
			convertView = mInflater.inflate(R.layout.listitem_findchartsdetail,
					null);
			holder.mImageView0 = (ImageView) convertView
					.findViewById(R.id.imageview_pto0);

			// The cast throws ClassCastException unless the image view's parent in the row layout
			// is a RelativeLayout.
			RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) holder.mImageView0
					.getLayoutParams();
			mLayoutParams.width = imageWidth;
			mLayoutParams.height = imageWidth;
			holder.mImageView0.setLayoutParams(mLayoutParams);

			holder.mImageView1 = (ImageView) convertView
					.findViewById(R.id.imageview_pto1);

			RelativeLayout.LayoutParams mLayoutParams1 = (RelativeLayout.LayoutParams) holder.mImageView1
					.getLayoutParams();
			mLayoutParams1.width = imageWidth;
			mLayoutParams1.height = imageWidth;
			holder.mImageView1.setLayoutParams(mLayoutParams1);

			convertView.setTag(R.id.tag_hold_type1, holder);
		} else {
			holder = (ViewHolderGroups) convertView
					.getTag(R.id.tag_hold_type1);
			Log.d("listview", "复用1");
			// A recycled view with no holder under this key is thrown away and a fresh row is
			// inflated in its place.
			if (holder == null) {
				Log.d("listview", "未复用1");
				holder = new ViewHolderGroups();
				convertView = mInflater.inflate(
						R.layout.listitem_findchartsdetail, null);
				holder.mImageView0 = (ImageView) convertView
						.findViewById(R.id.imageview_pto0);

				RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) holder.mImageView0
						.getLayoutParams();
				mLayoutParams.width = imageWidth;
				mLayoutParams.height = imageWidth;
				holder.mImageView0.setLayoutParams(mLayoutParams);

				holder.mImageView1 = (ImageView) convertView
						.findViewById(R.id.imageview_pto1);

				RelativeLayout.LayoutParams mLayoutParams1 = (RelativeLayout.LayoutParams) holder.mImageView1
						.getLayoutParams();
				mLayoutParams1.width = imageWidth;
				mLayoutParams1.height = imageWidth;
				holder.mImageView1.setLayoutParams(mLayoutParams1);

				convertView.setTag(R.id.tag_hold_type1, holder);
			}
		}

		// The left cell always has a photo, since a row exists only when index 2*position is
		// inside the list.
		imageLoader.DisplayImage(chartsUserPtoInfoList.get(position * 2)
				.getThumbnailUrl(), holder.mImageView0);

		final int pos = position;
		holder.mImageView0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The gallery gets the full-size URL of every photo in the list, not just this
				// row's, so selectposition is an index into the whole list.
				ArrayList<ImageInfo> mArrayList = new ArrayList<ImageInfo>();
				for (int i = 0; i < chartsUserPtoInfoList.size(); i++) {
					ImageInfo mImageInfo = new ImageInfo();
					mImageInfo.setImage_url(chartsUserPtoInfoList.get(i).getImageUrl());
					mArrayList.add(mImageInfo);
				}

				Intent mIntent = new Intent(mActivity,
						ImageGalleryActivity.class);
				mIntent.putExtra("", mArrayList);
				mIntent.putExtra("selectposition",
						pos * 2);
				mActivity.startActivity(mIntent);
				mActivity.overridePendingTransition(R.anim.zoomin,
						R.anim.keep_exit);
			}
		});

		final int i = position;
		// With 5 photos, row 2 tests 2*2+1 = 5 > 4 and hides the right half; row 1 tests 3 <= 4
		// and shows it.
		if (2 * i + 1 > chartsUserPtoInfoList.size() - 1) {
			// INVISIBLE keeps the empty half's space, so the lone left photo stays at its usual
			// width.
			convertView.findViewById(R.id.linearlayout_listitem1)
					.setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.linearlayout_listitem1)
					.setVisibility(View.INVISIBLE);
		} else {
			// Visibility is reset because a recycled row may have been hidden for a shorter last
			// row.
			convertView.findViewById(R.id.linearlayout_listitem1)
					.setVisibility(View.VISIBLE);

			imageLoader.DisplayImage(chartsUserPtoInfoList.get(i * 2 + 1)
					.getThumbnailUrl(), holder.mImageView1);

			holder.mImageView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ArrayList<ImageInfo> mArrayList = new ArrayList<ImageInfo>();
					for (int i = 0; i < chartsUserPtoInfoList.size(); i++) {
						ImageInfo mImageInfo = new ImageInfo();
						mImageInfo.setImage_url(chartsUserPtoInfoList.get(i).getImageUrl());
						mArrayList.add(mImageInfo);
					}

					Intent mIntent = new Intent(mActivity,
							ImageGalleryActivity.class);
					mIntent.putExtra("", mArrayList);
					// The loop variable i is scoped to its for loop, so i here is the row position
					// captured above; row 1 selects index 3.
					mIntent.putExtra("selectposition",
							2 * i + 1);
					mActivity.startActivity(mIntent);
					mActivity.overridePendingTransition(R.anim.zoomin,
							R.anim.keep_exit);
				}
			});
		}

		return convertView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Any type other than 0 returns a null view.
		switch (type) {
		case 0:
			convertView = getView0(position, convertView, parent);
			break;
		default:
			convertView = null;
			break;
		}
		return convertView;
	}

	/**
	 * An inner, non-static class: it needs an instance of the enclosing adapter and shares that
	 * adapter's imageLoader and type field.
	 */
	public class GridViewAdapter extends BaseAdapter {

		private Activity mActivity;
		private List<ImageInfo> photoUrlList;
		/**
		 * Each of 0, 1, 2, 4 and 5 binds through getViewGridHolder; any other value makes getView
		 * return null.
		 */
		private int uiType = 0;
		public static final int GRIDADAPTER = 0;
		public static final int GALLERYADAPTER = 1;
		private int sumSelected;
		private TextView ptoDescripton;
		private int position = 0;
		/**
		 * Zero means cells keep the size given in the layout, since binding resizes only when this
		 * is positive.
		 */
		private int imgWidth = 0;
		private int maxNumberSelect;

		public GridViewAdapter(Activity activity, int uiType,
				List<ImageInfo> photoUrlList, TextView Destripton) {
			super();
			this.mActivity = activity;
			this.photoUrlList = photoUrlList;
			this.uiType = uiType;
			this.ptoDescripton = Destripton;
		}

		public GridViewAdapter(Activity mActivtiy, List<ImageInfo> photoUrlList,
				int uiType) {
			super();
			this.mActivity = mActivtiy;
			this.photoUrlList = photoUrlList;
			this.uiType = uiType;
			DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();

			// The width is (ydpi - 88) / 3 in dp, so a ydpi of 400 gives 312 / 3 = 104 dp before
			// conversion to pixels.
			imgWidth = PhoneUtil.dip2px(mActivity, (dm.ydpi - (8 + 40 + 40)) / 3);
			Log.d("tupian", "imgWidth=" + imgWidth + "ydpi=" + dm.ydpi);
		}

		public GridViewAdapter(Activity mActivtiy, List<ImageInfo> photoUrlList,
				int uiType, int maxCount , int maxNumberSelect) {
			super();
			this.mActivity = mActivtiy;
			this.photoUrlList = photoUrlList;
			this.uiType = uiType;
			this.maxNumberSelect = maxNumberSelect;

			// Fills in the shared screen width once from the window metrics, which the enclosing
			// adapter's constructor also reads.
			if (Constants.FORM_SCREEN_WIDTH == 0) {
				DisplayMetrics dmetrics = new DisplayMetrics();
				mActivtiy.getWindowManager().getDefaultDisplay()
						.getMetrics(dmetrics);
				Constants.FORM_SCREEN_WIDTH = dmetrics.widthPixels;
			}
			// Switches on the enclosing adapter's type, not uiType; a type with no case leaves
			// imgWidth at 0. For type 0, with 88dp as 264 pixels on a 1080-pixel screen, each cell
			// is (1080 - 264) / 3 = 272.
			switch (type) {
			case 0:
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(mActivity, 88)) /3 ;
				break;
			case 1:
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(mActivity, 94)) /3 ;
				break;
			case 4:
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(mActivity, 34)) /3 ;
				break;
			// Case 2 has no break and falls through to case 5's 94dp formula.
			case 2:
				
			case 5:
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(mActivity, 94)) /3 ;
				break;
			}
			
		}

		@Override
		public int getCount() {
			return photoUrlList == null ? 0 : photoUrlList.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewholderGrid {

			ImageView mImageView;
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

		public View getViewGridHolder(final int position, View convertView,
				ViewGroup parent) {
			final ViewholderGrid holder;
			if (convertView == null) {
				holder = new ViewholderGrid();
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.griditempto, null, false);

				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.griditem_image);
				convertView.setTag(holder);
			} else {
				Log.d("gridview", "postition=" + position + "复用");
				holder = (ViewholderGrid) convertView.getTag();
			}

			// The size is reapplied on every bind because a recycled cell keeps its old layout
			// params; the constructor that takes a description sets no size and keeps the layout's.
			if (imgWidth > 0) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mImageView
						.getLayoutParams();
				params.height = imgWidth;
				params.width = imgWidth;
				holder.mImageView.setLayoutParams(params);
			}

			// With no local path, the tag is cleared so that a local-load task still running for
			// this recycled view drops its result, and the remote thumbnail loads instead.
			if (photoUrlList.get(position).getLocal_image_path() == null
					|| photoUrlList.get(position).getLocal_image_path()
							.equals("")) {
				holder.mImageView.setTag(R.id.griditem_image, null);
				imageLoader.DisplayImage(photoUrlList.get(position).getThumbnail_url(), holder.mImageView);
			} else {
				ImageLoadTask mImageLoadTask = new ImageLoadTask();
				// The task is stored on the view before it starts, so onPostExecute can tell
				// whether the view still belongs to it.
				holder.mImageView.setTag(R.id.griditem_image, mImageLoadTask);
				try {
					mImageLoadTask.execute(holder.mImageView, photoUrlList.get(position));
				} catch (RejectedExecutionException e) {
					Log.d("shineyuerror", "RejectedExecutionException"+position);
				}
			}
			

			// Setting even an empty listener makes the image clickable, so taps on it are consumed
			// here and do nothing.
			holder.mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			return convertView;
		}

		/**
		 * Builds the path as card root, MEDIAPATH, separator and mediaName, and returns a bitmap
		 * only when resId is nonzero and that file exists. Names containing "gbbjpg" are
		 * compressed with 1.0f and others with pix.
		 */
		private Bitmap getIconResource(String url, String mediaName,
				int resId, View view, int pix) {
			String root = SDFiletools.getCardRoot(mActivity);
			String media_path =new StringBuilder(String.valueOf(root)).append(ConfigDatas.MEDIAPATH).append(File.separator).append(mediaName).toString();
			File resourceFile = new File(media_path);

			if (resId != 0 && resourceFile.exists()) {
				if (mediaName.contains("gbbjpg")) {
					return CommonUtils.comp(media_path, 1.0f);
				} else {
					return CommonUtils.comp(media_path, pix);
				}

			}
			return null;
		}
		
		/**
		 * Takes the ImageView and its ImageInfo as params[0] and params[1] and keeps both for use
		 * on the UI thread.
		 */
		class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
			ImageView mImageView;
			ImageInfo imageInfo;
			@Override
			protected Bitmap doInBackground(Object... params) {
				mImageView = (ImageView) params[0];
				imageInfo = (ImageInfo) params[1];
				Bitmap bm = null;
				
				// A thumbnail path containing the thumbnail extension is read as a file; any other
				// value is parsed as a MediaStore image id.
				if(imageInfo.getLocal_thumbnail_path().contains(ConfigDatas.IMAGE_EXTENSION_THUMBNAIL)){				
					bm =CommonUtils.comp(imageInfo.getLocal_thumbnail_path(), 160.0f);
				}else{					
					try {
						// A non-numeric id makes parseLong throw, and the general catch below
						// turns that into a null result.
						bm = MediaStore.Images.Thumbnails.getThumbnail(
								MyApplication.getInstance().getContentResolver(),
								Long.parseLong(imageInfo.getLocal_thumbnail_path()),
								MediaStore.Images.Thumbnails.MICRO_KIND, null);
						if (bm != null) {
							// The micro thumbnail is rotated by the degree read from the full
							// image, so it shows the same way up as the original.
							int degree = ImageOperation
									.judgeDegree(imageInfo.getLocal_image_path());
							if (degree != 0) {
								bm = ImageOperation.rotaingImageView(degree, bm);
							}
						}
					}catch (OutOfMemoryError e) {
						Log.d("shineyuerror", "OutOfMemoryErrordoInbackground");
						// Running out of memory yields null, so onPostExecute falls back to the
						// remote thumbnail.
						System.gc();
						bm = null;
					}catch (Exception e) {
						bm = null;
					}
				}
				
				return bm;
			}
			
			@Override
			protected void onPostExecute(Bitmap result) {
				// A view bound to another item since this task started is left to that item.
				if (mImageView.getTag(R.id.griditem_image) != this) {
					return;
				}
				// A null result falls back to the remote thumbnail when one is available.
				if(result != null){
					mImageView.setImageBitmap(result);
				} else if(imageInfo.getThumbnail_url() != null
						&& !imageInfo.getThumbnail_url().equals("")){
					// With neither a bitmap nor a URL, the view keeps whatever image it already
					// had.
					imageLoader.DisplayImage(imageInfo.getThumbnail_url(), mImageView);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// All listed uiType values bind the same way; the switch only decides which values get
			// a view at all.
			switch (uiType) {
			case 0:
				convertView = getViewGridHolder(position, convertView, parent);
				break;
			case 1:
				convertView = getViewGridHolder(position, convertView, parent);
				break;
			case 2:
				convertView = getViewGridHolder(position, convertView, parent);
				break;
			case 4:
				convertView = getViewGridHolder(position, convertView, parent);
				break;
			case 5:
				convertView = getViewGridHolder(position, convertView, parent);
				break;
			}
			return convertView;
		}
	}

	/**
	 * Adapter Type.
	 * 
	 */
	public static class TYPE {
		/**
		 * 我.首页.
		 */
		public static final int MYFIRSTPAGE = 0;

		/**
		 * 我的活动.
		 */
		public static final int MYACTION = 1;

		/**
		 * 我的相册.
		 */
		public static final int MYPHOTO = 2;

		/**
		 * 我的关注.
		 */
		public static final int MYCAREFOLLOWER = 3;
		
		/**
		 * 展示某个用户的相册内容.
		 */
		public static final int USERCONTENT = 4;
		
		/**
		 * 展示某个用户的相册图片.
		 */
		public static final int USERPHOTO = 5;
		
		/**
		 * 展示某个用户的关注好友.
		 */
		public static final int USERCARE = 6;
		
		/**
		 * Like the other constants here, this is a plain int; nothing in this file refers to TYPE
		 * by name, and both adapters switch on raw numbers.
		 */
		public static final int USERFOLLOWER = 7;
		
		/**
		 * 展示我的,或某个用户的消息.
		 */
		public static final int MYMSG = 8;
	}

}
