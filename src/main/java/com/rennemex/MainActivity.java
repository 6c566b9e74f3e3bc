/*
 * Lists the device's JPEG and PNG images as albums grouped by each file's parent directory name,
 * and lets the user open one album to pick from. GetImageList queries the media store once in
 * onCreate, fills mPhotoNameMap with each folder's images and returns one row map per folder. The
 * adapter shows each row with a thumbnail loaded off the main thread and kept in mMapSoftRe.
 * Tapping a row stores that folder's list in the static mArrayList and starts PhotoGridActivity
 * for a result, whose data is passed back to this screen's caller unless isFinalcialInformation is
 * set.
 */
package com.rennemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.utils.CommonUtils;
import com.quaronix.gbb.utils.ImageOperation;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class MainActivity extends Activity{
	/**
	 * Extra key for a returned photo list; PhotoGalleryActivity puts its selected images under it.
	 */
	public static String INTENT_KEY_PHOTOLIST="intentKeyPhotolist";
	/**
	 * Set to the tapped album's list just before PhotoGridActivity starts, then emptied and nulled
	 * in onDestroy.
	 */
	public static ArrayList<ImageInfo> mArrayList;
	/**
	 * Request code for PhotoGridActivity, matched in onActivityResult.
	 */
	public static final int GRID_ACTIVITY_RESULT=101;
	
	//图片的ID
	private String imageID="imageID";
	//图片的名字
	private String imageName="imageName";
	//图片的大小
	private String imageSize="imageSize";
	//图片的个数
	private String imageNumber="imageNumber";	
	//图片的路径
	private String imagePath="imagepath";
	//图片的时间
	private String imageDate="imagedate";

	
	/**
	 * Extra key for the maximum number of selectable photos; it is read into seletcMaxNum and
	 * passed on unchanged to PhotoGridActivity.
	 */
	public static final String SELECT_MAX_NUM = "select_max_num";
	private int seletcMaxNum=0;
	/**
	 * When true, a grid result still closes this screen, but no result is set for the caller.
	 */
	private boolean isFinalcialInformation=false;
	private ListView lvImageList;
	private MultipleChoiceImageListAdapter mAdapter;
	/**
	 * Folder name to that folder's images. The keys are also the row titles, and onItemClick finds
	 * an album by its title text.
	 */
	private Map<String, ArrayList<ImageInfo>> mPhotoNameMap;
	
	/**
	 * Thumbnail cache keyed by media store image id. A soft reference can be cleared by the VM, so
	 * a hit may still give null and must be checked before use.
	 */
	private Map<String,SoftReference<Bitmap>> mMapSoftRe=new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * 获得手机的分辨率
	 */
	void getScreenParams(){
		   // Only logs the display metrics; nothing is kept, and this object is replaced by the
		   // resources' own metrics below.
		   DisplayMetrics dm = new DisplayMetrics();
		   int screenWidth;
		   int screenHeight;
		   float density;
		   float xdpi;
		   float ydpi;
		   String logRow="";
		         dm = getApplicationContext().getResources().getDisplayMetrics();
		         screenWidth = dm.widthPixels; 
		         screenHeight = dm.heightPixels;
		         density = dm.density;
		         xdpi = dm.xdpi;
		         ydpi = dm.ydpi;
		         logRow+="\ufffd\ufffd\u013b\ufffd\u05b1\ufffd\ufffd\ufffd\u03aa:"+dm.widthPixels+" * "+dm.heightPixels+"\n";
		         logRow+="\ufffd\ufffd\u053f\ufffd\ufffd:"+String.valueOf(screenWidth)+"pixels"+"\n";
		         logRow+="\ufffd\ufffd\u0538\u07f6\ufffd:"+String.valueOf(screenHeight)+"pixels"+"\n";
		         logRow+="\ufffd\u07fc\ufffd\ufffd\u0736\ufffd:"+String.valueOf(density)+"\n";
		         logRow+="X \u03ac :"+String.valueOf(xdpi)+"\ufffd\ufffd\ufffd\ufffd\u00ff\u04e2\ufffd\ufffd"+"\n";
		         logRow+="Y \u03ac :"+String.valueOf(ydpi)+"\ufffd\ufffd\ufffd\ufffd\u00ff\u04e2\ufffd\ufffd"+"\n";
		        Log.d("screen",logRow);

	
	}
	private void initTitlebar() {
		
		//titlebar相关
		Button mButtonLeft=(Button) findViewById(R.id.title_left);
		mButtonLeft.setVisibility(View.VISIBLE);
		mButtonLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes without calling setResult, so the caller receives RESULT_CANCELED.
				finish();
				
				
			}
		});
		TextView mTextTitle=(TextView) findViewById(R.id.title_center);
		mTextTitle.setText("相册");
		Button mButtonRight=(Button) findViewById(R.id.title_right);
		mButtonRight.setVisibility(View.GONE);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Log.d("shineyuerror","进入时手机剩余内存"+CommonUtils.getmem_UNUSED(this));
		setContentView(R.layout.activity_main_photo);
		Intent mIntent=getIntent();
		if (mIntent!=null) {
			
			// Stays 0 when the extra is absent.
			seletcMaxNum=mIntent.getIntExtra(SELECT_MAX_NUM, 0);
			Log.d("shine111","seletcMaxNum="+seletcMaxNum);
			 isFinalcialInformation=mIntent.getBooleanExtra("isFinalcialInformation", false);
		}else {
			Log.d("shine111","mIntent\u03aa\ufffd\ufffd");
			
		}
	
		initTitlebar();
		//获取屏幕的分辨率
		getScreenParams();
		Log.d("shine111","\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		
		mPhotoNameMap = new HashMap<String, ArrayList<ImageInfo>>();

		// 设置变量，给每个控件赋值
		lvImageList = (ListView) findViewById(R.id.lvImageList);
		lvImageList.setItemsCanFocus(false);
		// 设置呼出事件

		lvImageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {		
				// The album is looked up by the title shown in the row, not by position, so that
				// title must stay equal to its mPhotoNameMap key.
				final TextView  tv= (TextView) view.findViewById(R.id.itemTxtImageName);
				  String photoName=tv.getText().toString();
				  Intent mIntent= new Intent();
				  mArrayList=mPhotoNameMap.get(photoName);
				  mIntent.putExtra(SELECT_MAX_NUM,seletcMaxNum);
				  mIntent.setClass(MainActivity.this, PhotoGridActivity.class);
				  startActivityForResult(mIntent,GRID_ACTIVITY_RESULT);
				  overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		
		
		// 传入TextView显示个数，列表的标题，int的背景，列表所有显示在listview框中
		// 设置适配器
		try {

			// GetImageList runs the media query on the main thread. Null from/to arrays leave all
			// binding to the overridden getView. Any exception here leaves the list with no
			// adapter.
			mAdapter = new MultipleChoiceImageListAdapter(MainActivity.this,
					GetImageList(),
					R.layout.listitem, null,
					null);

			lvImageList.setAdapter(mAdapter);
		} catch (Exception e) {
		}
	}
	/** 定义多选ListView适配器类 */
	class MultipleChoiceImageListAdapter extends SimpleAdapter {
		LayoutInflater mInflater;
		/**
		 * Checked positions in the order they were checked, without duplicates.
		 */
		private List<Integer> state;
		private List<? extends Map<String, ?>> mList;
		/**
		 * Position to checked flag, starting false for every row.
		 */
		private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

		public MultipleChoiceImageListAdapter(Context context,
				List<Map<String, String>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
			mInflater = LayoutInflater.from(context);
			mList = data;
			for (int i = 0; i < data.size(); i++) {
				map.put(i, false);
			}
			this.state = new ArrayList<Integer>();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setCheckItem(int position, Boolean isChecked) {
			map.put(position, isChecked);
			// Removes by Integer object, not by index. Example: checking 3, then 1, then 3 again
			// gives [3], then [3,1], then [1] after the remove, then [1,3].
			if (state.contains(position)) {
				state.remove(Integer.valueOf(position));
			}
			if (isChecked) {
				state.add(Integer.valueOf(position));
			}
		}

		/**
		 * Ids come out in checking order, as positions widened to long.
		 */
		public long[] getCheckItemIds() {
			int count = state.size();
			long[] ids = new long[count];
			for (int i = 0; i < count; i++) {
				ids[i] = state.get(i);
			}
			return ids;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Reuses a recycled row view when one is given.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem, null);
			}
			
			SoftReference<Bitmap> soft=mMapSoftRe.get(mList.get(position).get(imageID));
			// 图片的名字

			TextView imgTitle = (TextView) convertView
					.findViewById(R.id.itemTxtImageName);
			imgTitle.setText((String) mList.get(position).get(imageName));
			// 图片的大小
			TextView mSizeText = (TextView) convertView
					.findViewById(R.id.itemTxtImageInfo);
			mSizeText.setText((String) mList.get(position).get(imageSize));
			//图片
			ImageView  mImageView=(ImageView) convertView.findViewById(R.id.itemImgImageInfo);
			// The tag records which image this view should show, so a late thumbnail for a
			// recycled view can be recognised and dropped.
			mImageView.setTag(mList.get(position).get(imageID));
			// A cache miss or a cleared reference starts a load; otherwise the cached bitmap is
			// shown at once.
			if (soft == null || soft.get()==null) {
				ImageLoadTask mImageLoadTask= new ImageLoadTask();
				try {
				
					// Argument order must match the casts in doInBackground: view, id string, path
					// string.
					mImageLoadTask.execute(mImageView
							, mList.get(position).get(imageID),mList.get(position).get(imagePath));
					
				} catch (RejectedExecutionException e) {
					// The thumbnail is skipped for this bind; the next getView for the row tries
					// again.
					Log.d("shineyuerror","RejectedExecutionException"+position);
			}
			
			}else {
				mImageView.setImageBitmap(soft.get());
			}
			Log.d("shineyu",""+mList.get(position).get(imageSize));
			return convertView;
		}
		class ImageLoadTask extends AsyncTask<Object, Void, Bitmap>{
			/**
			 * These fields are set in doInBackground and read back in onPostExecute.
			 */
			ImageView mImageView;
			String imageUri;
			String imgagePath;
			@Override
			protected Bitmap doInBackground(Object... params) {
				mImageView=(ImageView) params[0];
				imageUri=(String) params[1];
				imgagePath=(String) params[2];
				Bitmap bm=null;
				try {													
					// Fetches the media store's micro thumbnail for the numeric image id.
					bm=MediaStore.Images.Thumbnails.getThumbnail(
							MainActivity.this.getContentResolver(),
						Long.parseLong(imageUri)
						,  MediaStore.Images.Thumbnails.MICRO_KIND, null);
					int degree=ImageOperation. judgeDegree(imgagePath);
					
					// The thumbnail is rotated only when ImageOperation reports a non-zero degree
					// for the file's path.
					if (degree != 0) {
						bm= 
						ImageOperation
								.rotaingImageView(
										degree,bm);					
					}
				} catch (OutOfMemoryError e) {
					// After this, bm holds whatever it held when the error was thrown, possibly
					// null.
					Log.d("shineyuerror", "OutOfMemoryErrordoInbackground");
					 System.gc(); 
				}
				return bm;
			
			}
			 @Override
		        protected void onPostExecute(Bitmap result) {
				 if (result!=null) {
					// Paints only if the view's tag still names this image; the bitmap is cached
					// either way.
					if (imageUri.equals(mImageView.getTag())) {
						mImageView.setImageBitmap((Bitmap)result);
					}
					mMapSoftRe.put(imageUri, new SoftReference<Bitmap>(result));
					
				 }
		        }
			
		}
	}

	/**
	 * Also fills mPhotoNameMap as a side effect, which is never cleared here, so a second call
	 * would add every image again. It needs the map created first, as onCreate does.
	 */
	private ArrayList<Map<String, String>> GetImageList() {

		ArrayList<Map<String, String>> imageList = new ArrayList<Map<String, String>>();
		
		Uri TESTurl=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] proj = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.DATE_ADDED,
				};

		String[] mSelectionArgs = { "image/jpeg", "image/png"};
		String mSelectionClause = MediaStore.Images.Media.MIME_TYPE
				+ "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";

		// Make the query.
		Cursor mCursor = managedQuery(
				TESTurl, proj, // Which columns to return
				mSelectionClause, // Which rows to return
				mSelectionArgs, // Selection arguments
				// Newest first
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		imageList.clear();
		int i=0;
		if (mCursor != null) {

			mCursor.moveToFirst();
			String imagePath;
			while (true) {
				// The loop ends once moveToNext has gone past the last row and the position equals
				// the count.
				if (mCursor.getPosition() != mCursor.getCount()) {
					imagePath = mCursor
							.getString(mCursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
	
					ImageInfo mImageInfo=new ImageInfo();
					// Integer division by 1024. For example, 2,500,000 bytes gives "2441KB".
					mImageInfo.setImageSize(mCursor
							.getLong(mCursor
									.getColumnIndex(MediaStore.Images.Media.SIZE))
							/ 1024 + "KB");
					mImageInfo.setImagePath(imagePath);
					mImageInfo.setImageName(mCursor
							.getString(mCursor
									.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
					// The id is kept as a string so it can serve as a row value and a cache key.
					mImageInfo.setSmallImageId(""
							+ mCursor
							.getString(mCursor
									.getColumnIndex(MediaStore.Images.Media._ID)));
					mImageInfo.setImageDate(""
							+ mCursor
							.getLong(mCursor
									.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));

					// 获得图片文件的上一级目录，以此目录来分类管理
					String[] imageFile = imagePath.split("/");
					// The second-to-last path segment is the parent folder. For example,
					// "/storage/DCIM/Camera/a.jpg" splits into "", "storage", "DCIM", "Camera",
					// "a.jpg", giving "Camera". Same-named folders in different places merge into
					// one album.
					if (mPhotoNameMap.containsKey(imageFile[imageFile.length - 2])) {
						mPhotoNameMap.get(imageFile[imageFile.length - 2]).add(
								mImageInfo);
					} else {
						ArrayList<ImageInfo> arrayList = new ArrayList<ImageInfo>();
						arrayList.add(mImageInfo);
						mPhotoNameMap.put(imageFile[imageFile.length - 2],
								arrayList);
					}//统计media文件夹相册数
					// Counts images under a "/media/" path; the count is only logged.
					if (imagePath.contains("/media/")) {
						i++;
						
					}
					Log.d("shineyu", "\u037c\u01ac\ufffd\ufffd\ufffd\ufffd\u00b7\ufffd\ufffd=" + imagePath);
					mCursor.moveToNext();
				} else {

					break;

				}

			}
			//手动关闭cursor
			if (Integer.parseInt(Build.VERSION.SDK) < 14) // Build.VERSION_CODES.ICE_CREAM_SANDWICH
			{
			// Closed here only below SDK 14. On later versions, managedQuery leaves the cursor to
			// the activity.
			mCursor.close();
			}

		}

		//遍历mPhotoNameMap拿到相册名字 
		new HashSet<String>();
		for (Iterator<Map.Entry<String, ArrayList<ImageInfo>>> it = mPhotoNameMap.entrySet()
				.iterator(); it.hasNext();) {
			Map.Entry<String, ArrayList<ImageInfo>> mMap = it.next();		
			// This local list shadows the static field of the same name.
			ArrayList<ImageInfo> mArrayList=mMap.getValue();
			//对图片进行时间排序
			Collections.sort(mArrayList, new MyComparator());
			
			
			// After the descending sort, element 0 is the album's cover. Its id, path and date
			// become the row's thumbnail and sort key, and the size slot holds the count, such as
			// "(12)".
			HashMap<String, String> imageMap = new HashMap<String, String>();
			// 图片的大小
			imageMap.put(imageSize, "(" + mArrayList.size() + ")");
			//设置图片id
			imageMap.put(imageID, mArrayList.get(0).imageId);
			// 设置图片名称
			imageMap.put(imageName, mMap.getKey()
					.toString());
			//设置图片地址
			imageMap.put(imagePath,mArrayList.get(0).imagePath);
			//设置时间；
			imageMap.put(imageDate, mArrayList.get(0).imageDate);
		
			imageList.add(imageMap);
			
			

		}
		   Log.d("shineyu", "\ufffd\ufffdmedia\ufffd\u00b9\ufffd\ufffd\ufffd"+i+"\u037c\u01ac");
		//根据最新时间对图片分组
		Collections.sort(imageList, new MyComparator1());

		return imageList;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//清除内存
		mMapSoftRe.clear();
		// Every returning result empties the thumbnail cache first.
		System.gc();
		if (requestCode==GRID_ACTIVITY_RESULT) {
			
			// A grid result with null data leaves this list open; any non-null data closes it.
			if (data!=null) {
				//若是财务 ，取值不用返回
				if (!isFinalcialInformation) {
					setResult(RESULT_OK,data);	
				}
			
			Log.d("shineyuerror","离开时手机剩余内存"+CommonUtils.getmem_UNUSED(MainActivity.this));
			finish();
			}
			
		}
	
	}
	
	@Override
	public void onBackPressed() {
		// Backing out gives the caller RESULT_CANCELED with no data.
		setResult(RESULT_CANCELED,null);
		super.onBackPressed();
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the list object itself, so any other holder of that same reference sees it
		// empty.
		if (mArrayList!=null) {
			mArrayList.clear();
			mArrayList=null;
		}
		if (mPhotoNameMap!=null) {
			mPhotoNameMap.clear();
			mPhotoNameMap=null;
		}
	}
	class MyComparator implements Comparator<Object> {

		@Override
		public int compare(Object o1, Object o2) {
			// Orders images by descending string order of their DATE_ADDED text.
			ImageInfo iso1 = (ImageInfo) o1;
			ImageInfo iso2 = (ImageInfo) o2;
			String str1 = (String) iso1.getImageDate();
			String str2 = (String) iso2.getImageDate();					
			return str2.compareTo(str1);			
		}

	}
	
	class MyComparator1 implements Comparator<Object> {

		@Override
		public int compare(Object o1, Object o2) {
			// Orders row maps by descending string order of their cover's date.
			Map<String, String> iso1 = (Map<String, String>) o1;
			Map<String, String> iso2 = (Map<String, String>) o2;
			String str1 = (String) iso1.get(imageDate);
			String str2 = (String) iso2.get(imageDate);					
			return str2.compareTo(str1);			
		}

	}
}
