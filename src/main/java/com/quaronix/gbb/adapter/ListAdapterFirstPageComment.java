/*
 * Shows a message's detail as a list: row 0 renders the post itself (author, text, portrait, photo
 * grid), and each later row renders one entry of the comment list in the same row layout. getView
 * hands off to getView0, which reuses one holder per row view and fills it from either the detail
 * object or a comment. The photo grid of row 0 is backed by the inner GridViewAdapter, which
 * shares the outer ImageLoader and loads local images through an AsyncTask or remote thumbnails
 * through the loader. Tapping a portrait opens the user home page with a UserInfo built from the
 * row's data.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.image.down.ImageLoader;
import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.MsgSendActivty;
import com.quaronix.gbb.activity.MyApplication;
import com.quaronix.gbb.activity.UserHomePage;
import com.quaronix.gbb.bean.FirstPageMsgInfoDetail;
import com.quaronix.gbb.bean.ImageInfo;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.constant.Constants;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.utils.CommonUtils;
import com.quaronix.gbb.utils.ImageOperation;
import com.quaronix.gbb.utils.PhoneUtil;
import com.quaronix.gbb.utils.SDFiletools;
import com.quaronix.gbb.utils.SmileyParser;
import com.quaronix.gbb.vo.FirstPageVo;

import java.io.File;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Header-plus-comments adapter; the detail object and the comment list are held by reference from
 * the constructor, so changes made to them elsewhere appear on the next bind.
 */
public class ListAdapterFirstPageComment extends BaseAdapter {
	private Activity mActivity;
	private FirstPageMsgInfoDetail firstPageMsgInfoDetail;
	private LayoutInflater mInflater;
	private List<FirstPageVo.CommentInfo> commentInfoList;
	/**
	 * Created once per adapter from the application context and reused by the inner grid adapter
	 * and its load task for network images.
	 */
	public ImageLoader imageLoader;
	/**
	 * Never reassigned in this class, so every photo grid built in getView0 receives 0, which is
	 * TYPE.MYFIRSTPAGE.
	 */
	private int type = 0;

	@Override
	public int getCount() {

		// One extra row for the post header; with 3 comments the list has 4 rows, position 0 being
		// the post and positions 1 to 3 mapping to comments 0 to 2.
		return commentInfoList.size() + 1;
	}

	public ListAdapterFirstPageComment(Activity activity,
			List<FirstPageVo.CommentInfo> commentInfoList,
			FirstPageMsgInfoDetail firstPageMsgInfoDetail) {
		this.mActivity = activity;
		this.firstPageMsgInfoDetail = firstPageMsgInfoDetail;
		this.commentInfoList = commentInfoList;
		mInflater = LayoutInflater.from(mActivity);
		imageLoader = new ImageLoader(activity.getApplicationContext());

	}

	/**
	 * Rows are resolved by position directly against commentInfoList in getView0, so no item
	 * object or stable id is provided.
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
	 * Both the header and the comment rows use listitem_firstpage_msg, so any recycled row can be
	 * rebound as either kind; the holder is stored under tag_hold_type1 rather than the default
	 * tag.
	 */
	public View getView0(int position, View convertView, ViewGroup parent) {
		ViewHolderGroups0 holder;
		if (convertView == null) {
			holder = new ViewHolderGroups0();
			convertView = mInflater.inflate(R.layout.listitem_firstpage_msg,
					null);
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.personIcon);
			holder.userName = (TextView) convertView
					.findViewById(R.id.textview_username);
			holder.destription = (TextView) convertView
					.findViewById(R.id.textview_descripton);
			holder.schoolDepartment = (TextView) convertView
					.findViewById(R.id.msgContent);
			holder.photoGridView = (GridView) convertView
					.findViewById(R.id.gridviewphoto);

			holder.radioBtnPraise = (CheckBox) convertView
					.findViewById(R.id.radiobutton_praise);
			holder.commentBtn = (Button) convertView
					.findViewById(R.id.button_comment);
			holder.shareBtn = (Button) convertView
					.findViewById(R.id.button_share);
			holder.praisecount_text = (TextView) convertView
					.findViewById(R.id.textview_praisecount);
			holder.commentcount_text = (TextView) convertView
					.findViewById(R.id.textview_commentcount);
			holder.sharecount_text = (TextView) convertView
					.findViewById(R.id.textview_sharecount);
			holder.laberlBtn = (Button) convertView
					.findViewById(R.id.button_label);
			holder.mImageViewSex = (ImageView) convertView
					.findViewById(R.id.imageview_sex);
			holder.distance_text = (TextView) convertView
					.findViewById(R.id.textview_distance);
			// Keyed tag, so the lookup in the else branch must use the same id to find this
			// holder.
			convertView.setTag(R.id.tag_hold_type1, holder);

		} else {

			// A recycled view that carries no holder under this key is not trusted; a fresh layout
			// is inflated and the passed view is dropped.
			holder = (ViewHolderGroups0) convertView
					.getTag(R.id.tag_hold_type1);
			Log.d("listview", "复用1");
			if (holder == null) {
				Log.d("listview", "未复用1");
				holder = new ViewHolderGroups0();
				convertView = mInflater.inflate(R.layout.listitem_firstpage_msg,
						null);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.personIcon);
				holder.userName = (TextView) convertView
						.findViewById(R.id.textview_username);
				holder.destription = (TextView) convertView
						.findViewById(R.id.textview_descripton);
				holder.schoolDepartment = (TextView) convertView
						.findViewById(R.id.msgContent);
				holder.photoGridView = (GridView) convertView
						.findViewById(R.id.gridviewphoto);

				holder.radioBtnPraise = (CheckBox) convertView
						.findViewById(R.id.radiobutton_praise);
				holder.commentBtn = (Button) convertView
						.findViewById(R.id.button_comment);
				holder.shareBtn = (Button) convertView
						.findViewById(R.id.button_share);
				holder.praisecount_text = (TextView) convertView
						.findViewById(R.id.textview_praisecount);
				holder.commentcount_text = (TextView) convertView
						.findViewById(R.id.textview_commentcount);
				holder.sharecount_text = (TextView) convertView
						.findViewById(R.id.textview_sharecount);
				holder.laberlBtn = (Button) convertView
						.findViewById(R.id.button_label);
				holder.mImageViewSex = (ImageView) convertView
						.findViewById(R.id.imageview_sex);
				holder.distance_text = (TextView) convertView
						.findViewById(R.id.textview_distance);
				convertView.setTag(R.id.tag_hold_type1, holder);
			}
		}

		// These controls are hidden on every bind, header included, so anything left visible by an
		// earlier bind of a recycled view is reset before the branches below.
		holder.distance_text.setVisibility(View.INVISIBLE);
		holder.laberlBtn.setVisibility(View.INVISIBLE);
		holder.commentBtn.setVisibility(View.GONE);// 显示评论而已
		holder.radioBtnPraise.setVisibility(View.GONE);// 显示评论
		holder.praisecount_text.setVisibility(View.GONE);
		holder.commentcount_text.setVisibility(View.GONE);

		// Position 0 is the post header; every other position p shows commentInfoList.get(p - 1).
		if (position == 0) {

			if (firstPageMsgInfoDetail != null) {
				CharSequence mCharSequence = SmileyParser.getInstance()
						.addSmileySpans(firstPageMsgInfoDetail.getContent());
				holder.destription.setText(mCharSequence);
				holder.userName
						.setText(firstPageMsgInfoDetail.getNick_name());

				holder.schoolDepartment.setText(firstPageMsgInfoDetail
						.getSchoolDepartment());
				// When the author is the signed-in user, the locally held portrait is shown
				// instead of the one in the detail, then an empty or null URL falls back to the
				// bundled default drawable.
				if (UserInfo.getInstance(false).userId == firstPageMsgInfoDetail
						.getSend_user_id()) {
					imageLoader.DisplayImage(
							UserInfo.getInstance(false).portrait_url,
							holder.mImageView);
				} else if (firstPageMsgInfoDetail.getPortrait_url() != null
						&& !firstPageMsgInfoDetail.getPortrait_url().equals("")) {
					imageLoader.DisplayImage(
							firstPageMsgInfoDetail.getPortrait_url(),
							holder.mImageView);
				} else {

					holder.mImageView.setImageDrawable(mActivity.getResources()
							.getDrawable(R.drawable.testmyprotrait));
				}
				// Any praise_type other than 0 counts as already praised.
				if (firstPageMsgInfoDetail.getPraise_type() == 0) {
					holder.radioBtnPraise.setChecked(false);
				} else {
					holder.radioBtnPraise.setChecked(true);
				}

				holder.praisecount_text.setText(""
						+ firstPageMsgInfoDetail.getPraise_sum());
				holder.commentcount_text.setText(""
						+ firstPageMsgInfoDetail.getComment_sum());
				holder.sharecount_text.setText(""
						+ firstPageMsgInfoDetail.getForward_sum());

				// Copied into finals so the click listener below can update the count text of this
				// bound view.
				final TextView praisecout_text = holder.praisecount_text;
				final TextView commentcount_text = holder.commentcount_text;
				final TextView sharecount_text = holder.sharecount_text;

				holder.commentBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The compose screen is opened only while the message has no comments;
						// with a nonzero comment_sum the click does nothing.
						if (firstPageMsgInfoDetail.getComment_sum() == 0) {

							Intent mIntent = new Intent(mActivity,
									MsgSendActivty.class);
							mIntent.putExtra("fromclass", "FirstPageFragment");
							mIntent.putExtra("msgId",
									Long.valueOf(firstPageMsgInfoDetail.getMsg_id()));
							mActivity.startActivity(mIntent);
							mActivity.overridePendingTransition(
									R.anim.push_down_in, R.anim.keep_exit);

						}
					}
				});

				holder.radioBtnPraise
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {

								// The checkbox has already toggled when onClick runs, so isChecked
								// gives the new state.
								boolean isclicked = ((CompoundButton) v)
										.isChecked();
								ScaleAnimation mScaleAnimation = new ScaleAnimation(
										0.0f, 0.8f, 0.0f, 0.8f,
										Animation.RELATIVE_TO_SELF, 0.5f,
										Animation.RELATIVE_TO_SELF, 0.5f);
								mScaleAnimation.setDuration(100);
								v.startAnimation(mScaleAnimation);
								// Checking raises the praise count by one and sends command 0;
								// unchecking lowers it by one and sends command 1. For example a
								// sum of 5 becomes 6 on check, and back to 5 on the next uncheck,
								// with the detail object updated so a later rebind shows the same
								// number.
								if (isclicked) {
									firstPageMsgInfoDetail.setPraise_type(1);
									int sum = firstPageMsgInfoDetail
											.getPraise_sum();
									sum++;
									firstPageMsgInfoDetail
											.setPraise_sum(sum);
									praisecout_text.setText(sum + "");
									v.setSelected(true);
									CommandCenter
											.getInstace(null)
											.getFirstPageDatas()
											.CmdFirstPagePraiseWeiBo(
													Long.valueOf(firstPageMsgInfoDetail
															.getMsg_id()), 0,
													"nopage", 0);
								} else {
									firstPageMsgInfoDetail.setPraise_type(0);
									int ComentCount = firstPageMsgInfoDetail
											.getPraise_sum();
									ComentCount--;
									firstPageMsgInfoDetail
											.setPraise_sum(ComentCount);
									praisecout_text.setText(ComentCount + "");
									CommandCenter
											.getInstace(null)
											.getFirstPageDatas()
											.CmdFirstPagePraiseWeiBo(
													Long.valueOf(firstPageMsgInfoDetail
															.getMsg_id()), 1,
													"nopage", 0);
									v.setSelected(false);
								}
							}
						});

			}

			// Read back from the TextView after binding, so the click passes the name as displayed
			// in this row.
			final String username = holder.userName.getText().toString();

			holder.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a detail there is no user id to open, so the tap is ignored.
					if (firstPageMsgInfoDetail == null) {
						return;
					}
					Intent mIntent = new Intent(mActivity, UserHomePage.class);
					mIntent.putExtra("title", username);

					UserInfo myUserInfo = new UserInfo();
					myUserInfo.nickName = username;
					myUserInfo.userId = firstPageMsgInfoDetail.getSend_user_id();
					myUserInfo.schoolDepart = firstPageMsgInfoDetail.getSchoolDepartment();
					myUserInfo.portrait_url = firstPageMsgInfoDetail.getPortrait_url();
					
					
					mIntent.putExtra("", myUserInfo);
					mActivity.startActivity(mIntent);
					mActivity.overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);

				}
			});

			// 图片展示控件

			holder.photoGridView.setVisibility(View.VISIBLE);
			// Raw List because it stays null when no detail is set; the grid adapter then reports
			// zero cells.
			List list = null;
			if (firstPageMsgInfoDetail != null) {
				list = firstPageMsgInfoDetail.getImageInfoList();
			}

			// The five-argument constructor is used, so the cell width is computed from the cached
			// screen width.
			ListAdapter mAdapter = new GridViewAdapter(mActivity, list, type,
					0, 0);
			holder.photoGridView.setAdapter(mAdapter);

		} // 评论相关
		else {
			// 评论区域
			holder.photoGridView.setVisibility(View.GONE);
			// This local name refers to the comment at position - 1 and hides the field of the
			// same name for the rest of the branch.
			FirstPageVo.CommentInfo firstPageMsgInfoDetail = commentInfoList
					.get(position - 1);
			// Captured so the click handler can look the comment up again when tapped, reading the
			// list as it is at that time.
			final int index = position;

			// 评论获得信息
			if (firstPageMsgInfoDetail != null) {
				CharSequence mCharSequence = SmileyParser.getInstance()
						.addSmileySpans(
								firstPageMsgInfoDetail.getCommentContent());

				holder.destription.setText(mCharSequence);
				holder.userName.setText(firstPageMsgInfoDetail
						.getCommentNickName());

				// In comment rows this view shows the comment time instead of the school and
				// department.
				holder.schoolDepartment.setText(firstPageMsgInfoDetail
						.getCommentTime());
				if (UserInfo.getInstance(false).userId == Long
						.valueOf(firstPageMsgInfoDetail.getCommentUserId())) {
					imageLoader.DisplayImage(
							UserInfo.getInstance(false).portrait_url,
							holder.mImageView);
				} else if (firstPageMsgInfoDetail.getCommentPortrait() != null
						&& !firstPageMsgInfoDetail.getCommentPortrait().equals(
								"")) {
					imageLoader.DisplayImage(
							firstPageMsgInfoDetail.getCommentPortrait(),
							holder.mImageView);
				} else {

					holder.mImageView.setImageDrawable(mActivity.getResources()
							.getDrawable(R.drawable.testmyprotrait));
				}

				holder.radioBtnPraise.setVisibility(View.GONE);
				holder.praisecount_text.setVisibility(View.GONE);
				holder.commentcount_text.setVisibility(View.GONE);
				holder.commentBtn.setVisibility(View.GONE);

			}

			final String username = holder.userName.getText().toString();
			holder.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mActivity, UserHomePage.class);
					mIntent.putExtra("title", username);

					UserInfo myUserInfo = new UserInfo();
					myUserInfo.nickName = username;
					// The comment user id is held as a value that Long.valueOf must parse; a
					// non-numeric id would throw here on click.
					myUserInfo.userId = Long
							.valueOf(commentInfoList.get(index - 1)
									.getCommentUserId());
					myUserInfo.portrait_url = commentInfoList.get(index - 1)
							.getCommentPortrait();
					myUserInfo.schoolDepart = commentInfoList.get(index - 1)
							.getCommentSchoolDepartment();
					mIntent.putExtra("", myUserInfo);
					mActivity.startActivity(mIntent);
					mActivity.overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_left_out);

				}
			});

		}

		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView0(position, convertView, parent);

	}

	/**
	 * One holder per inflated row view; fields are filled in getView0 both on first inflation and
	 * when a recycled view has no holder.
	 */
	private class ViewHolderGroups0 {
		ImageView mImageView;
		TextView userName;// 用户名
		TextView failToUpload;// 上传失败
		TextView distance_text;
		// 照片流
		TextView destription;// 照片描述内容
		TextView schoolDepartment;
		

		GridView photoGridView;// 用户上传的内容---照片流
		Button laberlBtn;
		ImageView mImageViewSex;// 性别
		Button commentBtn;
		Button shareBtn;
		TextView praisecount_text;
		TextView commentcount_text;
		TextView sharecount_text;

		CheckBox radioBtnPraise;
	}

	/**
	 * Backs the photo grid in row 0; uiType decides whether getView builds a cell at all, and
	 * imgWidth, when positive, forces each cell to a square of that size.
	 */
	public class GridViewAdapter extends BaseAdapter {
		public static final int GRIDADAPTER = 0;
		public static final int GALLERYADAPTER = 1;

		private List<ImageInfo> photoUrlList;
		private Activity mActivity;
	
		private TextView ptoDescripton;
		/**
		 * Matched against TYPE constants in getView; the GRIDADAPTER and GALLERYADAPTER constants
		 * share the values 0 and 1 with MYFIRSTPAGE and MYACTION.
		 */
		private int uiType = GRIDADAPTER;
		private int position = 0;
		private int maxNumberSelect;
		private int sumSelected;
		private int imgWidth = 0;

		/**
		 * Leaves imgWidth at 0, so cells keep the size from the layout file.
		 */
		public GridViewAdapter(Activity activity, int type,
				List<ImageInfo> photoUrlList, TextView Destripton) {
			this.mActivity = activity;
			this.photoUrlList = photoUrlList;
			this.uiType = type;
			ptoDescripton = Destripton;
		}

		public GridViewAdapter(Activity mActivtiy,
				List<ImageInfo> photoUrlList, int uiType) {
			this.mActivity = mActivtiy;
			this.photoUrlList = photoUrlList;
			this.uiType = uiType;
			// Width is derived from the vertical dpi rather than the pixel width: with ydpi 480
			// the value passed to dip2px is (480 - 88) / 3, about 130.7.
			DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();

			imgWidth = PhoneUtil.dip2px(mActivity,
					(dm.ydpi - 8 - 40 - 40) / 3);
			Log.d("tupian", "imgWidth=" + imgWidth + "ydpi=" + dm.ydpi);
		}

		public GridViewAdapter(Activity mActivtiy,
				List<ImageInfo> photoUrlList, int uiType, int sumSelected,
				int maxNumberSelect) {
			this.mActivity = mActivtiy;
			this.photoUrlList = photoUrlList;
			this.uiType = uiType;
			this.maxNumberSelect = maxNumberSelect;
			// The screen width is measured once and cached in a shared constant, so later
			// instances reuse the first measurement.
			if(Constants.FORM_SCREEN_WIDTH==0){
	    		DisplayMetrics dmetrics = new DisplayMetrics();
				mActivtiy.getWindowManager().getDefaultDisplay().getMetrics(dmetrics);  
				Constants.FORM_SCREEN_WIDTH=dmetrics.widthPixels;
	    	}
			// Each case subtracts a fixed margin in dp from the screen width and splits the rest
			// into three columns; if dip2px returns 264 for the 88 in the first case on a
			// 1080-pixel screen, each cell is (1080 - 264) / 3 = 272 pixels. Unlisted values leave
			// imgWidth at 0.
			switch (type) {
			case TYPE.MYFIRSTPAGE:
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil
						.dip2px(mActivity, 28 + 40 + 10 + 10)) / 3;
				break;
			case TYPE.MYACTION:
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil
						.dip2px(mActivity, 50 + 46 - 2)) / 3;
				break;
			case TYPE.USERCONTENT:
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil
						.dip2px(mActivity, 5 + 29)) / 3;
				break;
			case TYPE.MYPHOTO:
			case TYPE.USERPHOTO:
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil
						.dip2px(mActivity, 50 + 46 - 2)) / 3;
				break;
			default:
				break;
			}
		}

		@Override
		public int getCount() {
			// A null list gives an empty grid instead of an exception.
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

		/**
		 * Binds one photo cell; a non-empty local path is loaded off the UI thread by
		 * ImageLoadTask, otherwise the thumbnail URL goes to the shared ImageLoader.
		 */
		public View getViewGridHolder(final int position, View convertView,
				ViewGroup parent) {
			ViewholderGrid holder;
			if (convertView == null) {
				holder = new ViewholderGrid();
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.griditempto, null, false);
				holder.mImageView = ((ImageView) convertView
						.findViewById(R.id.griditem_image));

				convertView.setTag(holder);
			} else {
				Log.d("gridview", "postition=" + position + "复用");

				holder = (ViewholderGrid) convertView.getTag();
			}

			// The cast assumes the image's parent in griditempto is a RelativeLayout. The size is
			// set on every bind because cells are recycled, once a constructor has set imgWidth.
			if (imgWidth > 0) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mImageView
						.getLayoutParams();

				params.height = imgWidth;
				params.width = imgWidth;
				holder.mImageView.setLayoutParams(params);
			}
			// The ImageInfo is stored on the image view before loading starts so the task can tell
			// in onPostExecute whether this cell still shows the same photo.
			holder.mImageView.setTag(R.id.griditem_image, photoUrlList.get(position));
			if (photoUrlList.get(position).getLocal_image_path() != null
					&& !photoUrlList.get(position).getLocal_image_path()
							.equals("")) {

				ImageLoadTask mImageLoadTask = new ImageLoadTask();
				// If the executor refuses the task, the failure is only logged and the cell keeps
				// whatever image it had.
				try {
					mImageLoadTask.execute(holder.mImageView,
							photoUrlList.get(position));
				} catch (RejectedExecutionException e) {
					Log.d("shineyuerror", "RejectedExecutionException"
							+ position);
				}

			} else {
				imageLoader.DisplayImage(photoUrlList.get(position)
						.getThumbnail_url(), holder.mImageView);
			}
			holder.mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			return convertView;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Only the five listed types build a cell; for any other value the passed convertView
			// is returned unchanged.
			switch (uiType) {

			case TYPE.MYFIRSTPAGE:

			case TYPE.MYACTION:

			case TYPE.MYPHOTO:
			case TYPE.USERPHOTO:
			case TYPE.USERCONTENT:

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

		/**
		 * 是否选中个数
		 * 
		 * @return
		 */
		public int getsumSelected() {
			return sumSelected;
		}

		public void setsumSelected(int sumSelected) {
			this.sumSelected = sumSelected;
		}

		/**
		 * Stored value only; the adapter's binding code does not read it.
		 */
		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		/**
		 * 
		 * @param pix
		 *            要转换的最大边界
		 * @return
		 */
		private Bitmap getIconResource(String url, String mediaName, int resId,
				View view, int pix) {
			// Builds the file path as card root + MEDIAPATH + separator + mediaName and returns
			// null unless resId is nonzero and that file exists.
			String root = SDFiletools.getCardRoot(mActivity);
			String media_path = root + ConfigDatas.MEDIAPATH + File.separator
					+ mediaName;
			File resourceFile = new File(media_path);

			Bitmap bitmap = null;
			if (resId != 0 && resourceFile.exists()) {
				// Names containing "gbbjpg" are decoded with 1 in place of the caller's pix bound.
				if (mediaName.contains("gbbjpg")) {
					bitmap = CommonUtils.comp(media_path, 1);
				} else
					bitmap = CommonUtils.comp(media_path, pix);
			}

			return bitmap;
		}

		/**
		 * Arguments are passed as (ImageView, ImageInfo) in that order; both are kept as fields so
		 * onPostExecute can check the view's tag against this ImageInfo.
		 */
		class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {

			ImageInfo imageInfo;
			ImageView mImageView;

			@Override
			protected Bitmap doInBackground(Object... arg0) {

				mImageView = (ImageView) arg0[0];
				imageInfo = (ImageInfo) arg0[1];
				Bitmap bm = null;
				// A path containing the thumbnail extension is a file decoded with a bound of 160;
				// any other value is treated as a MediaStore image id and must parse as a long.
				if (imageInfo.getLocal_thumbnail_path().contains(
						ConfigDatas.IMAGE_EXTENSION_THUMBNAIL)) {
					bm = CommonUtils.comp(
							imageInfo.getLocal_thumbnail_path(), 160);
				} else {
					try {
						bm = MediaStore.Images.Thumbnails.getThumbnail(
								MyApplication.getInstance()
										.getContentResolver(),
								Long.parseLong(imageInfo
										.getLocal_thumbnail_path()),
								MediaStore.Images.Thumbnails.MICRO_KIND, null);
						if (bm != null) {
							// The rotation is read from the full local image path, not the
							// thumbnail, and applied only when nonzero.
							int degree = ImageOperation
									.judgeDegree(imageInfo.getLocal_image_path());
							if (degree != 0) {
								bm = ImageOperation.rotaingImageView(degree, bm);
							}
						}

					} catch (OutOfMemoryError error) {
						Log.d("shineyuerror", "OutOfMemoryError"
								+ "doInbackground");
						System.gc();
						bm = null;
					} catch (Exception e) {
						bm = null;
					}
				}
				// With no local bitmap, a non-empty thumbnail URL is handed to the shared
				// ImageLoader for this view.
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
				// Skips the bitmap when the view has since been rebound to another ImageInfo, so a
				// slow load does not overwrite a recycled cell; the reference comparison needs the
				// same object that getViewGridHolder stored.
				if (result != null
						&& mImageView.getTag(R.id.griditem_image) == imageInfo) {
					mImageView.setImageBitmap(result);
				}
			}
		}
	}

	/**
	 * Layout types for GridViewAdapter; getView builds cells for MYFIRSTPAGE, MYACTION, MYPHOTO,
	 * USERPHOTO and USERCONTENT only, and the five-argument constructor sizes cells for those same
	 * five.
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
}
