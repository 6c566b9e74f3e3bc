/*
 * Builds rows for a list of activity entries: each row shows the entry's image through
 * ImageLoader, its title with smiley spans and a participant count, and tapping the image opens
 * the detail screen with the entry passed as a Serializable extra. Only type 0 has a row builder,
 * and getView returns null for any other type. The inner GridViewAdapter binds ImageInfo entries
 * to square grid cells whose side comes from the screen width and the outer adapter's type. It
 * decodes a local thumbnail on a background task when a local image path is set, and otherwise
 * loads the network thumbnail through the outer adapter's ImageLoader, which the inner class
 * shares.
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
import com.quaronix.gbb.activity.FindActivityDeatilActivity;
import com.quaronix.gbb.activity.MyApplication;
import com.quaronix.gbb.bean.ImageInfo;
import com.quaronix.gbb.constant.Constants;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.utils.CommonUtils;
import com.quaronix.gbb.utils.ImageOperation;
import com.quaronix.gbb.utils.PhoneUtil;
import com.quaronix.gbb.utils.SDFiletools;
import com.quaronix.gbb.utils.SmileyParser;
import com.quaronix.gbb.vo.FindVo;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class ListAdapterFindActivity extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater mInflater;
	private List<FindVo.ActivityInfo> activityInfoList;
	private int type = 0;
	public ImageLoader imageLoader;

	private int imageWidth;

	public ListAdapterFindActivity(Activity mActivity, int type,
			List<FindVo.ActivityInfo> activityInfoList) {
		super();
		this.mActivity = mActivity;
		this.type = type;
		this.activityInfoList = activityInfoList;
		this.mInflater = LayoutInflater.from(mActivity);
		// Half of the screen width left after an 80 dp margin: with FORM_SCREEN_WIDTH at 1080 and
		// dip2px giving 240, this is (1080 - 240) / 2 = 420 px. This constructor does not fill
		// FORM_SCREEN_WIDTH itself, so it must already be set.
		imageWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(
				MyApplication.getInstance().getApplicationContext(), 80))/2;

		imageLoader = new ImageLoader(mActivity.getApplicationContext());
	}

	@Override
	public int getCount() {

		// A null list counts as empty, so no row is ever asked for.
		return (activityInfoList == null||activityInfoList.size()==0) ? 0 : activityInfoList.size();

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;
		switch (type) {
		case 0:
			v = getView0(position, convertView, parent);
			break;

		default:
			break;
		}

		return v;
	}

	private class ViewHolderGroups {
		ImageView mImageView0;
		TextView activitytitle;
		TextView responsecount;
	}

	/**
	 * Follows the same reuse rule as the contact rows, with the holder under tag_hold_type1; a
	 * recycled view without that holder is replaced by a newly inflated row.
	 */
	public View getView0(final int position, View convertView, ViewGroup parent) {
		ViewHolderGroups holderGroups = null;
		if (convertView == null) {
			holderGroups = new ViewHolderGroups();
			convertView = mInflater.inflate(R.layout.listitem_find_activity,
					null);
			holderGroups.activitytitle = (TextView) convertView
					.findViewById(R.id.textview_activitytitle);
			holderGroups.responsecount = (TextView) convertView
					.findViewById(R.id.textview_responcount);

		holderGroups.mImageView0 = (ImageView) convertView
					.findViewById(R.id.imageview_activitypto);

			convertView.setTag(R.id.tag_hold_type1, holderGroups);
		} else {
			holderGroups = (ViewHolderGroups) convertView
					.getTag(R.id.tag_hold_type1);
			Log.d("listview", "复用1");
			if (holderGroups == null) {
				Log.d("listview", "未复用1");
				holderGroups = new ViewHolderGroups();
				convertView = mInflater.inflate(
						R.layout.listitem_find_activity, null);
				holderGroups.activitytitle = (TextView) convertView
						.findViewById(R.id.textview_activitytitle);
				holderGroups.responsecount = (TextView) convertView
						.findViewById(R.id.textview_responcount);
				holderGroups.mImageView0 = (ImageView) convertView
						.findViewById(R.id.imageview_activitypto);
				convertView.setTag(R.id.tag_hold_type1, holderGroups);
			}
		}

		final int index = position;
		imageLoader.DisplayImage(activityInfoList.get(position).getImageUrl(),
				holderGroups.mImageView0);
		CharSequence mCharSequence = SmileyParser.getInstance()
				.addSmileySpans(activityInfoList.get(position).getTitle());
		holderGroups.activitytitle.setText(mCharSequence);
		// The count is followed by a fixed suffix, so a count of 12 becomes "12" plus that suffix.
		holderGroups.responsecount
				.setText(new StringBuilder(String.valueOf(activityInfoList
						.get(position).getActivityResponseCount()))
						.append("人参与").toString());
		// A new listener is set on every bind and reads the entry through index, so a recycled
		// image opens the entry it now shows.
		holderGroups.mImageView0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent mIntent = new Intent(mActivity,
						FindActivityDeatilActivity.class);
				// The extra key is the empty string, so the detail screen must read the entry with
				// that same key; an entry that is not Serializable makes this cast throw.
				mIntent.putExtra("", (Serializable) activityInfoList
						.get(index));
				mActivity.startActivity(mIntent);
				// The transition is requested right after startActivity, which is when Android
				// applies it to the screen change.
				mActivity.overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});

		return convertView;
	}

	/**
	 * These values are compared with the outer adapter's type in the grid constructor and with
	 * uiType in the grid's getView, where GRIDADAPTER and GALLERYADAPTER share the values 0 and 1
	 * with MYFIRSTPAGE and MYACTION.
	 */
	public static class TYPE {

		public static final int MYFIRSTPAGE = 0;
		public static final int MYACTION = 1;
		public static final int MYPHOTO = 2;
		public static final int MYCAREFOLLOWER = 3;
		public static final int USERCONTENT = 4;
		public static final int USERPHOTO = 5;
		public static final int USERCARE = 6;
		public static final int USERFOLLOWER = 7;
		public static final int MYMSG = 8;

	}

	/**
	 * Not static: it uses the outer adapter's type to size cells and the outer imageLoader to load
	 * network thumbnails.
	 */
	public class GridViewAdapter extends BaseAdapter {
		private TextView ptoDescripton;
		private List<ImageInfo> photoUrlList;
		private Activity mActivity;
		private int position = 0;
		private int sumSelected;
		private int maxNumberSelect;
		private int imgWidth = 0;
		private int uiType = 0;
		public static final int GRIDADAPTER = 0;
		public static final int GALLERYADAPTER = 1;

		public GridViewAdapter(Activity activity, int type,
				List<ImageInfo> photoUrlList, TextView Destripton) {
			this.mActivity = activity;
			this.photoUrlList = photoUrlList;
			this.uiType = type;
			this.ptoDescripton = Destripton;
		}

		public GridViewAdapter(Activity mActivtiy,
				List<ImageInfo> photoUrlList, int uiType) {
			this.mActivity = mActivtiy;
			this.photoUrlList = photoUrlList;
			this.uiType = uiType;
			DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
			// The cell side is derived from the vertical dpi rather than the width: at ydpi 400
			// the value passed is (400 - 8 - 40 - 40) / 3 = 104 dp, which dip2px turns into
			// pixels.
			imgWidth = PhoneUtil.dip2px(mActivity,
					(dm.ydpi - 8 - 40 - 40) / 3);
			Log.d("tupian", "imgWidth=" + imgWidth + "ydpi=" + dm.ydpi);

		}

		public GridViewAdapter(Activity mActivtiy, List<ImageInfo> photoUrlList,
				int uiType, int sumSelected, int maxNumberSelect) {
			this.mActivity = mActivtiy;
			this.photoUrlList = photoUrlList;
			this.uiType = uiType;
			this.maxNumberSelect = maxNumberSelect;
			// Fills the shared static screen width once when it is still 0, so this and every
			// later reader see a real width.
			if (Constants.FORM_SCREEN_WIDTH == 0) {
				DisplayMetrics dmetrics = new DisplayMetrics();
				mActivtiy.getWindowManager().getDefaultDisplay()
						.getMetrics(dmetrics);
				Constants.FORM_SCREEN_WIDTH = dmetrics.widthPixels;
			}
			// type is the enclosing adapter's type
			switch (type) {
			case TYPE.MYFIRSTPAGE:
				// For MYFIRSTPAGE three cells share the width left after 88 dp: at 1080 px wide
				// with dip2px giving 264, each is (1080 - 264) / 3 = 272 px. Types with no case
				// here leave imgWidth at 0, so cells keep their layout size.
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(
						mActivtiy, 46 + 42)) / 3;
				break;
			case TYPE.MYACTION:
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(
						mActivtiy, 94)) / 3;
				break;
			case TYPE.USERCONTENT:
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(
						mActivtiy, 34)) / 3;
				break;
			case TYPE.MYPHOTO:
			case TYPE.USERPHOTO:
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(
						mActivtiy, 94)) / 3;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			switch (uiType) {
			case GRIDADAPTER:
			case GALLERYADAPTER:
			// Values 0, 1, 2, 4 and 5 all get a grid cell; any other uiType returns convertView
			// unchanged.
			case TYPE.MYPHOTO:
			case TYPE.USERPHOTO:
			case TYPE.USERCONTENT:
				convertView = getViewGridHolder(position, convertView, parent);
				break;

			}

			return convertView;
		}

		private class ViewholderGrid {
			ImageView mImageView;

		}

		public View getViewGridHolder(final int position, View convertView,
				ViewGroup parent) {
			ViewholderGrid holder = null;
			// Unlike the outer rows, a recycled view's plain tag is used as the holder directly,
			// which holds only while every convertView passed in came from this method.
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
			// The cast holds only while the image in griditempto sits inside a RelativeLayout. The
			// four-argument constructor sets no width, so the layout's own size stays.
			if (imgWidth > 0) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mImageView
						.getLayoutParams();
				params.height = imgWidth;
				params.width = imgWidth;
				holder.mImageView.setLayoutParams(params);
			}

			// 有本地图片时异步加载，否则按网络缩略图加载
			if (photoUrlList.get(position).getLocal_image_path() != null
					&& !photoUrlList.get(position).getLocal_image_path()
							.equals("")) {

				// The view is tagged with its task before the task starts, so onPostExecute can
				// tell whether the view was bound to another item in the meantime.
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
				// Clearing the tag keeps a task still running for an earlier item in this view
				// from replacing the network thumbnail.
				holder.mImageView.setTag(R.id.griditem_image, null);
				imageLoader.DisplayImage(
						photoUrlList.get(position).getThumbnail_url(),
						holder.mImageView);
			}
			holder.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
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

		class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
			ImageView mImageView;
			ImageInfo imageInfo;

			/**
			 * Runs off the UI thread. A local thumbnail path containing the thumbnail extension is
			 * decoded from file with the value 160; any other path is parsed as a MediaStore
			 * thumbnail id, and the result is turned by the degree judgeDegree reports for the
			 * local image path.
			 */
			protected Bitmap doInBackground(Object... params) {

				mImageView = (ImageView) params[0];
				imageInfo = (ImageInfo) params[1];
				Bitmap bm = null;
				if (imageInfo.getLocal_thumbnail_path().contains(
						ConfigDatas.IMAGE_EXTENSION_THUMBNAIL)) {
					bm = CommonUtils.comp(imageInfo.getLocal_thumbnail_path(),
							160);
				} else {
					try {
						bm = MediaStore.Images.Thumbnails.getThumbnail(
								MyApplication.getInstance()
										.getContentResolver(), Long
										.parseLong(imageInfo
												.getLocal_thumbnail_path()),
								MediaStore.Images.Thumbnails.MICRO_KIND, null);
						if (bm != null) {
							int degree = ImageOperation
									.judgeDegree(imageInfo.getLocal_image_path());
							if (degree != 0) {
								bm = ImageOperation.rotaingImageView(degree, bm);
							}
						}
					} catch (OutOfMemoryError e) {
						Log.d("shineyuerror", "OutOfMemoryErrordoInbackground");
						// After running out of memory, the task asks for a collection and falls
						// through to the network fallback below with a null bitmap.
						System.gc();
						bm = null;
					} catch (Exception e) {
						// This also covers a path that is not a number, since parseLong then
						// throws NumberFormatException.
						bm = null;
					}

				}
				// When no local bitmap was produced, the network thumbnail is requested instead,
				// but only if its URL is non-empty; otherwise the cell keeps what it showed.
				if (bm == null) {
					if (imageInfo.getThumbnail_url() != null
							&& !imageInfo.getThumbnail_url().equals("")) {
						imageLoader.DisplayImage(imageInfo.getThumbnail_url(),
								mImageView);

					}
				}

				return bm;
			}

			/**
			 * Runs on the UI thread; a null result leaves the view to the loader or to its earlier
			 * content, and a view bound again since this task started is left to its new item.
			 */
			protected void onPostExecute(Bitmap result) {
				if (result != null && mImageView.getTag(R.id.griditem_image) == this) {
					mImageView.setImageBitmap(result);
				}
			}
		}

		/**
		 * Looks for mediaName under the card root plus MEDIAPATH and returns a bitmap only when
		 * resId is non-zero and the file exists. Names containing "gbbjpg" are decoded with 1.0F
		 * and all others with pix; every other case returns null.
		 */
		private Bitmap getIconResource(String url, String mediaName, int resId,
				View view, int pix) {
			String root = SDFiletools.getCardRoot(mActivity);
			String media_path = new StringBuilder(String.valueOf(root))
					.append(ConfigDatas.MEDIAPATH).append(File.separator)
					.append(mediaName).toString();
			File resourceFile = new File(media_path);

			if (resId != 0) {
				if (resourceFile.exists()) {
					if (mediaName.contains("gbbjpg")) {
						return CommonUtils.comp(media_path, 1.0F);
					} else {
						return CommonUtils.comp(media_path, pix);

					}
				}
			}
			return null;
		}
	}

}
