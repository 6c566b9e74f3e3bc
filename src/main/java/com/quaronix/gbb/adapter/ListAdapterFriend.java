/*
 * Binds a list of user records into rows that show a nickname, the school joined with the
 * department, and a portrait. It also holds a nested photo-grid adapter that shows ImageInfo
 * thumbnails as square cells and opens ImageGalleryActivity when one is tapped. Both adapters use
 * the outer ImageLoader for remote images, and the grid reads the outer type field to size its
 * cells. Local photos are decoded off the UI thread by ImageLoadTask. Each ImageView is tagged
 * with its latest task, so a late result for a recycled cell is dropped. The static
 * imageCacheBitmap map is shared by every instance and is emptied through clearMerrory.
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
import com.quaronix.gbb.bean.DatePhotoInfo;
import com.quaronix.gbb.bean.FirstPageMsgInfo;
import com.quaronix.gbb.bean.ImageInfo;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.constant.Constants;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.utils.CommonUtils;
import com.quaronix.gbb.utils.ImageOperation;
import com.quaronix.gbb.utils.PhoneUtil;
import com.quaronix.gbb.utils.SDFiletools;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.FirstPageVo;
import com.quaronix.gbb.vo.MyVo;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class ListAdapterFriend extends BaseAdapter{

	/**
	 * Numeric list-type codes. Values 0, 1, 2, 4 and 5 are the ones the width switch in
	 * GridViewAdapter's third constructor handles.
	 */
	public static class TYPE{
		public static final int MYFIRSTPAGE=0;
		public static final int MYACTION=1;
		public static final int MYPHOTO=2;
		
		public static final int MYCAREFOLLOWER=3;
		public static final int USERCONTENT=4;
		public static final int USERPHOTO=5;
		public static final int USERCARE=6;
		public static final int USERFOLLOWER=7;
		public static final int MYMSG = 8;

	}
	
	private Activity mActivity;
	/**
	 * Static, so one map is shared by every adapter instance; clearMerrory recycles its bitmaps
	 * and removes them.
	 */
	public static Map<String, SoftReference<Bitmap>> imageCacheBitmap = new HashMap<String, SoftReference<Bitmap>>();

	private LayoutInflater mInflater;
	public ImageLoader imageLoader;
	/**
	 * Read by GridViewAdapter's third constructor to pick the margin subtracted from the screen
	 * width; it starts at 0.
	 */
	private int type=0;
	private UserInfo mUserInfo;
	List<BaseVo.UserInfo> mListUserInfo;
	
	private List<FirstPageMsgInfo> firstPageMsgInfoList;
	public ArrayList<FirstPageVo.MsgInfo> contentListUserWeiBo;
	public ArrayList<MyVo.PersionInfo> contentListUserFollower;
	public ArrayList<MyVo.PersionInfo> contentListUserCare;
	
	public ArrayList<DatePhotoInfo> contentListUserPhoto;
	/**
	 * The list is kept by reference, so callers that change it must call notifyDataSetChanged; it
	 * must be non-null because getCount calls size() without a check.
	 */
	public ListAdapterFriend(Activity activity,List<BaseVo.UserInfo> mListUserInfo) {
		mActivity = activity;
		this.mListUserInfo = mListUserInfo;
		mInflater = LayoutInflater.from(mActivity);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return mListUserInfo.size();
	}

	/**
	 * Returns null here and 0 from getItemId for every position, so callers must read rows from
	 * the list given to the constructor.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CareFollowerViewHolder holder;
		View infoView = convertView;
		// The holder is stored under the keyed tag tag_hold_type6, so it does not clash with other
		// tags set on the row.
		if (infoView == null) {
			holder = new CareFollowerViewHolder();
			infoView = mInflater.inflate(R.layout.listitem_myfragment_friend,
					null);
			holder.description = (TextView) infoView
					.findViewById(R.id.textview_description);
			holder.userName = (TextView) infoView
					.findViewById(R.id.textview_username);
			holder.mImageView = (ImageView) infoView
					.findViewById(R.id.myaction_portrait);
			infoView.setTag(R.id.tag_hold_type6, holder);
		} else {
			holder = (CareFollowerViewHolder) infoView
					.getTag(R.id.tag_hold_type6);
			// A recycled view without that tag came from another layout and is discarded. A
			// different layout, listitem_myfragment_mycarefllower, is inflated instead, and it
			// must contain the same three ids.
			if(holder==null){
				holder = new CareFollowerViewHolder();
				infoView = mInflater.inflate(R.layout.listitem_myfragment_mycarefllower,
						null);
				holder.description = (TextView) infoView
						.findViewById(R.id.textview_description);
				holder.userName = (TextView) infoView
						.findViewById(R.id.textview_username);
				holder.mImageView = (ImageView) infoView
						.findViewById(R.id.myaction_portrait);
				infoView.setTag(R.id.tag_hold_type6, holder);
			}
		}
		
		if(mListUserInfo!=null&&mListUserInfo.size()>0){
			if(mListUserInfo.get(position).getNickName()!=null){
				holder.userName.setText(mListUserInfo.get(position).getNickName());
			}else{
				holder.userName.setText("");
			}
			
			// The description is shown only when both school and department are non-null,
			// concatenated with no separator, so school "A" and department "B" give "AB".
			if(mListUserInfo.get(position).getSchoolDepartment()!=null&&mListUserInfo.get(position).getSchool()!=null){
				holder.description.setText(mListUserInfo.get(position).getSchool()+mListUserInfo.get(position).getSchoolDepartment());
			}else{
				holder.description.setText("");
			}

			if(mListUserInfo.get(position).getPortraitUrl()!=null){
				imageLoader.DisplayImage(mListUserInfo.get(position).getPortraitUrl(), holder.mImageView);
			}else{
				// Clearing on null stops a recycled row from keeping the previous user's portrait.
				holder.mImageView.setImageDrawable(null);
			}
		}
		
		return infoView;
	}
	private class CareFollowerViewHolder {
		TextView description;
		TextView userName;
		ImageView mImageView;
	}

	/**
	 * Non-static inner class, so it needs an outer instance and uses that instance's imageLoader
	 * and type.
	 */
	public class GridViewAdapter extends BaseAdapter {

		public static final int GRIDADAPTER = 0;
		public static final int GALLERYADAPTER = 1;

		/**
		 * Each constructor copies the entries into this list, so later changes to the caller's
		 * list are not seen.
		 */
		private ArrayList<ImageInfo> photoUrlList = new ArrayList<ImageInfo>();

		private int uiType = 0;
		private Activity mActivity;
		private int maxNumberSelect;
		private int sumSelected;
		private int position = 0;
		private TextView ptoDescripton;
		private int imgWidth = 0;

		/**
		 * Leaves imgWidth at 0, so cells keep the size their layout gives them.
		 */
		public GridViewAdapter(Activity activity, int type,
				List<ImageInfo> photoUrlList, TextView Destripton) {
			mActivity = activity;
			this.photoUrlList.addAll(photoUrlList);
			uiType = type;
			this.ptoDescripton = Destripton;
		}
		
		
		public GridViewAdapter(Activity mActivtiy,
				List<ImageInfo> selectPhotoList, int uiType) {
			this.mActivity = mActivtiy;
			this.photoUrlList.addAll(selectPhotoList);
			this.uiType = uiType;
			DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
			// Width comes from the vertical dpi, not the pixel width: 88 is subtracted and the
			// rest divided by three. For example, ydpi 320 gives (320-8-40-40)/3 ≈ 77.3, which is
			// then passed to dip2px.
			imgWidth = PhoneUtil.dip2px(mActivity,(dm.ydpi - 8 - 40-40)/3);
			Log.d("tupian", "imgWidth="+imgWidth+"ydpi="+dm.ydpi);
		}

		public GridViewAdapter(Activity mActivtiy,
				List<ImageInfo> selectPhotoList, int uiType, int sumSelected,
				int maxNumberSelect) {
			this.mActivity = mActivtiy;
			if(selectPhotoList!=null){
				this.photoUrlList.addAll(selectPhotoList);
			}
			this.uiType = uiType;
			this.maxNumberSelect = maxNumberSelect;

			// The screen width is measured once and cached in Constants.FORM_SCREEN_WIDTH, shared
			// by all instances; 0 means it is not known yet.
			if (Constants.FORM_SCREEN_WIDTH == 0) {
				DisplayMetrics dmetrics = new DisplayMetrics();
				mActivtiy.getWindowManager().getDefaultDisplay()
						.getMetrics(dmetrics);
				Constants.FORM_SCREEN_WIDTH = dmetrics.widthPixels;
			}
			// cell width depends on the outer adapter's list type
			switch (ListAdapterFriend.this.type) {
			// Example: on a 1080 px screen where dip2px(88) gives 264, the cell width is
			// (1080-264)/3 = 272 px. Types 1, 2 and 5 subtract 94 dip, type 4 only 34, and any
			// other type leaves imgWidth at 0.
			case 0:
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(
						mActivity, 88)) /3;
				break;
			case 1:
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(
						mActivity, 94)) /3;
				break;
			case 4:
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(
						mActivity, 34)) /3;
				break;
			case 2:
			case 5:
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(
						mActivity, 94)) /3;
				break;
			default:
				break;
			}

		}

		@Override
		public int getCount() {
			return photoUrlList == null ? 0 : photoUrlList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getViewGridHolder(final int position, View convertView,
				ViewGroup parent) {
			final int curPosition = position;
			ViewholderGrid holder;
			if (convertView == null) {
				holder = new ViewholderGrid();
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.griditempto, null, false);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.griditem_image);
				// A plain setTag is used here, unlike the keyed tags in the outer adapter.
				convertView.setTag(holder);
			} else {
				Log.d("gridview", "postition=" + position + "复用");
				holder = (ViewholderGrid) convertView.getTag();
			}
			// The cast requires the image's parent in griditempto to be a RelativeLayout. Width
			// and height are forced equal when imgWidth is known, so cells are square.
			if (imgWidth > 0) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mImageView.getLayoutParams();
				params.height = imgWidth;
				params.width = imgWidth;
				holder.mImageView.setLayoutParams(params);
			}
			// For a non-empty local path the image is decoded off the UI thread. The task is
			// tagged onto the view before execute, so onPostExecute can tell whether the view has
			// since been reused.
			if (photoUrlList.get(position).getLocal_image_path() != null&&!photoUrlList.get(position).getLocal_image_path().equals("")) {
				ImageLoadTask mImageLoadTask = new ImageLoadTask();
				holder.mImageView.setTag(R.id.griditem_image, mImageLoadTask);
				try {
					mImageLoadTask.execute(holder.mImageView,
							photoUrlList.get(position));
				} catch (RejectedExecutionException e) {
					Log.d("shineyuerror", "RejectedExecutionException"
							+ position);
				}
			} else {
				// Clearing the tag makes any still-running task for an earlier position drop its
				// result.
				holder.mImageView.setTag(R.id.griditem_image, null);
				imageLoader.DisplayImage(
						photoUrlList.get(position).getThumbnail_url(),
						holder.mImageView);
			}
			// A new listener is attached on each bind and captures this position; it passes the
			// whole list and the tapped index to the gallery.
			holder.mImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent mIntent = new Intent(mActivity,
							ImageGalleryActivity.class);
					mIntent.putExtra("", photoUrlList);
					mIntent.putExtra("selectposition", curPosition);
					mActivity.startActivity(mIntent);
					mActivity.overridePendingTransition(R.anim.zoomin,
							R.anim.keep_exit);
				}
			});
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only these uiType values bind a cell. Any other value returns convertView unchanged,
			// which is null the first time a position is shown.
			switch (uiType) {
			case 0:
			case 1:
			case 2:
			case 4:
			case 5:
				convertView = getViewGridHolder(position, convertView, parent);
				break;
			default:
				break;
			}
			return convertView;
		}

		private class ViewholderGrid {
			ImageView mImageView;
		}

		public int getsumSelected() {
			return sumSelected;
		}

		public void setsumSelected(int sumSeclected) {
			this.sumSelected = sumSeclected;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		/**
		 * Recycles every bitmap in the shared static cache that has not yet been collected, then
		 * empties the map. No ImageView may still draw one of those bitmaps afterwards, since a
		 * recycled bitmap cannot be drawn.
		 */
		public void clearMerrory() {
			if (imageCacheBitmap != null) {
				for (Iterator<SoftReference<Bitmap>> mIterator = imageCacheBitmap
						.values().iterator(); mIterator.hasNext();) {
					SoftReference<Bitmap> mSoftReference = mIterator
							.next();
					Bitmap mBitmap = mSoftReference.get();
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap.recycle();
					}
				}
				imageCacheBitmap.clear();
				System.gc();
			}
		}

		/**
		 * Returns null unless resId is non-zero and the file root + MEDIAPATH + "/" + mediaName
		 * exists. Names containing "gbbjpg" are decoded with 1.0F, and all others with pix.
		 */
		private Bitmap getIconResource(String url, String mediaName, int resId,
				View view, int pix) {
			String root = SDFiletools.getCardRoot(mActivity);

			String media_path = root + ConfigDatas.MEDIAPATH + File.separator
					+ mediaName;
			File resourceFile = new File(media_path);
			Bitmap bm = null;
			if (resId != 0 && resourceFile.exists()) {

				if (mediaName.contains("gbbjpg")) {
					bm = CommonUtils.comp(media_path, 1.0F);
				} else
					bm = CommonUtils.comp(media_path, pix);

			}
			return bm;
		}

		class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
			ImageView mImageView;
			ImageInfo imageInfo;

			@Override
			protected Bitmap doInBackground(Object... params) {
				mImageView = (ImageView) params[0];
				imageInfo = (ImageInfo) params[1];
				Bitmap bm = null;
				// A path containing the thumbnail extension is decoded as a file with a 160F
				// bound. Any other value is parsed as a MediaStore image id; a non-numeric value
				// throws NumberFormatException, which is caught below and leaves bm null.
				if (imageInfo.getLocal_thumbnail_path().contains(
						ConfigDatas.IMAGE_EXTENSION_THUMBNAIL)) {
					bm = CommonUtils.comp(imageInfo.getLocal_thumbnail_path(),
							160.0F);
				} else {
					try {
						bm = MediaStore.Images.Thumbnails
								.getThumbnail(MyApplication.getInstance()
										.getContentResolver(), Long
										.parseLong(imageInfo
												.getLocal_thumbnail_path()),
										MediaStore.Images.Thumbnails.MICRO_KIND, null);
						if (bm != null) {
							// The micro thumbnail is turned by the angle judgeDegree reports for
							// the full image path.
							int degree = ImageOperation.judgeDegree(imageInfo
									.getLocal_image_path());
							if (degree != 0) {
								bm = ImageOperation.rotaingImageView(degree, bm);
							}
						}
					} catch (OutOfMemoryError error) {
						Log.d("shineyuerror", "OutOfMemoryErrordoInbackground");
						System.gc();
						bm = null;
					} catch (Exception e) {
						bm = null;
					}
				}
				// When decoding fails, the remote thumbnail is loaded through the shared
				// imageLoader instead. Null is returned, so onPostExecute leaves the view to that
				// loader.
				if (bm == null) {
					if (imageInfo.getThumbnail_url() != null
							&& !imageInfo.getThumbnail_url().equals("")) {
						imageLoader.DisplayImage(imageInfo.getThumbnail_url(),
								mImageView);
					}

				}
				return bm;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// The result is applied only if this task is still the one tagged on the view; a
				// view rebound to another position keeps that position's image.
				if (result != null && mImageView.getTag(R.id.griditem_image) == this) {
					mImageView.setImageBitmap(result);
				}
			}
		}
	}
}
