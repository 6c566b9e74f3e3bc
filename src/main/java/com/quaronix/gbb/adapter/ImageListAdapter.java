/*
 * Backs the list views of the feed, the user's own pages and other users' home pages. getView
 * picks one of seven row builders by the mutable type field, and each builder inflates or reuses a
 * row layout, telling row kinds apart by which view-tag key holds a holder. Feed rows bind message
 * text, label, distance, avatar and counters from firstPageMsgInfoList, and each row's photos go
 * to a nested GridViewAdapter that loads local thumbnails on AsyncTasks or remote ones through the
 * shared ImageLoader. Long presses on a row or its photos go through deleteItem, which records
 * delPosition for the later deleteResult call that removes the row. The header radio buttons of a
 * user home page switch type through MyOnClickListener, which refills the list with 25 empty items
 * and redraws.
 */
package com.quaronix.gbb.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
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
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.image.down.ImageLoader;
import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.BaseActivity;
import com.quaronix.gbb.activity.FirstPageCommentActivity;
import com.quaronix.gbb.activity.ImageGalleryActivity;
import com.quaronix.gbb.activity.MsgSendActivty;
import com.quaronix.gbb.activity.MsgSendImActivty;
import com.quaronix.gbb.activity.MyApplication;
import com.quaronix.gbb.activity.UserHomePage;
import com.quaronix.gbb.bean.FirstPageMsgInfo;
import com.quaronix.gbb.bean.FirstPageMsgInfoDetail;
import com.quaronix.gbb.bean.ImageInfo;
import com.quaronix.gbb.bean.PersonInfo;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.constant.Constants;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.utils.CommonUtils;
import com.quaronix.gbb.utils.ImageOperation;
import com.quaronix.gbb.utils.PhoneUtil;
import com.quaronix.gbb.utils.SDFiletools;
import com.quaronix.gbb.utils.SmileyParser;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class ImageListAdapter extends BaseAdapter
{
	/**
	 * Process-wide bitmap cache holding soft references, so the garbage collector may drop entries
	 * under memory pressure; GridViewAdapter.clearMerrory recycles every live bitmap in it and
	 * empties it.
	 */
	public static Map<String, SoftReference<Bitmap>> imageCacheBitmap = new HashMap<String, SoftReference<Bitmap>>();
	
	/**
	 * Row and grid modes: getView dispatches on these values, GridViewAdapter.getView builds cells
	 * for MYFIRSTPAGE, MYACTION, MYPHOTO, USERCONTENT and USERPHOTO, and MyOnClickListener
	 * switches among the four USER values.
	 */
	public static class TYPE
	{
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

	private Activity mActivity;
	/**
	 * Current display mode, set by the constructor and rewritten by MyOnClickListener; after
	 * notifyDataSetChanged the next getView calls use a different row builder.
	 */
	private int type = TYPE.MYFIRSTPAGE;
	/**
	 * The caller's own list object is stored, so removals by deleteResult and the clear-and-refill
	 * in MyOnClickListener act on that same list.
	 */
	private List<FirstPageMsgInfo> firstPageMsgInfoList;
	private LayoutInflater mInflater;

	/**
	 * Shared by every nested GridViewAdapter and ImageLoadTask for remote avatars and thumbnails.
	 */
	public ImageLoader imageLoader;
	/**
	 * Row index awaiting the outcome of a delete: written by deleteItem and read by deleteResult,
	 * so a second delete started before the first result arrives overwrites the index the first
	 * result will use.
	 */
	int delPosition = 0;

	public ImageListAdapter(Activity activity, int outType,
			List<FirstPageMsgInfo> firstPageMsgInfoList)
	{
		mActivity = activity;
		type = outType;
		this.firstPageMsgInfoList = firstPageMsgInfoList;
		mInflater = LayoutInflater.from(mActivity);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount()
	{
		return firstPageMsgInfoList.size();
	}

	/**
	 * No item objects are exposed; the row builders index firstPageMsgInfoList themselves, and
	 * getItemId likewise returns a constant.
	 */
	@Override
	public Object getItem(int position)
	{
		return null;
	}

	/**
	 * 删除我的动态和我的内容
	 * 
	 * @param position
	 *            列表中的位置
	 * @return 是否弹出了删除选项
	 */
	public boolean deleteItem(final int position)
	{
		// The dialog depends on the row's sender. A nonzero sender who is not the signed-in user
		// gets a message option and the method returns false; the user's own posts, or rows with
		// sender 0, get a delete option and it returns true. Both long-click listeners return this
		// value as their consumed flag.
		delPosition = position;
		boolean ishandle = false;
		long delUserId = firstPageMsgInfoList.get(delPosition)
				.getMsgInfoDirect().getSend_user_id();
		// For example, sender 42 viewed by user 7 takes the message branch, while sender 7 or
		// sender 0 takes the delete branch.
		if (delUserId != 0
				&& UserInfo.getInstance(false).userId != delUserId)
		{
			ishandle = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("请选择操作");
			final String[] items =
			{ "传纸条", "取消" };
			builder.setItems(items, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Entry 0 packs the row's sender into a PersonInfo and opens the message
					// screen with it under key_targetinfo; the row is read again here, at the
					// moment the dialog item is chosen.
					if (which == 0)
					{
						Intent mIntent = new Intent(mActivity,
								MsgSendImActivty.class);
						PersonInfo personInfo = new PersonInfo();
						personInfo.nickName = firstPageMsgInfoList.get(position)
								.getMsgInfoDirect().getNick_name();
						personInfo.userId = firstPageMsgInfoList.get(position)
								.getMsgInfoDirect().getSend_user_id();
						personInfo.protraitUrl = firstPageMsgInfoList
								.get(position).getMsgInfoDirect()
								.getPortrait_url();
						personInfo.schoolDepartment = firstPageMsgInfoList
								.get(position).getMsgInfoDirect()
								.getSchoolDepartment();
						personInfo.releation = firstPageMsgInfoList
								.get(position).getMsgInfoDirect().getRelation() + "";
						mIntent.putExtra("key_targetinfo",
								personInfo);
						mActivity.startActivity(mIntent);
						mActivity.overridePendingTransition(
								R.anim.push_bottom_in, R.anim.keep_exit);
					}
					dialog.dismiss();
				}
			}).show();
		} else
		{
			ishandle = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("请选择操作");
			final String[] items =
			{ "删除", "取消" };
			builder.setItems(items, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if (which == 0)
					{
						// Set again because another long press may have changed delPosition while
						// this dialog was open.
						delPosition = position;
						// A row with an empty message id is removed at once without sending
						// anything. Otherwise a progress popup shows, the delete command is sent
						// with this activity's class name, and the row stays until deleteResult is
						// called.
						if(TextUtils.isEmpty(firstPageMsgInfoList.get(delPosition).getMsgInfoDirect().getMsg_id()))
						{
							deleteResult(true,"删除成功");
						}
						else
						{
							((BaseActivity) mActivity).showPopupWindowPress("删除中",
									true);
							CommandCenter
									.getInstace(mActivity)
									.getFirstPageDatas()
									.CmdFirstPagegDelWeiBo(
											Long.valueOf(firstPageMsgInfoList.get(
													delPosition)
													.getMsgInfoDirect()
													.getMsg_id()),
											mActivity.getClass().getName(), 0);
						}
					}
					dialog.dismiss();
				}
			}).show();
		}
		return ishandle;
	}
	
	/**
	 * Completes a delete started by deleteItem: hides the progress popup, then on success removes
	 * the row at delPosition and redraws, otherwise shows errMessage. It must run on the UI
	 * thread, since it notifies the list, and before another delete changes delPosition.
	 */
	public void deleteResult(boolean success,String errMessage)
	{
		((BaseActivity) mActivity).disMissPopupWindowPress();
		if (success)
		{
			firstPageMsgInfoList.remove(firstPageMsgInfoList.get(delPosition));
			ImageListAdapter.this.notifyDataSetChanged();
		} else
			((BaseActivity) mActivity).noticeMessage(errMessage, 1);
	}


	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * Views of one feed row, looked up once and stored on the row view under the tag key
	 * tag_hold_type1.
	 */
	private class ViewHolderGroups0
	{
		LinearLayout linearLayout;
		ImageView mImageView;
		TextView userName;
		TextView destription;
		TextView schoolDepartment;
		GridView photoGridView;
		TextView praisecount_text;
		TextView commentcount_text;
		TextView sharecount_text;
		TextView failToUpload;
		Button laberlBtn;
		CheckBox radioBtnPraise;
		ImageView mImageViewSex;
		TextView distance_text;
		Button commentBtn;// 评论
		Button shareBtn;
		TextView textview_time;
	}

	/**
	 * Builds a feed row, reusing the holder tagged under tag_hold_type1 or inflating
	 * listitem_firstpage_msg when there is no view or the recycled view lacks that tag. All
	 * listeners are set again on every bind because a recycled row may now show a different
	 * position.
	 */
	public View getView0(final int position, View convertView, ViewGroup parent)
	{
		ViewHolderGroups0 holder;
		if (convertView == null)
		{
			holder = new ViewHolderGroups0();
			convertView = mInflater.inflate(R.layout.listitem_firstpage_msg,
					null);
			holder.linearLayout = (LinearLayout) convertView
					.findViewById(R.id.linearlayout);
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
			holder.textview_time = (TextView) convertView
					.findViewById(R.id.textview_time);
			// A dedicated tag key rather than the plain tag lets each row builder recognise only
			// the holders it created.
			convertView.setTag(R.id.tag_hold_type1, holder);
		} else
		{
			holder = (ViewHolderGroups0) convertView
					.getTag(R.id.tag_hold_type1);
			Log.d("listview", "复用1");
			// A recycled view built by another row builder carries no holder under this key, so it
			// is discarded and a fresh row inflated.
			if (holder == null)
			{
				Log.d("listview", "未复用1");
				holder = new ViewHolderGroups0();
				convertView = mInflater.inflate(R.layout.listitem_firstpage_msg,
						null);
				holder.linearLayout = (LinearLayout) convertView
						.findViewById(R.id.linearlayout);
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
				holder.textview_time = (TextView) convertView
						.findViewById(R.id.textview_time);
				convertView.setTag(R.id.tag_hold_type1, holder);
			}
		}

		// Captured as final so the listeners below act on the position of this bind.
		final int i = position;
		FirstPageMsgInfoDetail firstPageMsgInfoDetail = firstPageMsgInfoList
				.get(position).getMsgInfoDirect();
		CharSequence mCharSequence;
		// Without a detail, the text, label, counters and their listeners are left as the recycled
		// view had them; only the avatar listener and the photo grid are set below.
		if (firstPageMsgInfoDetail != null)
		{
			mCharSequence = SmileyParser
					.getInstance()
					.addSmileySpans(
							firstPageMsgInfoList.get(position)
									.getMsgInfoDirect().getContent());
			holder.textview_time.setText(firstPageMsgInfoDetail.getTime());
			// The first label string selects an entry of MsgSendActivty's label and color arrays.
			// An empty string or a number outside 0..9 becomes 0, and the index is labelnum - 1
			// floored at 0, so label 3 uses index 2 while labels 0 and 1 both use index 0.
			if (firstPageMsgInfoDetail.getLabel_type() != null
					&& firstPageMsgInfoDetail.getLabel_type().size() > 0)
			{
				int labelnum = 0;
				if (firstPageMsgInfoDetail.getLabel_type().get(0).equals(""))
				{
					labelnum = 0;
				} else
					labelnum = Integer.valueOf((firstPageMsgInfoDetail
							.getLabel_type().get(0)));
				if (labelnum > 9 || labelnum < 0)
					labelnum = 0;
				holder.laberlBtn.setText(MsgSendActivty.labelArray[labelnum - 1 > 0 ? labelnum - 1
						: 0]);
				holder.laberlBtn.setBackgroundResource(MsgSendActivty.colorArray[labelnum - 1 > 0 ? labelnum - 1
						: 0]);
				holder.laberlBtn.setVisibility(View.VISIBLE);
			} else
				holder.laberlBtn.setVisibility(View.GONE);
			// From 1000 upward the distance shows in whole kilometres, below that in hundreds of
			// metres: 2500 shows 2公里内, 350 shows 300米内, and 50 rounds down to 0 and is raised to
			// 100米内 so a short positive distance never reads as zero.
			long distance;
			if (firstPageMsgInfoDetail.getDistance() >= 1000)
			{
				distance = (long) (firstPageMsgInfoDetail.getDistance() / 1000);
				holder.distance_text.setText(distance + "公里内");
			} else if (0 < firstPageMsgInfoDetail.getDistance()
					&& firstPageMsgInfoDetail.getDistance() < 1000)
			{
				distance = (long) (firstPageMsgInfoDetail.getDistance() / 100) * 100;
				if (distance == 0)
					distance = 100;
				holder.distance_text.setText(distance + "米内");
			} else if (firstPageMsgInfoDetail.getDistance() <= 0)
			{
				// Zero and negative distances clear the text so a recycled row does not keep the
				// previous value.
				holder.distance_text.setText("");
			}

			holder.destription.setText(mCharSequence);
			// Sexuality 0 shows the women icon; any other value shows the men icon.
			if (firstPageMsgInfoDetail.getSexuality() == 0)
			{
				holder.mImageViewSex.setImageDrawable(mActivity.getResources()
						.getDrawable(R.drawable.women));
			} else
				holder.mImageViewSex.setImageDrawable(mActivity.getResources()
						.getDrawable(R.drawable.men));
			holder.userName.setText(firstPageMsgInfoList.get(position)
					.getMsgInfoDirect().getNick_name());
			holder.schoolDepartment.setText(firstPageMsgInfoList.get(position)
					.getMsgInfoDirect().getSchoolDepartment());

			// The signed-in user's own posts take the avatar URL from UserInfo; other senders use
			// the row's URL, or the bundled placeholder image when it is null or empty.
			if (UserInfo.getInstance(false).userId == firstPageMsgInfoDetail
					.getSend_user_id())
			{
				imageLoader.DisplayImageIcon(
						UserInfo.getInstance(false).portrait_url,
						holder.mImageView);
			} else if (firstPageMsgInfoDetail.getPortrait_url() != null
					&& !firstPageMsgInfoDetail.getPortrait_url().equals(""))
				imageLoader.DisplayImageIcon(
						firstPageMsgInfoDetail.getPortrait_url(),
						holder.mImageView);
			else
				holder.mImageView
						.setImageResource(R.drawable.testmyprotrait);
			// Praise type 0 leaves the box unchecked and any other value checks it, so a recycled
			// row never keeps the previous row's state.
			if (firstPageMsgInfoDetail.getPraise_type() == 0)
			{
				holder.radioBtnPraise.setChecked(false);
			} else
				holder.radioBtnPraise.setChecked(true);
			holder.praisecount_text.setText(firstPageMsgInfoDetail.getPraise_sum()
							+ "");
			holder.commentcount_text.setText(firstPageMsgInfoDetail
					.getComment_sum() + "");
			holder.sharecount_text.setText(firstPageMsgInfoDetail.getForward_sum()
					+ "");

			// Local copies for the praise listener, which updates this row's count text in place
			// without a full redraw.
			final TextView praisecout_text = holder.praisecount_text;
			final TextView commentcount_text = holder.commentcount_text;

			holder.commentBtn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					// With no comments yet, the button opens the compose screen for this message
					// id; otherwise it opens the comment list, passing the whole detail under an
					// empty-string key.
					if (firstPageMsgInfoList.get(i).getMsgInfoDirect()
							.getComment_sum() == 0)
					{
						Intent mIntent = new Intent(mActivity,
								MsgSendActivty.class);
						mIntent.putExtra("fromclass",
								"FirstPageFragment");
						mIntent.putExtra("msgId",
								firstPageMsgInfoList.get(i).getMsgInfoDirect()
										.getMsg_id());
						mActivity.startActivity(mIntent);
						mActivity.overridePendingTransition(R.anim.push_down_in,
								R.anim.keep_exit);
					} else
					{
						Intent mIntent = new Intent(mActivity,
								FirstPageCommentActivity.class);
						mIntent.putExtra("",
								firstPageMsgInfoList.get(i).getMsgInfoDirect());
						mActivity.startActivity(mIntent);
						mActivity.overridePendingTransition(
								R.anim.slide_right_in, R.anim.slide_left_out);
					}
				}
			});

			// A long press on the row body opens deleteItem's dialog for this position.
			holder.linearLayout
					.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View arg0)
						{
							return deleteItem(i);
						}
					});

			holder.radioBtnPraise.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					// The click has already toggled the box, so isChecked is the new state. A
					// scale-in animation runs, then the row's praise flag and count change locally
					// and show at once before the command is sent, with 0 for praising and 1 for
					// withdrawing; a count of 5 becomes 6 on check and returns to 5 on uncheck.
					boolean isChecked = ((CompoundButton) arg0).isChecked();
					ScaleAnimation animation = new ScaleAnimation(0.0f, 0.8f,
							0.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					animation.setDuration(100);
					arg0.startAnimation(animation);
					if (isChecked)
					{
						firstPageMsgInfoList.get(i).getMsgInfoDirect()
								.setPraise_type(1);
						int praiseCount = firstPageMsgInfoList.get(i)
								.getMsgInfoDirect().getPraise_sum() + 1;
						firstPageMsgInfoList.get(i).getMsgInfoDirect()
								.setPraise_sum(praiseCount);
						praisecout_text.setText("" + praiseCount);
						arg0.setSelected(true);
						CommandCenter
								.getInstace(null)
								.getFirstPageDatas()
								.CmdFirstPagePraiseWeiBo(
										Long.valueOf(firstPageMsgInfoList.get(i)
												.getMsgInfoDirect().getMsg_id()),
										0, "nopage", 0);
					} else
					{
						firstPageMsgInfoList.get(i).getMsgInfoDirect()
								.setPraise_type(0);
						int praiseCount = firstPageMsgInfoList.get(i)
								.getMsgInfoDirect().getPraise_sum() - 1;
						firstPageMsgInfoList.get(i).getMsgInfoDirect()
								.setPraise_sum(praiseCount);
						praisecout_text.setText("" + praiseCount);
						CommandCenter
								.getInstace(null)
								.getFirstPageDatas()
								.CmdFirstPagePraiseWeiBo(
										Long.valueOf(firstPageMsgInfoList.get(i)
												.getMsgInfoDirect().getMsg_id()),
										1, "nopage", 0);
						arg0.setSelected(false);
					}
				}
			});
		}

		// The name is read back from the view after binding and captured for the avatar listener,
		// which sends it with the row's id, avatar URL and department.
		final String username = holder.userName.getText().toString();
		// Tapping the avatar opens the sender's home page with the built UserInfo under an
		// empty-string key and the row's relation under releation.
		holder.mImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				UserInfo mUserInfo = new UserInfo();
				mUserInfo.nickName = username;
				mUserInfo.userId = firstPageMsgInfoList.get(i)
						.getMsgInfoDirect().getSend_user_id();
				mUserInfo.portrait_url = firstPageMsgInfoList.get(i)
						.getMsgInfoDirect().getPortrait_url();
				mUserInfo.schoolDepart = firstPageMsgInfoList.get(i)
						.getMsgInfoDirect().getSchoolDepartment();
				Intent mIntent = new Intent(mActivity, UserHomePage.class);
				mIntent.putExtra("", mUserInfo);
				mIntent.putExtra("releation", firstPageMsgInfoList
						.get(i).getMsgInfoDirect().getRelation());
				mActivity.startActivity(mIntent);
				mActivity.overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
		});
		// Each bind gives the grid a new adapter over this row's images, with the outer type as
		// uiType and the row position as sumSelected, so a long press on a photo reaches
		// deleteItem for this row. A null image list gives an empty grid.
		List<ImageInfo> imageInfoList = null;
		if (firstPageMsgInfoDetail != null)
			imageInfoList = firstPageMsgInfoDetail.getImageInfoList();
		ListAdapter mAdapter = new GridViewAdapter(mActivity, imageInfoList,
				type, i, 0);
		holder.photoGridView.setAdapter(mAdapter);
		// Photo clicks and long clicks are handled by the listeners set on each cell in
		// getViewGridHolder, not by the grid.
		holder.photoGridView.setClickable(false);
		holder.photoGridView.setPressed(false);
		holder.photoGridView.setEnabled(false);
		return convertView;
	}

	/**
	 * Adapter for the photo grid inside one row. It copies the given images, makes each cell
	 * square at imgWidth when that is positive, and loads each image from a local path on an
	 * ImageLoadTask or from its thumbnail URL through the outer imageLoader.
	 */
	public class GridViewAdapter extends BaseAdapter
	{
		public static final int GRIDADAPTER = 0;
		public static final int GALLERYADAPTER = 1;
		/**
		 * Selects the cell builder in getView; only the five photo-bearing types produce a cell.
		 */
		private int uiType = 0;
		private Activity mActivity;
		/**
		 * Stored by setPosition and returned by getPosition; the cell builders here do not read
		 * it.
		 */
		private int position = 0;

		private TextView ptoDescripton;

		/**
		 * Cell side in pixels; 0 leaves the size from the cell layout.
		 */
		private int imgWidth = 0;
		/**
		 * Holds the outer row's position when built by getView0 and is passed to deleteItem on a
		 * long press on any photo.
		 */
		private int sumSelected;
		private int maxNumberSelect;

		/**
		 * A copy of the source images, so later changes to the source list do not alter this grid;
		 * the whole copy is also handed to the gallery.
		 */
		private ArrayList<ImageInfo> photoUrlList = new ArrayList<ImageInfo>();

		/**
		 * The list must not be null, since addAll is called on it directly; imgWidth stays 0, so
		 * cells keep the layout's size.
		 */
		public GridViewAdapter(Activity activity, int type,
				List<ImageInfo> photoUrlList, TextView Destripton)
		{
			mActivity = activity;
			this.photoUrlList.addAll(photoUrlList);
			uiType = type;
			ptoDescripton = Destripton;

		}

		/**
		 * Sizes cells from the vertical screen density: with ydpi 320 the argument is (320 - 8 -
		 * 40 - 40) / 3 = 77.33, which PhoneUtil.dip2px converts to pixels. The list must not be
		 * null.
		 */
		public GridViewAdapter(Activity mActivtiy,
				List<ImageInfo> photoUrlList, int uiType)
		{
			this.mActivity = mActivtiy;
			this.photoUrlList.addAll(photoUrlList);
			this.uiType = uiType;

			DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
			imgWidth = PhoneUtil.dip2px(mActivity,
					(dm.ydpi - 8 - 40 - 40) / 3);
			Log.d("tupian", "imgWidth=" + imgWidth + "ydpi=" + dm.ydpi);

		}

		/**
		 * Used by every row builder in this adapter. A null list leaves the grid empty, and the
		 * screen width is measured only while Constants.FORM_SCREEN_WIDTH is 0, then kept there
		 * for all later adapters.
		 */
		public GridViewAdapter(Activity mActivtiy,
				List<ImageInfo> photoUrlList, int uiType, int sumSelected,
				int maxNumberSelect)
		{
			this.mActivity = mActivtiy;
			this.sumSelected = sumSelected;
			if (photoUrlList != null)
				this.photoUrlList.addAll(photoUrlList);
			this.uiType = uiType;
			this.maxNumberSelect = maxNumberSelect;
			if (Constants.FORM_SCREEN_WIDTH == 0)
			{
				DisplayMetrics dmetrics = new DisplayMetrics();
				mActivtiy.getWindowManager().getDefaultDisplay()
						.getMetrics(dmetrics);
				Constants.FORM_SCREEN_WIDTH = dmetrics.widthPixels;
			}

			// This switch reads the outer adapter's type field, not uiType. Each case subtracts a
			// type-specific margin from the screen width and splits the rest into three columns:
			// with a 1080-pixel screen and 88 dp converting to 264 pixels, a feed cell is (1080 -
			// 264) / 3 = 272 pixels. Other types leave imgWidth at 0.
			switch (type)
			{
			case TYPE.MYFIRSTPAGE:
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(
						mActivity, 88)) / 3;
				break;
			case TYPE.MYACTION:
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(
						mActivity, 94)) / 3;
				break;
			case TYPE.USERCONTENT:
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(
						mActivity, 34)) / 3;
				break;
			case TYPE.MYPHOTO:
			case TYPE.USERPHOTO:
				imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(
						mActivity, 94)) / 3;
				break;
			default:
				break;
			}
		}

		@Override
		public int getCount()
		{
			return photoUrlList == null ? 0 : photoUrlList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Decodes a file under the card root's media directory. It returns null unless resId is
		 * nonzero and the file exists; names containing gbbjpg are passed to CommonUtils.comp with
		 * 1, all others with pix.
		 */
		private Bitmap getIconResource(String url, String mediaName, int resId,
				View view, int pix)
		{

			String root = SDFiletools.getCardRoot(mActivity);
			String media_path = root + ConfigDatas.MEDIAPATH + File.separator
					+ mediaName;
			File resourceFile = new File(media_path);

			Bitmap map = null;
			if (resId != 0 && resourceFile.exists())
			{
				if (mediaName.contains("gbbjpg"))
				{
					map = CommonUtils.comp(media_path, 1);
				} else
				{
					map = CommonUtils.comp(media_path, pix);
				}
			}

			return map;
		}

		/**
		 * Loads one cell's local image off the UI thread. params must be the target ImageView
		 * followed by its ImageInfo, as getViewGridHolder passes them, and onPostExecute shows the
		 * result only while this task is still the one stored in the view's griditem_image tag.
		 */
		class ImageLoadTask extends AsyncTask<Object, Void, Bitmap>
		{
			private ImageView mImageView;
			ImageInfo imageInfo;

			@Override
			protected Bitmap doInBackground(Object... params)
			{

				mImageView = (ImageView) params[0];
				imageInfo = (ImageInfo) params[1];
				Bitmap bm = null;

				// A path containing the thumbnail extension is decoded as a file, with 160 passed
				// to CommonUtils.comp; any other value is parsed as a media-store image id.
				if (imageInfo.getLocal_thumbnail_path().contains(
						ConfigDatas.IMAGE_EXTENSION_THUMBNAIL))
				{
					bm = CommonUtils.comp(
							imageInfo.getLocal_thumbnail_path(), 160);

				} else
				{
					// 其余情况下本地路径为媒体库中的图片编号
					try
					{
						// Fetches the micro thumbnail for that id, then rotates it by the angle
						// ImageOperation.judgeDegree reports for the full image path when that
						// angle is nonzero. A non-numeric id throws NumberFormatException, caught
						// below with bm left null.
						bm = MediaStore.Images.Thumbnails
								.getThumbnail(
										MyApplication.getInstance()
												.getContentResolver(),
										Long.parseLong(imageInfo
												.getLocal_thumbnail_path()),
										MediaStore.Images.Thumbnails.MICRO_KIND,
										null);
						if (bm != null)
						{
							int degree = ImageOperation
									.judgeDegree(imageInfo
											.getLocal_image_path());
							if (degree != 0)
							{
								bm = ImageOperation.rotaingImageView(
										degree, bm);
							}
						}
					} catch (OutOfMemoryError e)
					{
						Log.d("shineyuerror", "OutOfMemoryError"
								+ "doInbackground");
						bm = null;
						System.gc();
					} catch (Exception e)
					{
						bm = null;
					}
				}
				// With no local bitmap, the cell is handed to the shared loader for its remote
				// thumbnail URL, and the task returns null so onPostExecute does not touch the
				// view.
				if (bm == null
						&& imageInfo.getThumbnail_url() != null
						&& !imageInfo.getThumbnail_url().equals(""))
				{

					imageLoader.DisplayImage(imageInfo.getThumbnail_url(),
							mImageView);

				}
				return bm;
			}

			@Override
			protected void onPostExecute(Bitmap result)
			{
				// A null result keeps whatever the remote loader or the previous bind put in the
				// view, and a view bound to another item since this task started is left to it.
				if (result != null && mImageView.getTag(R.id.griditem_image) == this)
				{
					mImageView.setImageBitmap(result);
				}
			}
		}

		private class ViewholderGrid
		{
			ImageView mImageView;
		}

		/**
		 * Builds or reuses one grid cell. The view's griditem_image tag names the task allowed to
		 * fill it: a remote image clears the tag so no older local task can overwrite the loader's
		 * result, and a local image stores the new task before it starts so a task from an earlier
		 * bind is ignored.
		 */
		public View getViewGridHolder(final int position, View convertView,
				ViewGroup parent)
		{
			final int curPosition = position; // 为 图片的浏览做标示符,方便在onclick中处理。
			ViewholderGrid holder;
			if (convertView == null)
			{
				holder = new ViewholderGrid();
				LayoutInflater mInflater = mActivity.getLayoutInflater();
				convertView = mInflater.inflate(R.layout.griditempto, null,
						false);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.griditem_image);

				convertView.setTag(holder);
			} else
			{
				Log.d("gridview", "postition=" + position + "复用");
				holder = (ViewholderGrid) convertView.getTag();
			}
			// The cast needs griditem_image to sit in a RelativeLayout; the cell is made square at
			// imgWidth once a constructor has set it.
			if (imgWidth > 0)
			{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mImageView
						.getLayoutParams();
				params.height = imgWidth;
				params.width = imgWidth;
				holder.mImageView.setLayoutParams(params);
			}

			// A null or empty local path means the image is available only through its thumbnail
			// URL.
			if (photoUrlList.get(position).getLocal_image_path() == null
					|| photoUrlList.get(position).getLocal_image_path()
							.equals(""))
			{
				holder.mImageView.setTag(R.id.griditem_image, null);
				imageLoader.DisplayImage(photoUrlList.get(position)
						.getThumbnail_url(), holder.mImageView);
			}
			else
			{
				ImageLoadTask mImageLoadTask = new ImageLoadTask();
				holder.mImageView.setTag(R.id.griditem_image, mImageLoadTask);

				// execute throws RejectedExecutionException when the task executor cannot accept
				// more work; the cell then keeps whatever image the recycled view last showed.
				try
				{
					mImageLoadTask.execute(holder.mImageView,
							photoUrlList.get(position));
				} catch (RejectedExecutionException e)
				{
					Log.d("shineyuerror",
							"RejectedExecutionException" + position);

				}
			}
			// sumSelected is the outer row position, so a long press on a photo opens the same
			// dialog as a long press on the row.
			holder.mImageView
					.setOnLongClickListener(new View.OnLongClickListener()
					{
						@Override
						public boolean onLongClick(View arg0)
						{
							return deleteItem(sumSelected);
						}
					});
			// Opens the gallery with the full image list and this cell's index; curPosition is
			// final so the listener keeps the index of this bind.
			holder.mImageView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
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

		/**
		 * Only the five photo-bearing types build a cell; for any other uiType the recycled view,
		 * possibly null, is returned unchanged.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			switch (uiType)
			{
			case TYPE.MYFIRSTPAGE:
				convertView = getViewGridHolder(position, convertView, parent);
				break;
			case TYPE.MYACTION:
				convertView = getViewGridHolder(position, convertView, parent);
				break;
			case TYPE.MYPHOTO:
				convertView = getViewGridHolder(position, convertView, parent);
				break;
			case TYPE.USERCONTENT:
				convertView = getViewGridHolder(position, convertView, parent);
				break;
			case TYPE.USERPHOTO:
				convertView = getViewGridHolder(position, convertView, parent);
				break;
			default:
				break;
			}

			return convertView;
		}

		public int getsumSelected()
		{
			return sumSelected;
		}

		public void setsumSelected(int sumSelected)
		{
			this.sumSelected = sumSelected;
		}

		public int getPosition()
		{
			return position;
		}

		public void setPosition(int position)
		{
			this.position = position;
		}

		/**
		 * Recycles every bitmap still held in the shared static cache, skipping cleared and
		 * already recycled ones, then empties the map and requests a collection. A view still
		 * showing one of those bitmaps must not draw it afterwards, because Android does not allow
		 * drawing a recycled bitmap.
		 */
		public void clearMerrory()
		{
			if (imageCacheBitmap != null)
			{
				for (Iterator<SoftReference<Bitmap>> mIterator = imageCacheBitmap
						.values().iterator(); mIterator.hasNext();)
				{
					SoftReference<Bitmap> mSoftReference = mIterator.next();
					Bitmap mBitmap = mSoftReference.get();
					if (mBitmap != null && !mBitmap.isRecycled())
					{
						mBitmap.recycle();
					}
				}
				imageCacheBitmap.clear();
				System.gc();
			}
		}
	}

	/**
	 * Holds the name and description views of one follow-list row, stored under tag_hold_type6.
	 */
	private class CareFollowerViewHolder
	{
		ImageView mImageView;
		TextView userName;
		TextView description;
	}

	/**
	 * Holder shared by the header and photo rows of the profile builders; itemType is 0 for a
	 * header and 1 for a photo row, and only the fields found in that row's layout are filled.
	 */
	private class ViewHolderGroups
	{
		ImageView mImageView;
		TextView userName;
		TextView destription;
		GridView photoGridView;
		TextView mTextViewTime;
		TextView failToUpload;

		RadioButton mRadioButton0;
		RadioButton mRadioButton1;
		RadioButton mRadioButton2;
		RadioButton mRadioButton3;
		int itemType;
	}

	/**
	 * My-activity list: position 0 is a header layout kept under tag_hold_type0, and every other
	 * position is a photo row under tag_hold_type1. Because the keys differ, a recycled view of
	 * the other kind yields a null holder and is replaced.
	 */
	public View getView1(int position, View convertView, ViewGroup parent)
	{
		ViewHolderGroups holder;
		if (convertView == null)
		{
			if (position == 0)
			{
				holder = new ViewHolderGroups();
				convertView = mInflater.inflate(
						R.layout.listitem_myfragment_myaction_first, null);
				holder.itemType = 0;
				convertView.setTag(R.id.tag_hold_type0, holder);
			} else
			{
				holder = new ViewHolderGroups();
				convertView = mInflater.inflate(
						R.layout.listitem_myfragment_myaction, null);
				holder.photoGridView = (GridView) convertView
						.findViewById(R.id.gridviewphoto);
				holder.itemType = 1;
				convertView.setTag(R.id.tag_hold_type1, holder);
			}
		} else
		{
			if (position == 0)
			{
				holder = (ViewHolderGroups) convertView
						.getTag(R.id.tag_hold_type0);
				Log.d("listview", "复用1");
				if (holder == null)
				{
					Log.d("listview", "未复用1");
					holder = new ViewHolderGroups();
					convertView = mInflater
							.inflate(
									R.layout.listitem_myfragment_myaction_first,
									null);
					holder.itemType = 0;
					convertView.setTag(R.id.tag_hold_type0, holder);
				}
			} else
			{
				holder = (ViewHolderGroups) convertView
						.getTag(R.id.tag_hold_type1);
				Log.d("listview", "复用1");
				if (holder == null)
				{
					Log.d("listview", "未复用1");
					holder = new ViewHolderGroups();
					convertView = mInflater.inflate(
							R.layout.listitem_myfragment_myaction, null);
					holder.photoGridView = (GridView) convertView
							.findViewById(R.id.gridviewphoto);
					holder.itemType = 1;
					convertView.setTag(R.id.tag_hold_type1, holder);
				}
			}

		}

		// Photo rows get an empty grid, because the adapter is built from a null list.
		if (position != 0)
		{
			ListAdapter mAdapter = new GridViewAdapter(mActivity, null, type,
					0, 0);
			holder.photoGridView.setAdapter(mAdapter);
		}
		return convertView;
	}

	/**
	 * My-photo list: every position uses the same photo-row layout under tag_hold_type1, with an
	 * empty grid.
	 */
	public View getView2(int position, View convertView, ViewGroup parent)
	{
		ViewHolderGroups holder;
		if (convertView == null)
		{
			holder = new ViewHolderGroups();
			convertView = mInflater.inflate(R.layout.listitem_myfragment_myphoto,
					null);
			holder.photoGridView = (GridView) convertView
					.findViewById(R.id.gridviewphoto);
			holder.itemType = 1;
			convertView.setTag(R.id.tag_hold_type1, holder);
		} else
		{
			holder = (ViewHolderGroups) convertView.getTag(R.id.tag_hold_type1);
			Log.d("listview", "复用1");
			if (holder == null)
			{
				Log.d("listview", "未复用1");
				holder = new ViewHolderGroups();
				convertView = mInflater.inflate(R.layout.listitem_myfragment_myphoto,
						null);
				holder.photoGridView = (GridView) convertView
						.findViewById(R.id.gridviewphoto);
				holder.itemType = 1;
				convertView.setTag(R.id.tag_hold_type1, holder);
			}
		}

		ListAdapter mAdapter = new GridViewAdapter(mActivity, null, type, 0, 0);
		holder.photoGridView.setAdapter(mAdapter);
		return convertView;
	}

	/**
	 * Care/follower list: inflates or reuses the row layout and binds no data.
	 */
	public View getView3(int position, View convertView, ViewGroup parent)
	{
		ViewHolderGroups holder;
		if (convertView == null)
		{
			holder = new ViewHolderGroups();
			convertView = mInflater.inflate(
					R.layout.listitem_myfragment_mycarefllower, null);
			holder.itemType = 0;
			convertView.setTag(R.id.tag_hold_type0, holder);
		} else
		{
			holder = (ViewHolderGroups) convertView.getTag(R.id.tag_hold_type0);
			Log.d("listview", "复用1");
			if (holder == null)
			{
				Log.d("listview", "未复用1");
				holder = new ViewHolderGroups();
				convertView = mInflater.inflate(
						R.layout.listitem_myfragment_mycarefllower, null);
				holder.itemType = 0;
				convertView.setTag(R.id.tag_hold_type0, holder);
			}
		}

		return convertView;
	}

	/**
	 * Click handler for the four header tabs of a user home page; index 0 to 3 selects
	 * USERCONTENT, USERPHOTO, USERCARE or USERFOLLOWER, and other values do nothing.
	 */
	public class MyOnClickListener implements View.OnClickListener
	{
		private int index = 0;

		public MyOnClickListener(int i)
		{
			index = i;
		}

		@Override
		public void onClick(View v)
		{
			switch (index)
			{
			case 0:
				// Clicking the tab already shown does nothing. Otherwise the type changes, the
				// list is replaced by 25 empty FirstPageMsgInfo items, and, only when the activity
				// is a UserHomePage, transcript mode is turned off so the list does not jump to
				// its end, and the adapter redraws.
				if (type != TYPE.USERCONTENT)
				{
					type = TYPE.USERCONTENT;
					firstPageMsgInfoList.clear();
					for (int i = 0; i < 25; i++)
						firstPageMsgInfoList.add(new FirstPageMsgInfo());
					if (mActivity instanceof UserHomePage)
					{
						((UserHomePage) mActivity).contentListView
								.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						notifyDataSetChanged();
					}
				}
				break;
			case 1:
				if (type != TYPE.USERPHOTO)
				{
					type = TYPE.USERPHOTO;
					firstPageMsgInfoList.clear();
					for (int i = 0; i < 25; i++)
					{
						firstPageMsgInfoList.add(new FirstPageMsgInfo());
					}
					if (mActivity instanceof UserHomePage)
					{
						((UserHomePage) mActivity).contentListView
								.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						notifyDataSetChanged();
					}
				}
				break;
			case 2:
				if (type != TYPE.USERCARE)
				{
					type = TYPE.USERCARE;
					firstPageMsgInfoList.clear();
					for (int i = 0; i < 25; i++)
					{
						firstPageMsgInfoList.add(new FirstPageMsgInfo());
					}
					if (mActivity instanceof UserHomePage)
					{
						((UserHomePage) mActivity).contentListView
								.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						notifyDataSetChanged();
					}
				}

				break;
			case 3:
				if (type != TYPE.USERFOLLOWER)
				{
					type = TYPE.USERFOLLOWER;
					firstPageMsgInfoList.clear();
					for (int i = 0; i < 25; i++)
					{
						firstPageMsgInfoList.add(new FirstPageMsgInfo());
					}
					if (mActivity instanceof UserHomePage)
					{
						((UserHomePage) mActivity).contentListView
								.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						notifyDataSetChanged();
					}
				}

				break;
			default:
				break;
			}

		}
	}

	/**
	 * Home-page content tab: position 0 is the profile header, with the radio button for the
	 * current type checked, and other positions are photo rows under tag_hold_type1. Tab listeners
	 * are attached only when a header is inflated, since a reused header keeps them.
	 */
	public View getView4(int position, View convertView, ViewGroup parent)
	{
		ViewHolderGroups holder;
		if (convertView == null)
		{
			if (position == 0)
			{
				holder = new ViewHolderGroups();
				convertView = mInflater.inflate(
						R.layout.listitem_userhomepage_first, null);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.personIcon);
				holder.userName = (TextView) convertView
						.findViewById(R.id.textview_username);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.personIcon);

				holder.mRadioButton0 = (RadioButton) convertView
						.findViewById(R.id.radiobutton0);
				holder.mRadioButton1 = (RadioButton) convertView
						.findViewById(R.id.radiobutton1);
				holder.mRadioButton2 = (RadioButton) convertView
						.findViewById(R.id.radiobutton2);
				holder.mRadioButton3 = (RadioButton) convertView
						.findViewById(R.id.radiobutton3);
				holder.mRadioButton0.setOnClickListener(new MyOnClickListener(0));
				holder.mRadioButton1.setOnClickListener(new MyOnClickListener(1));
				holder.mRadioButton2.setOnClickListener(new MyOnClickListener(2));
				holder.mRadioButton3.setOnClickListener(new MyOnClickListener(3));
				holder.itemType = 0;
				convertView.setTag(R.id.tag_hold_type0, holder);
				switch (type)
				{
				case TYPE.USERCONTENT:
					holder.mRadioButton0.setChecked(true);
					break;
				case TYPE.USERPHOTO:
					holder.mRadioButton1.setChecked(true);
					break;
				case TYPE.USERCARE:
					holder.mRadioButton2.setChecked(true);
					break;
				case TYPE.USERFOLLOWER:
					holder.mRadioButton3.setChecked(true);
					break;
				default:
					break;
				}
			} else
			{
				holder = new ViewHolderGroups();
				convertView = mInflater.inflate(R.layout.listitem_userpagehome,
						null);
				holder.photoGridView = (GridView) convertView
						.findViewById(R.id.gridviewphoto);
				holder.itemType = 1;
				convertView.setTag(R.id.tag_hold_type1, holder);
			}
		} else
		{
			if (position == 0)
			{
				holder = (ViewHolderGroups) convertView
						.getTag(R.id.tag_hold_type0);
				Log.d("listview", "复用1");
				if (holder == null)
				{
					Log.d("listview", "未复用1");
					holder = new ViewHolderGroups();
					convertView = mInflater.inflate(
							R.layout.listitem_userhomepage_first, null);
					holder.userName = (TextView) convertView
							.findViewById(R.id.textview_username);
					holder.mImageView = (ImageView) convertView
							.findViewById(R.id.personIcon);

					holder.mRadioButton0 = (RadioButton) convertView
							.findViewById(R.id.radiobutton0);
					holder.mRadioButton1 = (RadioButton) convertView
							.findViewById(R.id.radiobutton1);
					holder.mRadioButton2 = (RadioButton) convertView
							.findViewById(R.id.radiobutton2);
					holder.mRadioButton3 = (RadioButton) convertView
							.findViewById(R.id.radiobutton3);
					holder.mRadioButton0.setOnClickListener(new MyOnClickListener(
							0));
					holder.mRadioButton1.setOnClickListener(new MyOnClickListener(
							1));
					holder.mRadioButton2.setOnClickListener(new MyOnClickListener(
							2));
					holder.mRadioButton3.setOnClickListener(new MyOnClickListener(
							3));
					holder.itemType = 0;
					convertView.setTag(R.id.tag_hold_type0, holder);
				}
				// Applied again on every reuse so the header reflects a type changed through
				// MyOnClickListener.
				switch (type)
				{
				case TYPE.USERCONTENT:
					holder.mRadioButton0.setChecked(true);
					break;
				case TYPE.USERPHOTO:
					holder.mRadioButton1.setChecked(true);
					break;
				case TYPE.USERCARE:
					holder.mRadioButton2.setChecked(true);
					break;
				case TYPE.USERFOLLOWER:
					holder.mRadioButton3.setChecked(true);
					break;
				default:
					break;
				}
			} else
			{
				holder = (ViewHolderGroups) convertView
						.getTag(R.id.tag_hold_type1);
				Log.d("listview", "复用1");
				if (holder == null)
				{
					Log.d("listview", "未复用1");
					holder = new ViewHolderGroups();
					convertView = mInflater.inflate(
							R.layout.listitem_userpagehome, null);
					holder.photoGridView = (GridView) convertView
							.findViewById(R.id.gridviewphoto);
					holder.itemType = 1;
					convertView.setTag(R.id.tag_hold_type1, holder);
				}
			}

		}

		if (position != 0)
		{
			ListAdapter mAdapter = new GridViewAdapter(mActivity, null, type,
					0, 0);
			holder.photoGridView.setAdapter(mAdapter);
		}
		return convertView;
	}

	/**
	 * Home-page photo tab: same header as getView4, but photo rows use the my-photo layout under
	 * tag_hold_type5, so a row recycled from getView4 has no holder under that key and is inflated
	 * anew.
	 */
	public View getView5(int position, View convertView, ViewGroup parent)
	{
		ViewHolderGroups holder;
		if (convertView == null)
		{
			if (position == 0)
			{
				holder = new ViewHolderGroups();
				convertView = mInflater.inflate(
						R.layout.listitem_userhomepage_first, null);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.personIcon);
				holder.userName = (TextView) convertView
						.findViewById(R.id.textview_username);
				holder.mRadioButton0 = (RadioButton) convertView
						.findViewById(R.id.radiobutton0);
				holder.mRadioButton1 = (RadioButton) convertView
						.findViewById(R.id.radiobutton1);
				holder.mRadioButton2 = (RadioButton) convertView
						.findViewById(R.id.radiobutton2);
				holder.mRadioButton3 = (RadioButton) convertView
						.findViewById(R.id.radiobutton3);
				holder.mRadioButton0.setOnClickListener(new MyOnClickListener(0));
				holder.mRadioButton1.setOnClickListener(new MyOnClickListener(1));
				holder.mRadioButton2.setOnClickListener(new MyOnClickListener(2));
				holder.mRadioButton3.setOnClickListener(new MyOnClickListener(3));
				switch (type)
				{
				case TYPE.USERCONTENT:
					holder.mRadioButton0.setChecked(true);
					break;
				case TYPE.USERPHOTO:
					holder.mRadioButton1.setChecked(true);
					break;
				case TYPE.USERCARE:
					holder.mRadioButton2.setChecked(true);
					break;
				case TYPE.USERFOLLOWER:
					holder.mRadioButton3.setChecked(true);
					break;
				default:
					break;
				}
				holder.itemType = 0;
				convertView.setTag(R.id.tag_hold_type0, holder);

			} else
			{
				holder = new ViewHolderGroups();
				convertView = mInflater.inflate(
						R.layout.listitem_myfragment_myphoto, null);
				holder.photoGridView = (GridView) convertView
						.findViewById(R.id.gridviewphoto);
				holder.itemType = 1;
				convertView.setTag(R.id.tag_hold_type5, holder);

			}
		} else
		{
			if (position == 0)
			{
				holder = (ViewHolderGroups) convertView
						.getTag(R.id.tag_hold_type0);
				Log.d("listview", "复用1");
				if (holder == null)
				{
					Log.d("listview", "未复用1");
					holder = new ViewHolderGroups();
					convertView = mInflater.inflate(
							R.layout.listitem_userhomepage_first, null);
					holder.userName = (TextView) convertView
							.findViewById(R.id.textview_username);

					holder.mRadioButton0 = (RadioButton) convertView
							.findViewById(R.id.radiobutton0);
					holder.mRadioButton1 = (RadioButton) convertView
							.findViewById(R.id.radiobutton1);
					holder.mRadioButton2 = (RadioButton) convertView
							.findViewById(R.id.radiobutton2);
					holder.mRadioButton3 = (RadioButton) convertView
							.findViewById(R.id.radiobutton3);
					holder.mRadioButton0.setOnClickListener(new MyOnClickListener(
							0));
					holder.mRadioButton1.setOnClickListener(new MyOnClickListener(
							1));
					holder.mRadioButton2.setOnClickListener(new MyOnClickListener(
							2));
					holder.mRadioButton3.setOnClickListener(new MyOnClickListener(
							3));
					holder.itemType = 0;
					convertView.setTag(R.id.tag_hold_type0, holder);
				}
				switch (type)
				{
				case TYPE.USERCONTENT:
					holder.mRadioButton0.setChecked(true);
					break;
				case TYPE.USERPHOTO:
					holder.mRadioButton1.setChecked(true);
					break;
				case TYPE.USERCARE:
					holder.mRadioButton2.setChecked(true);
					break;
				case TYPE.USERFOLLOWER:
					holder.mRadioButton3.setChecked(true);
					break;
				default:
					break;
				}
			} else
			{
				holder = (ViewHolderGroups) convertView
						.getTag(R.id.tag_hold_type5);
				Log.d("listview", "复用1");
				if (holder == null)
				{
					Log.d("listview", "未复用1");
					holder = new ViewHolderGroups();
					convertView = mInflater.inflate(
							R.layout.listitem_myfragment_myphoto, null);
					holder.photoGridView = (GridView) convertView
							.findViewById(R.id.gridviewphoto);
					holder.itemType = 1;
					convertView.setTag(R.id.tag_hold_type5, holder);
				}
			}

		}

		if (position != 0)
		{
			ListAdapter mAdapter = new GridViewAdapter(mActivity, null, type,
					0, 0);
			holder.photoGridView.setAdapter(mAdapter);
		}
		return convertView;
	}

	/**
	 * Home-page follow tabs: position 0 is the profile header and every other position is a
	 * follow-list row under tag_hold_type6; a reused follow row has its name set to black and its
	 * description to gray.
	 */
	public View getView6(int position, View convertView, ViewGroup parent)
	{
		ViewHolderGroups holder;
		if (position == 0)
		{

			if (convertView == null)
			{
				holder = new ViewHolderGroups();
				convertView = mInflater.inflate(
						R.layout.listitem_userhomepage_first, null);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.personIcon);
				holder.userName = (TextView) convertView
						.findViewById(R.id.textview_username);
				holder.mRadioButton0 = (RadioButton) convertView
						.findViewById(R.id.radiobutton0);
				holder.mRadioButton1 = (RadioButton) convertView
						.findViewById(R.id.radiobutton1);
				holder.mRadioButton2 = (RadioButton) convertView
						.findViewById(R.id.radiobutton2);
				holder.mRadioButton3 = (RadioButton) convertView
						.findViewById(R.id.radiobutton3);
				holder.mRadioButton0.setOnClickListener(new MyOnClickListener(0));
				holder.mRadioButton1.setOnClickListener(new MyOnClickListener(1));
				holder.mRadioButton2.setOnClickListener(new MyOnClickListener(2));
				holder.mRadioButton3.setOnClickListener(new MyOnClickListener(3));
				switch (type)
				{
				case TYPE.USERCONTENT:
					holder.mRadioButton0.setChecked(true);
					break;
				case TYPE.USERPHOTO:
					holder.mRadioButton1.setChecked(true);
					break;
				case TYPE.USERCARE:
					holder.mRadioButton2.setChecked(true);
					break;
				case TYPE.USERFOLLOWER:
					holder.mRadioButton3.setChecked(true);
					break;
				default:
					break;
				}
				holder.itemType = 0;
				convertView.setTag(R.id.tag_hold_type0, holder);
			} else
			{
				holder = (ViewHolderGroups) convertView
						.getTag(R.id.tag_hold_type0);
				if (holder == null)
				{
					holder = new ViewHolderGroups();
					convertView = mInflater.inflate(
							R.layout.listitem_userhomepage_first, null);
					holder.userName = (TextView) convertView
							.findViewById(R.id.textview_username);
					holder.mRadioButton0 = (RadioButton) convertView
							.findViewById(R.id.radiobutton0);
					holder.mRadioButton1 = (RadioButton) convertView
							.findViewById(R.id.radiobutton1);
					holder.mRadioButton2 = (RadioButton) convertView
							.findViewById(R.id.radiobutton2);
					holder.mRadioButton3 = (RadioButton) convertView
							.findViewById(R.id.radiobutton3);
					holder.mRadioButton0.setOnClickListener(new MyOnClickListener(
							0));
					holder.mRadioButton1.setOnClickListener(new MyOnClickListener(
							1));
					holder.mRadioButton2.setOnClickListener(new MyOnClickListener(
							2));
					holder.mRadioButton3.setOnClickListener(new MyOnClickListener(
							3));
					holder.itemType = 0;
					convertView.setTag(R.id.tag_hold_type0, holder);
				}
				switch (type)
				{
				case TYPE.USERCONTENT:
					holder.mRadioButton0.setChecked(true);
					break;
				case TYPE.USERPHOTO:
					holder.mRadioButton1.setChecked(true);
					break;
				case TYPE.USERCARE:
					holder.mRadioButton2.setChecked(true);
					break;
				case TYPE.USERFOLLOWER:
					holder.mRadioButton3.setChecked(true);
					break;
				default:
					break;
				}
			}

		} else
		{
			if (convertView == null)
			{
				CareFollowerViewHolder mViewHoldercamera1 = new CareFollowerViewHolder();
				convertView = mInflater.inflate(
						R.layout.listitem_myfragment_mycarefllower, null);
				mViewHoldercamera1.description = (TextView) convertView
						.findViewById(R.id.textview_description);
				mViewHoldercamera1.userName = (TextView) convertView
						.findViewById(R.id.textview_username);
				convertView.setTag(R.id.tag_hold_type6, mViewHoldercamera1);
			} else
			{
				CareFollowerViewHolder mViewHoldercamera1 = (CareFollowerViewHolder) convertView
						.getTag(R.id.tag_hold_type6);
				if (mViewHoldercamera1 == null)
				{
					mViewHoldercamera1 = new CareFollowerViewHolder();
					convertView = mInflater.inflate(
							R.layout.listitem_myfragment_mycarefllower, null);
					mViewHoldercamera1.description = (TextView) convertView
							.findViewById(R.id.textview_description);
					mViewHoldercamera1.userName = (TextView) convertView
							.findViewById(R.id.textview_username);
					convertView.setTag(R.id.tag_hold_type6, mViewHoldercamera1);
				}
				mViewHoldercamera1.userName.setTextColor(mActivity
						.getResources().getColor(R.color.black));
				mViewHoldercamera1.description.setTextColor(mActivity
						.getResources().getColor(R.color.gray));
			}
		}

		return convertView;
	}

	/**
	 * Dispatches on the current type; USERCARE and USERFOLLOWER share getView6, and any type
	 * without a case returns null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		switch (type)
		{
		case TYPE.MYFIRSTPAGE:
			convertView = getView0(position, convertView, parent);
			break;
		case TYPE.MYACTION:
			convertView = getView1(position, convertView, parent);
			break;
		case TYPE.MYPHOTO:
			convertView = getView2(position, convertView, parent);
			break;
		case TYPE.MYCAREFOLLOWER:
			convertView = getView3(position, convertView, parent);
			break;
		case TYPE.USERCONTENT:
			convertView = getView4(position, convertView, parent);
			break;
		case TYPE.USERPHOTO:
			convertView = getView5(position, convertView, parent);
			break;
		case TYPE.USERCARE:
		case TYPE.USERFOLLOWER:
			convertView = getView6(position, convertView, parent);
			break;
		default:
			convertView = null;
			break;
		}
		return convertView;
	}

}
