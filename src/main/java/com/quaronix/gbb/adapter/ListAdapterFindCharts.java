/*
 * Backs a two-column ranking list and a photo grid with Android adapters. The outer adapter folds
 * a flat list of chart entries into rows of two. For each half it binds the name, department, vote
 * count and rank number, and it sends a vote command the first time a vote button is pressed for a
 * user id. A map of voted user ids lives as long as the adapter and decides whether each vote
 * button shows, so recycled rows stay consistent. The inner GridViewAdapter sizes square cells
 * from the screen width. It loads each image from the network through the shared ImageLoader, or
 * from local storage on a background task tagged on its view.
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
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.image.down.ImageLoader;
import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.FindCharsDetailActivity;
import com.quaronix.gbb.activity.FindChartsActivity;
import com.quaronix.gbb.activity.MyApplication;
import com.quaronix.gbb.bean.ImageInfo;
import com.quaronix.gbb.constant.Constants;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.utils.CommonUtils;
import com.quaronix.gbb.utils.ImageOperation;
import com.quaronix.gbb.utils.PhoneUtil;
import com.quaronix.gbb.utils.SDFiletools;
import com.quaronix.gbb.vo.FindVo;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class ListAdapterFindCharts extends BaseAdapter{
	/**
	 * The caller's list, held by reference. Row i shows entry 2i on the left and entry 2i+1 on the
	 * right.
	 */
	private List<FindVo.ChartsPhotoInfo> chartsPtoInfoList;
	private Activity mActivity;
	/**
	 * Selects the layout in getView; only MYFIRSTPAGE produces a row.
	 */
	private int type = TYPE.MYFIRSTPAGE;
	private int imageWidth;
	/**
	 * Keys are user id strings that already have a vote, either marked by the data (ticket type 1)
	 * or cast here. Only the key's presence is checked to hide the vote button; the Boolean value
	 * is never read.
	 */
	private Map<String,Boolean> tickFlag = new HashMap<String, Boolean>();
	private LayoutInflater mInflater;
	/**
	 * Public, and also used by GridViewAdapter instances for network thumbnails.
	 */
	public ImageLoader imageLoader;
	/**
	 * Each image slot gets half of the stored screen width after 80 dp is subtracted. For example,
	 * 1080 px wide with 240 px for 80 dp gives 420 px squares. Constants.FORM_SCREEN_WIDTH is read
	 * as it stands here; only the third GridViewAdapter constructor fills it in when it is zero.
	 */
	public ListAdapterFindCharts(Activity mActivity,int type,List<FindVo.ChartsPhotoInfo> chartsPtoInfoList) {
		super();
		this.mActivity = mActivity;
		this.type = type;
		this.chartsPtoInfoList = chartsPtoInfoList;
		mInflater = LayoutInflater.from(mActivity);
		imageWidth = (Constants.FORM_SCREEN_WIDTH
				- PhoneUtil.dip2px(MyApplication.getInstance().getApplicationContext(), 80.0f))
				/ 2;
		imageLoader = new ImageLoader(mActivity.getApplicationContext());
	}
	/**
	 * These values also select GridViewAdapter cell sizes and uiType handling; the outer getView
	 * renders only MYFIRSTPAGE.
	 */
	public static class TYPE{//listview显示种类
		public final static int MYFIRSTPAGE = 0;//首页
		public final static int MYACTION = 1;
		public final static int MYPHOTO = 2;
		public final static int MYCAREFOLLOWER = 3;
		public final static int USERCONTENT = 4;
		public final static int USERPHOTO = 5;
		public final static int USERCARE = 6;
		public final static int USERFOLLOWER = 7;
		public final static int MYMSG = 8;
	}
	@Override
	public int getCount() {
		// Rows are half the entry count rounded up: 5 entries give 5/2+1 = 3 rows, and the last
		// row holds one entry.
		if(chartsPtoInfoList == null){
			return 0;
		}
		if(chartsPtoInfoList != null && chartsPtoInfoList.size()==0){
			return 0;
		}
		if(chartsPtoInfoList.size()%2>0){
			return chartsPtoInfoList.size()/2+1;
		}
		return chartsPtoInfoList.size()/2;
	}

	/**
	 * getItem returns null and getItemId returns 0 for every row, so nothing identifies a row
	 * through the adapter API.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * vote类型
	 * @param index
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getView0(final int index,View convertView, final ViewGroup parent) {
		
		 // The holder is kept under the tag key tag_hold_type1 rather than the default tag.
		 ViewHolderGroups holder = null;
		 if (convertView == null) {
			holder = new ViewHolderGroups();
			convertView=mInflater.inflate(R.layout.listitem_findcharts, null);
			holder.mImageView0 = (ImageView)convertView.findViewById(R.id.imageview_pto0);
				// Both image views are forced to an imageWidth square only when a row is inflated;
				// recycled rows keep that size.
				RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) holder.mImageView0.getLayoutParams();
				mLayoutParams.width = imageWidth;
				mLayoutParams.height = imageWidth;
				holder.mImageView0.setLayoutParams(mLayoutParams);
			holder.mImageView1 = (ImageView)convertView.findViewById(R.id.imageview_pto1);
				RelativeLayout.LayoutParams mLayoutParams1 = (RelativeLayout.LayoutParams) holder.mImageView1.getLayoutParams();
				mLayoutParams1.width = imageWidth;
				mLayoutParams1.height = imageWidth;
				holder.mImageView1.setLayoutParams(mLayoutParams1);
			holder.userName0 = (TextView)convertView.findViewById(R.id.textview_name0);
			holder.userName1 = (TextView)convertView.findViewById(R.id.textview_name1);
			holder.schoolDepartment0 = (TextView)convertView.findViewById(R.id.textview_department0);
			holder.schoolDepartment1 = (TextView)convertView.findViewById(R.id.textview_department1);
			holder.ticketCount0 = (TextView)convertView.findViewById(R.id.textview_count0);
			holder.ticketCount1 = (TextView)convertView.findViewById(R.id.textview_count1);
			holder.button_tp0 = (Button)convertView.findViewById(R.id.button_tp0);
			holder.button_tp1 = (Button)convertView.findViewById(R.id.button_tp1);
			holder.textview_number0 = (TextView)convertView.findViewById(R.id.textview_number0);
			holder.textview_number1 = (TextView)convertView.findViewById(R.id.textview_number1);
			convertView.setTag(R.id.tag_hold_type1,holder);
		}
		else{	

			holder = (ViewHolderGroups)convertView.getTag(R.id.tag_hold_type1);
			
			Log.d("listview", "复用1");
			// A recycled view with no holder under tag_hold_type1 is dropped, and a new row is
			// inflated with the same setup.
			if(holder==null){
				Log.d("listview", "未复用1");
				holder = new ViewHolderGroups();
				convertView=mInflater.inflate(R.layout.listitem_findcharts, null);
				holder.mImageView0 = (ImageView)convertView.findViewById(R.id.imageview_pto0);
					RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) holder.mImageView0.getLayoutParams();
					mLayoutParams.width = imageWidth;
					mLayoutParams.height = imageWidth;
					holder.mImageView0.setLayoutParams(mLayoutParams);
				holder.mImageView1 = (ImageView)convertView.findViewById(R.id.imageview_pto1);
					RelativeLayout.LayoutParams mLayoutParams1 = (RelativeLayout.LayoutParams) holder.mImageView1.getLayoutParams();
					mLayoutParams1.width = imageWidth;
					mLayoutParams1.height = imageWidth;
					holder.mImageView1.setLayoutParams(mLayoutParams1);
				holder.userName0 = (TextView)convertView.findViewById(R.id.textview_name0);
				holder.userName1 = (TextView)convertView.findViewById(R.id.textview_name1);
				holder.schoolDepartment0 = (TextView)convertView.findViewById(R.id.textview_department0);
				holder.schoolDepartment1 = (TextView)convertView.findViewById(R.id.textview_department1);
				holder.ticketCount0 = (TextView)convertView.findViewById(R.id.textview_count0);
				holder.ticketCount1 = (TextView)convertView.findViewById(R.id.textview_count1);
				holder.button_tp0 = (Button)convertView.findViewById(R.id.button_tp0);
				holder.button_tp1 = (Button)convertView.findViewById(R.id.button_tp1);
				holder.textview_number0 = (TextView)convertView.findViewById(R.id.textview_number0);
				holder.textview_number1 = (TextView)convertView.findViewById(R.id.textview_number1);
				convertView.setTag(R.id.tag_hold_type1,holder);
			}
		}
	
		// The left half always binds entry index*2, which getCount guarantees exists. The rank is
		// 1-based: row 2 shows 5 on the left and 6 on the right.
		holder.ticketCount0.setText(chartsPtoInfoList.get(index*2).getTicketCount()+"");
		holder.schoolDepartment0.setText(chartsPtoInfoList.get(index*2).getSchoolDepartment());
		holder.textview_number0.setText(index*2+1+"");
		holder.userName0.setText(chartsPtoInfoList.get(index*2).getNickName());
		imageLoader.DisplayImage(chartsPtoInfoList.get(index*2).getThumbnailUrl(), holder.mImageView0);
		
		// A ticket type of 1 is recorded in tickFlag, so the button stays hidden whenever this
		// user's entry is bound again. Otherwise the button shows only while no vote is recorded
		// for that user id.
		if(chartsPtoInfoList.get(index*2).getTicketType()==1){
			tickFlag.put(chartsPtoInfoList.get(index*2).getUserId()+"", true);
			holder.button_tp0.setVisibility(View.GONE);
		}else{
			holder.button_tp0.setVisibility(tickFlag.get(chartsPtoInfoList.get(index*2).getUserId()+"")==null ? View.VISIBLE : View.GONE);
		}
		// Captured so the click listener updates the count view of the row as bound here.
		final TextView mTextView0 = holder.ticketCount0;
		holder.button_tp0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {       //点击事件
				// Scales from nothing to 80% around the button centre in 100 ms, and the button is
				// hidden right after.
				ScaleAnimation animation = new ScaleAnimation(0, 0.8f,0,0.8f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);	
                animation.setDuration(100);
				((Button)arg0).startAnimation(animation);
				((Button)arg0).setVisibility(View.GONE);
							if(tickFlag.get(chartsPtoInfoList.get(index*2).getUserId()+"")==null){//每个用户只投一次
								tickFlag.put(chartsPtoInfoList.get(index*2).getUserId()+"", true);
							 // The count is raised locally by parsing the displayed text, so "12"
							 // becomes "13". The vote command is then sent with the user id, the
							 // activity class name and 0.
							 mTextView0.setText(Integer.valueOf(mTextView0.getText().toString())+1+""); 
							 CommandCenter.getInstace(mActivity).getFindDatas().
							 CmdChartsVote(chartsPtoInfoList.get(index*2).getUserId(), mActivity.getClass().getName(), 0);
						}
			}
		});
		
		
			
		holder.mImageView0.setOnClickListener(new View.OnClickListener() {//查看详情  (0)
			
			@Override
			public void onClick(View v) {
				// The cast requires the host activity to be a FindChartsActivity, or the click
				// throws ClassCastException. The whole entry goes along as a Serializable extra.
				Intent mIntent = new Intent(mActivity,FindCharsDetailActivity.class);
				mIntent.putExtra("intent_key_type", ((FindChartsActivity)mActivity).type);
				mIntent.putExtra("intent_key_chartsinfo", (Serializable)chartsPtoInfoList.get(index*2));
				mActivity.startActivity(mIntent);
				mActivity.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
		});
		// The right half is missing only on the last row of an odd-length list. With 5 entries,
		// row 2 checks 5 > 4 and hides it; INVISIBLE keeps the space it occupied.
		if(index*2+1 > chartsPtoInfoList.size()-1){
			convertView.findViewById(R.id.linearlayout_listitem1).setVisibility(View.INVISIBLE);
		}	
		else{//(1)
			final TextView mTextView1 = holder.ticketCount1;
			// Shown again, because a recycled row may come from an odd last row that hid this
			// half.
			convertView.findViewById(R.id.linearlayout_listitem1).setVisibility(View.VISIBLE);
			holder.textview_number1.setText(index*2+1+1+"");
			holder.schoolDepartment1.setText(chartsPtoInfoList.get(index*2+1).getSchoolDepartment());
			holder.userName1.setText(chartsPtoInfoList.get(index*2+1).getNickName());
			holder.ticketCount1.setText(chartsPtoInfoList.get(index*2+1).getTicketCount()+"");
			imageLoader.DisplayImage(chartsPtoInfoList.get(index*2+1).getThumbnailUrl(), holder.mImageView1);
			if(chartsPtoInfoList.get(index*2+1).getTicketType()==1){
				tickFlag.put(chartsPtoInfoList.get(index*2+1).getUserId()+"", true);
				holder.button_tp1.setVisibility(View.GONE);
			}else{
				holder.button_tp1.setVisibility(tickFlag.get(chartsPtoInfoList.get(index*2+1).getUserId()+"")==null ? View.VISIBLE : View.GONE);
			}
		holder.button_tp1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {       //点击事件
					ScaleAnimation animation = new ScaleAnimation(0, 0.8f,0,0.8f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);	
	                animation.setDuration(100);
					((Button)arg0).startAnimation(animation);
					((Button)arg0).setVisibility(View.GONE);
					if(tickFlag.get(chartsPtoInfoList.get(index*2+1).getUserId()+"")==null){//每个用户只投一次
						 mTextView1.setText(Integer.valueOf(mTextView1.getText().toString())+1+""); 
					     tickFlag.put(chartsPtoInfoList.get(index*2+1).getUserId()+"", true);
				         CommandCenter.getInstace(mActivity).getFindDatas().
				         CmdChartsVote(chartsPtoInfoList.get(index*2+1).getUserId(), mActivity.getClass().getName(), 0);
				}
		}
	});
		holder.mImageView1.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent(mActivity,FindCharsDetailActivity.class);
			mIntent.putExtra("intent_key_type", ((FindChartsActivity)mActivity).type);
			mIntent.putExtra("intent_key_chartsinfo", (Serializable)chartsPtoInfoList.get(index*2+1));
			mActivity.startActivity(mIntent);
			mActivity.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);

		}
	});
	}
		return convertView;
	}
	
	/**
	 * Any type other than MYFIRSTPAGE returns null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (type) {
		case TYPE.MYFIRSTPAGE:
			convertView = getView0(position, convertView, parent);// 排行榜
			break;
		default:
			convertView = null;
			break;	
		}
		return convertView;
	}

	/**
	 * Views of one two-entry row; suffix 0 is the left entry and suffix 1 the right.
	 */
	private class ViewHolderGroups {
		ImageView mImageView0;
		ImageView mImageView1;
		TextView userName0;
		TextView userName1;
		TextView schoolDepartment0;
		TextView schoolDepartment1;
		TextView ticketCount0;
		TextView ticketCount1;
		Button  button_tp0;
		Button button_tp1;
		TextView textview_number0;
		TextView textview_number1;
	}

	/**
	 * A non-static inner class: it uses the outer adapter's imageLoader and its type field, so it
	 * can only be created through an outer instance.
	 */
	public class GridViewAdapter extends BaseAdapter {

		private List<ImageInfo> photoUrlList;

		private Activity mActivity;
		/**
		 * sumSelected and position are only stored for callers through their getters and setters;
		 * nothing in this adapter reads them.
		 */
		private int sumSelected;
		private int uiType = GRIDADAPTER;// 模式（0--gridview ；1 --horizontalscorllview）
		private int maxNumberSelect;
		private int position = 0;
		private TextView ptoDescripton;
		/**
		 * Edge length of each square cell in pixels; 0 leaves the layout's own size.
		 */
		private int imgWidth = 0;

		public static final int GRIDADAPTER = 0;
		public static final int GALLERYADAPTER = 1;

		/**
		 * Sets no imgWidth, so cells keep the layout size; the description view is only stored.
		 */
		public GridViewAdapter(Activity activity, int type,
				List<ImageInfo> photoUrlList, TextView Destripton) {

			mActivity = activity;
			this.photoUrlList = photoUrlList;
			this.uiType = type;
			ptoDescripton = Destripton;

		}

		public GridViewAdapter(Activity mActivtiy,
				List<ImageInfo> photoUrlList, int uiType) {
			this.mActivity = mActivtiy;
			this.photoUrlList = photoUrlList;

			this.uiType = uiType;
			// The vertical dpi is treated as a dp value: with ydpi 400, (400-88)/3 = 104 dp is
			// converted to pixels.
			DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();

			imgWidth = PhoneUtil.dip2px(mActivity,
					(dm.ydpi - 8 - 40 - 40) / 3.0f);
			Log.d("tupian", "imgWidth=" + imgWidth + "ydpi=" + dm.ydpi);

		}

		public GridViewAdapter(Activity mActivtiy,
				List<ImageInfo> photoUrlList, int uiType, int sumSelected,
				int maxNumberSelect) {
			this.mActivity = mActivtiy;
			this.photoUrlList = photoUrlList;
			this.uiType = uiType;
			this.maxNumberSelect = maxNumberSelect;
			// Fills the shared screen width from the window's display metrics when it is still 0,
			// so later adapters, including the outer one, reuse it.
			if (Constants.FORM_SCREEN_WIDTH == 0) {
				DisplayMetrics dmetrics = new DisplayMetrics();
				mActivtiy
						.getWindowManager()
						.getDefaultDisplay().getMetrics(dmetrics);
				Constants.FORM_SCREEN_WIDTH = dmetrics.widthPixels;
			}
			// The size is chosen by the enclosing adapter's type, not by uiType. Each case splits
			// the remaining width among three columns: 1080 px with 264 px for 88 dp gives 272 px.
			// Other types leave imgWidth at 0.
			switch (type) {
			case TYPE.MYFIRSTPAGE:
				imgWidth = (Constants.FORM_SCREEN_WIDTH
						- PhoneUtil.dip2px(mActivity, 88.0f)) / 3;
				break;
			
			case TYPE.MYACTION:
				imgWidth = (Constants.FORM_SCREEN_WIDTH
						- PhoneUtil.dip2px(mActivity, 94.0f)) / 3;
				break;
			case TYPE.USERCONTENT:
				imgWidth = (Constants.FORM_SCREEN_WIDTH
						- PhoneUtil.dip2px(mActivity, 34.0f)) / 3;
				break;
			case TYPE.MYPHOTO:
			case TYPE.USERPHOTO:
				imgWidth = (Constants.FORM_SCREEN_WIDTH
						- PhoneUtil.dip2px(mActivity, 94.0f)) / 3;
				break;

			default:
				break;
			}
			
		}

		@Override
		public int getCount() {
			return null == photoUrlList ? 0 : photoUrlList.size();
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

		/**
		 * Binds one cell; the convertView's default tag holds its ViewholderGrid.
		 */
		public View getViewGridHolder(final int position, View convertView,
				ViewGroup parent) {

			ViewholderGrid holder = null;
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

			// The size is set on every bind, so a recycled cell always gets this adapter's
			// imgWidth; the constructor that takes a description sets none and keeps the layout's.
			if (imgWidth > 0) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mImageView
						.getLayoutParams();
				params.height = imgWidth;
				params.width = imgWidth;
				holder.mImageView.setLayoutParams(params);
			}
			// A null or empty local path means the image comes from the network. Clearing the task
			// tag first makes any pending ImageLoadTask for this recycled view drop its result, so
			// an old local image cannot replace the network one.
			if (photoUrlList.get(position).getLocal_image_path() == null || photoUrlList.get(position).getLocal_image_path().equals("")) {// 如果是网络上的
				holder.mImageView.setTag(R.id.griditem_image, null);
				imageLoader.DisplayImage(photoUrlList.get(position)
						.getThumbnail_url(), holder.mImageView);
			} else {
				
					// The task is tagged on the view before it starts, so onPostExecute can check
					// that the view still belongs to it. If the executor refuses the task, the
					// refusal is only logged and the cell keeps its previous image.
					ImageLoadTask mImageLoadTask = new ImageLoadTask();
					holder.mImageView.setTag(R.id.griditem_image, mImageLoadTask);
					try{
						mImageLoadTask.execute(holder.mImageView,photoUrlList.get(position));
					}catch(RejectedExecutionException e){
						Log.d("shineyuerror", "RejectedExecutionException"+position);
					}
					
			}
			// The listener is empty, but setting it still makes the image view clickable.
			holder.mImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {    //点击事件

				}
			});

			return convertView;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Only the five TYPE values that also size cells are handled; any other uiType returns
			// convertView unchanged, which may be null.
			switch (uiType) {
			case TYPE.MYFIRSTPAGE:
			case TYPE.MYACTION:
			case TYPE.MYPHOTO:
			case TYPE.USERCONTENT:
			case TYPE.USERPHOTO:
				convertView = getViewGridHolder(position, convertView, parent);
			
				break;

			default:
				break;
			}

			return convertView;
		}

		public int getsumSelected() {
			return sumSelected;
		}

		public void setsumSelected(int img) {
			this.sumSelected = img;

		}

		
		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		/**
		 * Looks for mediaName under the media directory of the card root and returns null unless
		 * resId is nonzero and the file exists. Names containing "gbbjpg" are compressed with
		 * 1.0f, and all others with pix.
		 */
		private Bitmap getIconResource(String url, String mediaName, int resId,
				View view, int pix) {

			String root = SDFiletools.getCardRoot(mActivity);
			String media_path = root + ConfigDatas.MEDIAPATH + File.separator
					+ mediaName;
			File resourceFile = new File(media_path);

			if (resId != 0 && resourceFile.exists()) {

				if (mediaName.contains("gbbjpg")) {
					return CommonUtils.comp(media_path, 1.0f);
				} else {
					return CommonUtils.comp(media_path, pix);
				}
			} else {
				return null;
			}
		}

			
			/**
			 * Expects params in the order ImageView, then ImageInfo. The fields keep both from
			 * doInBackground so onPostExecute can use them.
			 */
			class ImageLoadTask extends AsyncTask<Object, Void, Bitmap>{
			ImageView mImageView;
			ImageInfo imageInfo;
			@Override
			protected Bitmap doInBackground(Object... params) {
				Bitmap bm = null;

				mImageView = (ImageView) params[0];
				imageInfo = (ImageInfo) params[1];
				
				// A path containing the thumbnail extension is a file, compressed with 160.0f.
				// Otherwise the path must hold a numeric MediaStore image id, whose micro
				// thumbnail is fetched and rotated by the angle judged from the full image path.
				if (imageInfo.getLocal_thumbnail_path().contains(ConfigDatas.IMAGE_EXTENSION_THUMBNAIL)) {
					bm = CommonUtils.comp(imageInfo.getLocal_thumbnail_path(),
							160.0f);
					
				} else {
					  try{
					bm = MediaStore.Images.Thumbnails.getThumbnail(
									MyApplication.getInstance()
											.getContentResolver(), Long
											.parseLong(imageInfo.getLocal_thumbnail_path()),
									MediaStore.Images.Thumbnails.MICRO_KIND,
									null);
							if (bm != null) {
								int degree = ImageOperation
										.judgeDegree(imageInfo
												.getLocal_image_path());
								if (degree != 0) {
									bm = ImageOperation.rotaingImageView(degree,
											bm);
								}
							}
						}
						catch (java.lang.OutOfMemoryError e) {//防止出现OutOfMemoryError内存不足	
								Log.d("shineyuerror", "OutOfMemoryErrordoInbackground");
								System.gc();
								bm = null;
						}catch(Exception e){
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
				// Fallback order: the decoded bitmap, then the network thumbnail if its URL is
				// non-empty; otherwise the view is left as it is.
				if(result!=null){
					mImageView.setImageBitmap(result);
				}
				else if (imageInfo.getThumbnail_url()!= null&&!imageInfo.getThumbnail_url().equals("")) {
					imageLoader.DisplayImage(imageInfo.getThumbnail_url(), mImageView);
				}
			}
		}
	}
	
}
