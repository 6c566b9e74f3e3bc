/*
 * Renders several list screens from one adapter, choosing each row's layout and data source from
 * the integer `type`. `getView` dispatches on `type` to one of the `getViewN` methods. The
 * user-home types (4 to 7) reserve row 0 for a profile header with four tab radio buttons, and
 * read data at `position-1`. A tab button's `MyOnClickListener` changes `type`, has `initViewData`
 * empty the host `UserHomePage`'s lists, and asks `CommandCenter` for a first page of 25. `pullUp`
 * asks for the next page, keyed on the last loaded id. Photo rows are drawn by the inner
 * `GridViewAdapter`, which sizes square cells from the screen width and loads local thumbnails on
 * an `AsyncTask` or remote ones through the shared `imageLoader`.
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
import android.view.View.OnClickListener;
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.image.down.ImageLoader;
import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.FirstPageCommentActivity;
import com.quaronix.gbb.activity.ImageGalleryActivity;
import com.quaronix.gbb.activity.MsgSendActivty;
import com.quaronix.gbb.activity.MyApplication;
import com.quaronix.gbb.activity.MyCareFollowerActivity;
import com.quaronix.gbb.activity.PhotoActivity;
import com.quaronix.gbb.activity.UserHomePage;
import com.quaronix.gbb.bean.DatePhotoInfo;
import com.quaronix.gbb.bean.FirstPageMsgInfo;
import com.quaronix.gbb.bean.FirstPageMsgInfoDetail;
import com.quaronix.gbb.bean.ImageInfo;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.constant.Constants;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.utils.CommonUtils;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.utils.ImageOperation;
import com.quaronix.gbb.utils.PhoneUtil;
import com.quaronix.gbb.utils.SDFiletools;
import com.quaronix.gbb.utils.SmileyParser;
import com.quaronix.gbb.vo.MyVo.PersionInfo;
import com.quaronix.gbb.vo.MyVo.PhotoInfo;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * List adapter whose row count, row layouts and click behaviour all depend on the mutable `type`
 * field. That field can change while the adapter is attached, so callers must call
 * `notifyDataSetChanged` after a tab switch.
 */
public class ListAdapterUserHome extends BaseAdapter {
	/**
	 * Values that select a branch in `getView`, `getCount` and the photo cell width switch.
	 * `getCount` and `getView6` also test some of these numbers as bare literals (4, 5, 6, 7), so
	 * the values must not be renumbered.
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
	 * Static, so one map is shared by every adapter instance in the process. `clearMerrory`
	 * recycles the bitmaps it still holds and empties it.
	 */
	public static Map<String, SoftReference<Bitmap>> imageCacheBitmap=new HashMap<String, SoftReference<Bitmap>>();
	private LayoutInflater mInflater;
	private List<FirstPageMsgInfo> firstPageMsgInfoList;
	private Activity mActivity;
	/**
	 * Each constructor overwrites this default. `MyOnClickListener` reassigns it when a tab is
	 * picked, which changes what `getCount` reports and which `getViewN` builds rows.
	 */
	private int type=TYPE.MYFIRSTPAGE;
	/**
	 * Read by index in `getCount`, `getView2`, `getView5` and `pullUp`. Only the seven-argument
	 * constructor sets it, so the photo types need that constructor or these reads fail on null.
	 */
	public ArrayList<DatePhotoInfo> contentListUserPhoto;
	/**
	 * Row source for `getView3` and, when `type` is 6, for `getView6`. Row `n` of the user-home
	 * list reads index `n-1` because row 0 is the header.
	 */
	public ArrayList<PersionInfo> contentListUserCare;
	public ArrayList<PersionInfo> contentListUserFollower;
	/**
	 * Each new `MyOnClickListener` writes itself here, so this holds whichever tab listener was
	 * constructed last.
	 */
	private MyOnClickListener myOnClickListener=null;
	/**
	 * Profile drawn in the header row and whose `userId` is sent with every paging request. The
	 * first constructor leaves it null, so header and paging types need one of the other
	 * constructors.
	 */
	private UserInfo mUserInfo;
	public ImageLoader imageLoader;
	/**
	 * Constructor for message-only screens such as type 0. It sets no user info and no photo, care
	 * or follower lists.
	 */
	public ListAdapterUserHome(Activity activity, int type,List<FirstPageMsgInfo> firstPageMsgInfoList) {
		this.mActivity = activity;
		this.type=type;
		this.firstPageMsgInfoList=firstPageMsgInfoList;
		mInflater = LayoutInflater.from(mActivity);
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}
	
	/**
	 * Same as the message-only constructor, but also stores the profile used by header rows and by
	 * `pullUp`.
	 */
	public ListAdapterUserHome(Activity activity, int type,List<FirstPageMsgInfo> firstPageMsgInfoList,UserInfo mInfo) {
		this.mActivity = activity;
		this.type=type;
		this.firstPageMsgInfoList=firstPageMsgInfoList;
		mInflater = LayoutInflater.from(mActivity);
		imageLoader=new ImageLoader(activity.getApplicationContext());
		this.mUserInfo=mInfo;
	}
	/**
	 * Full constructor used by the user-home tabs, which need every list because a tab switch can
	 * move `type` to any of them.
	 */
	public ListAdapterUserHome(Activity activity,int type, List<FirstPageMsgInfo> firstPageMsgInfoList,ArrayList<DatePhotoInfo> contentListUserPhoto,ArrayList<PersionInfo> contentListUserCare
			,ArrayList<PersionInfo> contentListUserFollower,UserInfo mInfo) {
		this.mActivity = activity;
		this.type=type;
		this.firstPageMsgInfoList=firstPageMsgInfoList;
		this.contentListUserPhoto=contentListUserPhoto;
		this.contentListUserCare=contentListUserCare;
		this.contentListUserFollower=contentListUserFollower;
		mInflater = LayoutInflater.from(mActivity);
		imageLoader=new ImageLoader(activity.getApplicationContext());
		this.mUserInfo=mInfo;
	}
	
	@Override
	public int getCount() {
		// Types 1 and 4 to 7 add one row for the header at position 0; types 2 and 3 map rows
		// straight onto the list. For example, 10 followers under type 7 give 11 rows. Types 0 and
		// 8 fall through to 0 rows.
		return type==4?firstPageMsgInfoList.size()+1:type==5?contentListUserPhoto.size()+1:type==6?contentListUserCare.size()+1:type==7?contentListUserFollower.size()+1:
				type==1?firstPageMsgInfoList.size()+1:type==TYPE.MYPHOTO?contentListUserPhoto.size():type==TYPE.MYCAREFOLLOWER?contentListUserCare.size():0;
	}
	@Override
	public Object getItem(int position) {
		// Always null, and `getItemId` always 0, so a click handler cannot look rows up through
		// the adapter; the position is the only key.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Holder for message rows. `getView0` and `getView1` fill different subsets of these fields,
	 * so a field whose view a layout lacks stays null.
	 */
	private class ViewHolderGroups0{
		ImageView mImageView;
		ImageView mImageViewSex;
		ImageView mImageViewNotice;
		TextView userName;
		TextView destription;
		TextView distance_text;
		TextView schoolDepartment;
		TextView praisecount_text;
		TextView commentcount_text;
		TextView sharecount_text;
		TextView failToUpload;
		TextView dateday_text;
		TextView datemonth_text;
		TextView textview_time;
		Button laberlBtn;
		GridView photoGridView;
		CheckBox radioBtnPraise;
		Button commentBtn;
		Button shareBtn;
		
	}
    /**
     * Builds a message row for index `position` of `firstPageMsgInfoList`. `getView4` also calls
     * it with `position-1`. The holder is stored under the key `tag_hold_type1` instead of the
     * plain tag, so a recycled header or person row yields a null holder and gets re-inflated
     * instead of being cast wrongly.
     */
    public View getView0(int position, View convertView, ViewGroup parent) {
    	// Captured for the click listeners, which read the list again at click time and so act on
    	// whatever entry sits at this index then.
    	final int itemPosition=position;
		ViewHolderGroups0 holder=null;
		if (convertView == null) {
			holder=new ViewHolderGroups0();
			convertView = mInflater.inflate(R.layout.listitem_firstpage_msg, null);
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.personIcon);
			holder.userName=(TextView) convertView.findViewById(R.id.textview_username);
			holder.destription=(TextView) convertView.findViewById(R.id.textview_descripton);
			holder.schoolDepartment=(TextView) convertView.findViewById(R.id.msgContent);
			holder.photoGridView  = (GridView)convertView.findViewById(R.id.gridviewphoto);
			holder.radioBtnPraise=(CheckBox) convertView.findViewById(R.id.radiobutton_praise);
			holder.commentBtn=(Button)convertView.findViewById(R.id.button_comment);
			holder.shareBtn=(Button) convertView.findViewById(R.id.button_share);
			holder.praisecount_text=(TextView)convertView.findViewById(R.id.textview_praisecount);
			holder.commentcount_text=(TextView)convertView.findViewById(R.id.textview_commentcount);
			holder.sharecount_text=(TextView)convertView.findViewById(R.id.textview_sharecount);
			holder.laberlBtn=(Button)convertView.findViewById(R.id.button_label);
			holder.mImageViewSex=(ImageView)convertView.findViewById(R.id.imageview_sex);
			holder.distance_text=(TextView)convertView.findViewById(R.id.textview_distance);
			holder.textview_time  = (TextView)convertView.findViewById(R.id.textview_time);
			convertView.setTag(R.id.tag_hold_type1, holder);
		} else {
			// The list may hand back a view built by another branch; its tag under this key is
			// then null and the branch below inflates a fresh message layout.
			holder= (ViewHolderGroups0) convertView.getTag(R.id.tag_hold_type1);
			Log.d("listview", "复用1");
			if(holder==null){
				Log.d("listview","未复用1");
				holder=new ViewHolderGroups0();
				convertView = mInflater.inflate(R.layout.listitem_firstpage_msg, null);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.personIcon);
				holder.userName=(TextView) convertView.findViewById(R.id.textview_username);
				holder.destription=(TextView) convertView.findViewById(R.id.textview_descripton);
				holder.schoolDepartment=(TextView) convertView.findViewById(R.id.msgContent);
				holder.photoGridView  = (GridView)convertView.findViewById(R.id.gridviewphoto);
				holder.radioBtnPraise=(CheckBox) convertView.findViewById(R.id.radiobutton_praise);
				holder.commentBtn=(Button)convertView.findViewById(R.id.button_comment);
				holder.shareBtn=(Button) convertView.findViewById(R.id.button_share);
				holder.praisecount_text=(TextView)convertView.findViewById(R.id.textview_praisecount);
				holder.commentcount_text=(TextView)convertView.findViewById(R.id.textview_commentcount);
				holder.sharecount_text=(TextView)convertView.findViewById(R.id.textview_sharecount);
				holder.laberlBtn=(Button)convertView.findViewById(R.id.button_label);
				holder.mImageViewSex=(ImageView)convertView.findViewById(R.id.imageview_sex);
				holder.distance_text=(TextView)convertView.findViewById(R.id.textview_distance);
				holder.textview_time  = (TextView)convertView.findViewById(R.id.textview_time);
				convertView.setTag(R.id.tag_hold_type1, holder);
			}
		}
		
		// Throws if `position` is outside the list. When the detail is null, only the photo grid
		// below is rebound.
		FirstPageMsgInfoDetail mMsgInfoDetail=firstPageMsgInfoList.get(position).getMsgInfoDirect();
		if(mMsgInfoDetail!=null){
			//填充数据
			holder.textview_time.setText(firstPageMsgInfoList.get(position).getMsgInfoDirect().getTime());
			String txtContent=firstPageMsgInfoList.get(position).getMsgInfoDirect().getContent();
			SmileyParser parser = SmileyParser.getInstance();  
			CharSequence mCharSequence=parser.addSmileySpans(txtContent);
			
			// The first label entry is parsed as an int: empty gives 0, and values above 8 are
			// reset to 0. The array index is `label-1`, clamped at 0, so 0 and 1 both show index
			// 0, 3 shows index 2, and 8 shows index 7. A non-numeric entry makes `Integer.valueOf`
			// throw `NumberFormatException`.
			if(mMsgInfoDetail.getLabel_type()!=null&&mMsgInfoDetail.getLabel_type().size()>0){
			   int labeltype =0;
			  if(mMsgInfoDetail.getLabel_type().get(0).equals("")){
				   labeltype=0;
			   }else{
				   labeltype=Integer.valueOf(mMsgInfoDetail.getLabel_type().get(0));
			   }
			  if(labeltype>8) labeltype=0;
			  int temType=labeltype-1>0?labeltype-1:0;
			  holder.laberlBtn.setText(MsgSendActivty.labelArray[temType]);
			  holder.laberlBtn.setBackgroundResource(MsgSendActivty.colorArray[temType]);
			    holder.laberlBtn.setVisibility(View.VISIBLE);
			}else{
				
				holder.laberlBtn.setVisibility(View.GONE);
			}
			// Distances of 1000 or more are shown whole in thousands, so 2500 becomes "2公里内".
			// Distances from 1 to 999 are rounded down to hundreds with 100 as the minimum: 250
			// becomes 200 and 50 becomes 100. Zero and negative distances clear the text.
			if(mMsgInfoDetail.getDistance()>=1000){
				long dis=mMsgInfoDetail.getDistance()/1000;
				 holder.distance_text.setText(dis+"公里内");
			}
			else  if(0<mMsgInfoDetail.getDistance()&&mMsgInfoDetail.getDistance()<1000){
				long dis=(mMsgInfoDetail.getDistance()/100)*100;
				if(dis==0) dis=100;
				holder.distance_text.setText(dis+"米内");
			}
			else if(mMsgInfoDetail.getDistance()<=0){
				
				 holder.distance_text.setText("");
			}
		
			holder.destription.setText(mCharSequence);
			// Sexuality 0 selects the women icon; every other value selects the men icon.
			if(mMsgInfoDetail.getSexuality()==0){
				holder.mImageViewSex.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.women));
			}else{
				holder.mImageViewSex.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.men));
			}
			
			holder.userName.setText(firstPageMsgInfoList.get(position).getMsgInfoDirect().getNick_name());
			holder.schoolDepartment.setText(firstPageMsgInfoList.get(position).getMsgInfoDirect().getSchoolDepartment());
			 // When the sender is the signed-in user from `UserInfo.getInstance(false)`, the
			 // portrait comes from that user's own record instead of the message. Otherwise the
			 // message's portrait URL is used, and the default drawable covers a null or empty
			 // URL.
			 if(UserInfo.getInstance(false).userId==mMsgInfoDetail.getSend_user_id()){
           		imageLoader.DisplayImage(UserInfo.getInstance(false).portrait_url, holder.mImageView);
           	 }else if(mMsgInfoDetail.getPortrait_url()!=null&&!mMsgInfoDetail.getPortrait_url().equals("")){
           		imageLoader.DisplayImage(mMsgInfoDetail.getPortrait_url(), holder.mImageView);
           	}else{
				holder.mImageView.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.testmyprotrait));
           	}
			 
			 // Praise type 0 shows unchecked; any other value shows checked.
			 if(mMsgInfoDetail.getPraise_type()==0){
				 holder.radioBtnPraise.setChecked(false);
			 }else{
				 holder.radioBtnPraise.setChecked(true);
			 }
			//点赞数量文字
			holder.praisecount_text.setText(""+mMsgInfoDetail.getPraise_sum());
			holder.commentcount_text.setText(""+mMsgInfoDetail.getComment_sum());
			holder.sharecount_text.setText(""+mMsgInfoDetail.getForward_sum());
			
			// Final copies so the anonymous listener can rewrite the count text of this row in
			// place without rebinding the list.
			final TextView praisecout_text=holder.praisecount_text;
			final TextView commentcount_text=holder.commentcount_text;
			
			// With no comments yet, the button opens the send screen with `msgId` and `fromclass`
			// extras. Otherwise it opens the comment list, passing the whole detail object under
			// an empty-string key that the receiving activity must read with the same key.
			holder.commentBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().getComment_sum()==0){
						Intent mIntent=new Intent(mActivity,MsgSendActivty.class);
						mIntent.putExtra("fromclass", "FirstPageFragment");
						mIntent.putExtra("msgId", firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().getMsg_id());
		        		mActivity.startActivity(mIntent);
		        		mActivity.overridePendingTransition(R.anim.push_down_in, R.anim.keep_exit);
					}
					else {
						Intent mIntent=new Intent(mActivity,FirstPageCommentActivity.class);
		        		mIntent.putExtra("", firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect());
		        		mActivity.startActivity(mIntent);
		        		mActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
				}
			});
			
			// By the time `onClick` runs, the `CheckBox` has already toggled, so `isChecked` is
			// the new state. The local model (praise type, count plus or minus one) and the
			// visible count change at once. A request then goes out with action 0 to praise or 1
			// to cancel.
			holder.radioBtnPraise.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					boolean checked=((CompoundButton)v).isChecked();
					//点赞弹动效果
					ScaleAnimation sa = new ScaleAnimation(
				        0.0f, 0.8f, 
				        0.0f, 0.8f,
				        Animation.RELATIVE_TO_SELF, 0.5f, 
				        Animation.RELATIVE_TO_SELF, 0.5f); 
				  
				        sa.setDuration(100);
				        v.startAnimation(sa);
					if(checked){
						firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().setPraise_type(1);
						int count=firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().getPraise_sum();
						count++;
						firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().setPraise_sum(count);
						praisecout_text.setText(""+count);
						v.setSelected(true);
						// The message id is a string parsed with `Long.valueOf`, so a non-numeric
						// id throws here after the local count has already changed.
						CommandCenter.getInstace(null).getFirstPageDatas().CmdFirstPagePraiseWeiBo(Long.valueOf(firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().getMsg_id()),0,"nopage",0);//点赞
					}
					else{
						firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().setPraise_type(0);
						int count=firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().getPraise_sum();
						count--;
						firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().setPraise_sum(count);
						praisecout_text.setText(""+count);
						
						CommandCenter.getInstace(null).getFirstPageDatas().CmdFirstPagePraiseWeiBo(Long.valueOf(firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().getMsg_id()),1,"nopage",0);//取消点赞				
						v.setSelected(false);
					}
				}
			});
			
		}
		holder.userName.getText().toString();
       //加载图片内容

		List<ImageInfo> photoUrlList=mMsgInfoDetail!=null?mMsgInfoDetail.getImageInfoList():null;
		// The outer `type` is passed as the grid's `uiType`, and the grid constructor also reads
		// the outer `type` to pick the cell width. For `getView4`'s rows that value is 4, not 0.
		ListAdapter mAdapter=new GridViewAdapter(mActivity,photoUrlList,type,0,0);	
		holder.photoGridView.setAdapter(mAdapter);
		
		return convertView;
	}
    
    
  //============================
  //====用户信息微博信息处理====//  
  //===========================
   
    public void initWeiBoView(int position,ViewHolderGroups0 holder){
    	// Binds one message into a row of the action list (`getView1`) at list index `position`.
    	// Unlike `getView0`, it shows the raw distance, opens the sender's home page on an avatar
    	// tap, splits the post date into day and month labels, and picks a notice icon by whether
    	// the message has photos.
    	FirstPageMsgInfoDetail mMsgInfoDetail=firstPageMsgInfoList.get(position).getMsgInfoDirect();
    	 final int itemPosition=position;
		if(mMsgInfoDetail!=null){
			//填充数据
			String txtContent=firstPageMsgInfoList.get(position).getMsgInfoDirect().getContent();
			SmileyParser parser = SmileyParser.getInstance();  
			CharSequence mCharSequence=parser.addSmileySpans(txtContent);
			
			if(mMsgInfoDetail.getLabel_type()!=null&&mMsgInfoDetail.getLabel_type().size()>0){
			   int labeltype =0;
			  if(mMsgInfoDetail.getLabel_type().get(0).equals("")){
				   labeltype=0;
			   }else{
				   labeltype=Integer.valueOf(mMsgInfoDetail.getLabel_type().get(0));
			   }
			  if(labeltype>8) labeltype=0;
			  int temType=(labeltype-1)>0?labeltype-1:0;
			  holder.laberlBtn.setText(MsgSendActivty.labelArray[temType]);
			  holder.laberlBtn.setBackgroundResource(MsgSendActivty.colorArray[temType]);
			  holder.laberlBtn.setVisibility(View.VISIBLE);
			}else{
				
				holder.laberlBtn.setVisibility(View.GONE);
			}
			// -1 means unknown and shows the unknown-distance text. Every other value, 0 included,
			// is printed unrounded with a metre suffix, so 2500 shows as 2500 metres.
			if(mMsgInfoDetail.getDistance()!=-1){
				 holder.distance_text.setText(mMsgInfoDetail.getDistance()+"米");
			}else{
				holder.distance_text.setText("未知距离");
			}
			holder.destription.setText(mCharSequence);
			if(mMsgInfoDetail.getSexuality()==0){
				holder.mImageViewSex.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.women));
			}else{
				holder.mImageViewSex.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.men));
			}
			
			holder.userName.setText(firstPageMsgInfoList.get(position).getMsgInfoDirect().getNick_name());
			holder.schoolDepartment.setText(firstPageMsgInfoList.get(position).getMsgInfoDirect().getSchoolDepartment());
			 if(UserInfo.getInstance(false).userId==mMsgInfoDetail.getSend_user_id()){
           		imageLoader.DisplayImage(UserInfo.getInstance(false).portrait_url, holder.mImageView);
           	 }else if(mMsgInfoDetail.getPortrait_url()!=null&&!mMsgInfoDetail.getPortrait_url().equals("")){
           		imageLoader.DisplayImage(mMsgInfoDetail.getPortrait_url(), holder.mImageView);
           	}else{
				holder.mImageView.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.testmyprotrait));
           	}
			 
			 if(mMsgInfoDetail.getPraise_type()==0){
				 holder.radioBtnPraise.setChecked(false);
			 }else{
				 holder.radioBtnPraise.setChecked(true);
			 }
			//点赞数量文字
			holder.praisecount_text.setText(""+mMsgInfoDetail.getPraise_sum());
			holder.commentcount_text.setText(""+mMsgInfoDetail.getComment_sum());
			holder.sharecount_text.setText(""+mMsgInfoDetail.getForward_sum());
			
			final TextView praisecout_text=holder.praisecount_text;
			final TextView commentcount_text=holder.commentcount_text;
			
			holder.commentBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().getComment_sum()==0){
						Intent mIntent=new Intent(mActivity,MsgSendActivty.class);
						mIntent.putExtra("fromclass", "FirstPageFragment");
						mIntent.putExtra("msgId", firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().getMsg_id());
		        		mActivity.startActivity(mIntent);
		        		mActivity.overridePendingTransition(R.anim.push_down_in, R.anim.keep_exit);
					}else{
						Intent mIntent=new Intent(mActivity,FirstPageCommentActivity.class);
		        		mIntent.putExtra("", firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect());
		        		mActivity.startActivity(mIntent);
		        		mActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
				}
			});
			
			holder.radioBtnPraise.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					boolean checked=((CompoundButton)v).isChecked();
					//点赞弹动效果
					ScaleAnimation sa = new ScaleAnimation(
				        0.0f, 0.8f, 
				        0.0f, 0.8f,
				        Animation.RELATIVE_TO_SELF, 0.5f, 
				        Animation.RELATIVE_TO_SELF, 0.5f); 
				  
				        sa.setDuration(100);//设置动画持续时间
				        v.startAnimation(sa);
					if(checked){
							firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().setPraise_type(1);
							int count=firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().getPraise_sum();
							count++;
							firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().setPraise_sum(count);
							praisecout_text.setText(""+count);
							v.setSelected(true);
							CommandCenter.getInstace(null).getFirstPageDatas().CmdFirstPagePraiseWeiBo(Long.valueOf(firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().getMsg_id()),0,"nopage",0);//点赞
						}else{
							
							firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().setPraise_type(0);
							int count=firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().getPraise_sum();
							count--;
							firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().setPraise_sum(count);
							praisecout_text.setText(""+count);
							CommandCenter.getInstace(null).getFirstPageDatas().CmdFirstPagePraiseWeiBo(Long.valueOf(firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().getMsg_id()),1,"nopage",0);//取消点赞
							v.setSelected(false);
						}
				}
			});
			
		}
		 // Read back from the `TextView` after binding, so it holds the nickname just set, or the
		 // recycled view's old text when the detail was null.
		 final String username=holder.userName.getText().toString();
		
		// Builds a `UserInfo` from the message's sender fields and opens `UserHomePage` with it
		// under an empty-string key.
		holder.mImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfo mInfo=new UserInfo();
				mInfo.landUsername=username;
				mInfo.userId=firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().getSend_user_id();
				mInfo.portrait_url=firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().getPortrait_url();
				mInfo.user_description=firstPageMsgInfoList.get(itemPosition).getMsgInfoDirect().getSchoolDepartment();
				Intent mIntent=new Intent(mActivity,UserHomePage.class);
        		mIntent.putExtra("", mInfo);
        		mActivity.startActivity(mIntent);
        		mActivity. overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		List<ImageInfo> photoUrlList=mMsgInfoDetail!=null?mMsgInfoDetail.getImageInfoList():null;
		//根据消息内容，显示图片
			if(photoUrlList!=null&&photoUrlList.size()!=0){
				holder.mImageViewNotice.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.mynoticeimage));
			}else{
				holder.mImageViewNotice.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.mynoticetext));
			}
			
			// Keeps the date part before the first space of the time string; a null or empty time
			// leaves `postTime` null and the date labels untouched.
			String postTime=null;
			if(mMsgInfoDetail!=null&&mMsgInfoDetail.getTime()!=null&&!mMsgInfoDetail.getTime().equals("")){
				postTime=mMsgInfoDetail.getTime().split(" ")[0];
			}
			
			
			if(postTime!=null){
				// The date is split on '-': index 2 gives the day text and index 1 the month.
				// Parsing the month as an int drops a leading zero, so "03" shows as 3 with the
				// month suffix. A date with fewer than three parts throws here.
				holder.dateday_text.setText(postTime.split("-")[2]);
				int a=Integer.valueOf(postTime.split("-")[1]);
				
				holder.datemonth_text.setText(a+"月");
			}
			ListAdapter mAdapter=new GridViewAdapter(mActivity,photoUrlList,type,0,0);
			holder.photoGridView.setAdapter(mAdapter);
    }
    
 
  //============================
  //====我的动态处理/
  //===========================
  public View getView1(int position, View convertView, ViewGroup parent) {
	  	ViewHolderGroups0 holder=null;
		if (convertView == null) {
			if(position==0){
				holder=new ViewHolderGroups0();
				convertView = mInflater.inflate(R.layout.listitem_myfragment_myaction_first, null);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.personIcon);
				holder.userName=(TextView) convertView.findViewById(R.id.textview_username);
				holder.destription=(TextView) convertView.findViewById(R.id.textview_destription);
				convertView.setTag(R.id.tag_hold_type0, holder);
				
			}else{
				holder=new ViewHolderGroups0();
				convertView = mInflater.inflate(R.layout.listitem_myfragment_myaction, null);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.personIcon);
				holder.userName=(TextView) convertView.findViewById(R.id.textview_username);
				holder.destription=(TextView) convertView.findViewById(R.id.textview_descripton);
				holder.schoolDepartment=(TextView) convertView.findViewById(R.id.msgContent);
				holder.photoGridView  = (GridView)convertView.findViewById(R.id.gridviewphoto);
				holder.radioBtnPraise=(CheckBox) convertView.findViewById(R.id.radiobutton_praise);
				holder.commentBtn=(Button)convertView.findViewById(R.id.button_comment);
				holder.shareBtn=(Button) convertView.findViewById(R.id.button_share);
				holder.praisecount_text=(TextView)convertView.findViewById(R.id.textview_praisecount);
				holder.commentcount_text=(TextView)convertView.findViewById(R.id.textview_commentcount);
				holder.sharecount_text=(TextView)convertView.findViewById(R.id.textview_sharecount);
				holder.laberlBtn=(Button)convertView.findViewById(R.id.button_label);
				holder.mImageViewSex=(ImageView)convertView.findViewById(R.id.imageview_sex);
				holder.distance_text=(TextView)convertView.findViewById(R.id.textview_distance);
				
				holder.photoGridView  = (GridView)convertView.findViewById(R.id.gridviewphoto);
				holder.dateday_text=(TextView)convertView.findViewById(R.id.textview_day);
				holder.datemonth_text=(TextView)convertView.findViewById(R.id.textview_month);
				holder.mImageViewNotice=(ImageView)convertView.findViewById(R.id.imageview_notice);
				convertView.setTag(R.id.tag_hold_type1, holder);
			}
			
		} else {
			if(position==0){
				holder= (ViewHolderGroups0) convertView.getTag(R.id.tag_hold_type0);
				Log.d("listview", "复用1");
				if(holder==null){
					Log.d("listview","未复用1");
					holder=new ViewHolderGroups0();
					convertView = mInflater.inflate(R.layout.listitem_myfragment_myaction_first, null);
					holder.mImageView = (ImageView) convertView
							.findViewById(R.id.personIcon);
					holder.userName=(TextView) convertView.findViewById(R.id.textview_username);
					holder.destription=(TextView) convertView.findViewById(R.id.textview_destription);
					convertView.setTag(R.id.tag_hold_type0, holder);
				}
			}else{
				holder= (ViewHolderGroups0) convertView.getTag(R.id.tag_hold_type1);
				Log.d("listview", "复用1");
				if(holder==null){
					Log.d("listview","未复用1");
					holder=new ViewHolderGroups0();
					convertView = mInflater.inflate(R.layout.listitem_myfragment_myaction, null);
					holder.mImageView = (ImageView) convertView
							.findViewById(R.id.personIcon);
					holder.userName=(TextView) convertView.findViewById(R.id.textview_username);
					holder.destription=(TextView) convertView.findViewById(R.id.textview_descripton);
					holder.schoolDepartment=(TextView) convertView.findViewById(R.id.msgContent);
					holder.photoGridView  = (GridView)convertView.findViewById(R.id.gridviewphoto);
					holder.radioBtnPraise=(CheckBox) convertView.findViewById(R.id.radiobutton_praise);
					holder.commentBtn=(Button)convertView.findViewById(R.id.button_comment);
					holder.shareBtn=(Button) convertView.findViewById(R.id.button_share);
					holder.praisecount_text=(TextView)convertView.findViewById(R.id.textview_praisecount);
					holder.commentcount_text=(TextView)convertView.findViewById(R.id.textview_commentcount);
					holder.sharecount_text=(TextView)convertView.findViewById(R.id.textview_sharecount);
					holder.laberlBtn=(Button)convertView.findViewById(R.id.button_label);
					holder.mImageViewSex=(ImageView)convertView.findViewById(R.id.imageview_sex);
					holder.distance_text=(TextView)convertView.findViewById(R.id.textview_distance);
					
					holder.photoGridView  = (GridView)convertView.findViewById(R.id.gridviewphoto);
					holder.dateday_text=(TextView)convertView.findViewById(R.id.textview_day);
					holder.datemonth_text=(TextView)convertView.findViewById(R.id.textview_month);
					holder.mImageViewNotice=(ImageView)convertView.findViewById(R.id.imageview_notice);
					convertView.setTag(R.id.tag_hold_type1, holder);
				}
			}
			
		}
		
		
			
		      
			// `mUserInfo` must be non-null here; the message-only constructor leaves it null.
			if(position==0){
				imageLoader.DisplayImage(mUserInfo.portrait_url, holder.mImageView);
				// School and department are joined with no separator.
				holder.destription.setText(mUserInfo.school+mUserInfo.schoolDepart);
				holder.userName.setText(mUserInfo.nickName);
				 // Tapping the header portrait opens the full-size image through `getImageLarge`.
				 holder.mImageView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							getImageLarge(mUserInfo.portrait_url);
						}
				 });
				
			}else{
				initWeiBoView(position-1,holder);
			}
			
		
		return convertView;
	}
  
  
  //============================
  //====上拉加载更多
  //===========================
  public void pullUp(){
		   if(type==TYPE.USERPHOTO){
				int size=contentListUserPhoto.size();
				if(contentListUserPhoto.size()>0){
				 List<PhotoInfo> mListPhoto = contentListUserPhoto.get(size-1).photoList;
				 // Assumes the last date group holds at least one photo; an empty group makes
				 // `get(-1)` throw.
				 long imageId=mListPhoto.get(mListPhoto.size()-1).getImageId();
				 CommandCenter.getInstace(mActivity).getFirstPageDatas().CmdUserHomePageGetPhotoInfo(mUserInfo.userId,imageId,0,25, mActivity.getClass().getName(), 0);
				 
			}
			}else if(type==TYPE.USERCONTENT){
				 int size=firstPageMsgInfoList.size();
				if(size==0){
					((UserHomePage) mActivity).onLoad();
					return;
				}
					// Message ids are strings here, converted with `Long.valueOf` and sent back as
					// a string cursor.
					long minMsgId=Long.valueOf(firstPageMsgInfoList.get(size-1).getMsgInfoDirect().getMsg_id());
					CommandCenter.getInstace(mActivity).getFirstPageDatas().CmdUserHomePageGetWeiBoInfo(mUserInfo.userId,minMsgId+"", 25, mActivity.getClass().getName(), 0);
			}else if(type==TYPE.USERCARE){
				int size=contentListUserCare.size();
				if(size==0){
					((UserHomePage) mActivity).onLoad();
					return;
				}
				long minUserId=Long.valueOf(contentListUserCare.get(size-1).getUserId());
				CommandCenter.getInstace(mActivity).getFirstPageDatas().CmdUseHomePageGetPersionInfo(mUserInfo.userId,minUserId+"", 25, 1, mActivity.getClass().getName(), 0);
			}else if(type==TYPE.USERFOLLOWER){
				int size=contentListUserFollower.size();
				if(size==0){
					((UserHomePage) mActivity).onLoad();
					return;
				}
				long minUserId=Long.valueOf(contentListUserFollower.get(size-1).getUserId());
				CommandCenter.getInstace(mActivity).getFirstPageDatas().CmdUseHomePageGetPersionInfo(mUserInfo.userId,minUserId+"", 25, 2, mActivity.getClass().getName(), 0);
			}
		}
  //============================
  //====用户首页信息tabBtn处理=====//
  //===========================
  public void initViewData(){
	  UserHomePage mHomePage=(UserHomePage) mActivity;
	  mHomePage.contentList.clear();
	  mHomePage.contentListUserCare.clear();
	  mHomePage.contentListUserFollower.clear();
	  mHomePage.contentListUserPhotoDate.clear();
	  mHomePage.contentListUserPhoto.clear();
	  mHomePage.contentListView.mFooterView.setVisibility(View.INVISIBLE);
	  mHomePage.contentListAdapter.notifyDataSetChanged();
  }
  /**
   * Holder for the user-home header (`itemType` 0, with the tab buttons) and for photo date rows
   * (`itemType` 1, with the grid and date labels).
   */
  private class ViewHolderGroups{
	  int itemType;
		ImageView mImageView;
		TextView userName;
		TextView mTextViewTime;
		TextView mTextViewTimeday;
		TextView destription;
		GridView photoGridView;
		RadioButton mRadioButton0;
		RadioButton mRadioButton1;
		RadioButton mRadioButton2;
		RadioButton mRadioButton3;
		TextView failToUpload;
	}
   
  //============================
  //====用户首页微博列表
  //===========================
  public View getView4(int position, View convertView, ViewGroup parent) {
	    ViewHolderGroups holder=null;
		if (convertView == null) {
			if(position==0){
				holder=new ViewHolderGroups();
				convertView = mInflater.inflate(R.layout.listitem_userhomepage_first, null);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.personIcon);
				holder.userName=(TextView) convertView.findViewById(R.id.textview_username);
				holder.destription=(TextView) convertView.findViewById(R.id.textview_destription);
				
				holder.mRadioButton0  = (RadioButton) convertView .findViewById(R.id.radiobutton0);
				holder.mRadioButton1  = (RadioButton) convertView .findViewById(R.id.radiobutton1);
				holder.mRadioButton2  = (RadioButton) convertView .findViewById(R.id.radiobutton2);
				holder.mRadioButton3  = (RadioButton) convertView .findViewById(R.id.radiobutton3);
				// Each button gets a listener with its tab index (0 content, 1 photos, 2 care, 3
				// followers). Constructing them also overwrites the outer `myOnClickListener`.
				holder.mRadioButton0.setOnClickListener(new MyOnClickListener(0));
				holder.mRadioButton1.setOnClickListener(new MyOnClickListener(1));
				holder.mRadioButton2.setOnClickListener(new MyOnClickListener(2));
				holder.mRadioButton3.setOnClickListener(new MyOnClickListener(3));
				holder.itemType=0;
				convertView.setTag(R.id.tag_hold_type0, holder);
				// Checks the button matching the current `type`, so the header shows the active
				// tab. The reuse branch repeats this, because a reused header may have been built
				// under another tab.
				switch (type) {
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
			}else{
				convertView =getView0(position-1, convertView, parent);
			}
			
		} else {
			if(position==0){
				holder= (ViewHolderGroups) convertView.getTag(R.id.tag_hold_type0);
				Log.d("listview", "复用1");
				if(holder==null){
					Log.d("listview","未复用1");
					holder=new ViewHolderGroups();
					convertView = mInflater.inflate(R.layout.listitem_userhomepage_first, null);
					holder.userName=(TextView) convertView.findViewById(R.id.textview_username);
					holder.mImageView = (ImageView) convertView.findViewById(R.id.personIcon);
					holder.destription=(TextView) convertView.findViewById(R.id.textview_destription);
					holder.mRadioButton0  = (RadioButton) convertView .findViewById(R.id.radiobutton0);
					holder.mRadioButton1  = (RadioButton) convertView .findViewById(R.id.radiobutton1);
					holder.mRadioButton2  = (RadioButton) convertView .findViewById(R.id.radiobutton2);
					holder.mRadioButton3  = (RadioButton) convertView .findViewById(R.id.radiobutton3);
					holder.mRadioButton0.setOnClickListener(new MyOnClickListener(0));
					holder.mRadioButton1.setOnClickListener(new MyOnClickListener(1));
					holder.mRadioButton2.setOnClickListener(new MyOnClickListener(2));
					holder.mRadioButton3.setOnClickListener(new MyOnClickListener(3));
					holder.itemType=0;
					convertView.setTag(R.id.tag_hold_type0, holder);
				}
				switch (type) {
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
			}else{
				convertView =getView0(position-1, convertView, parent);
			}
		}
		// Header binding sits in a try, so a null `mUserInfo` or a missing view is logged through
		// `Debug.output` and the row is returned partly filled.
		if(position==0){
				try {
					imageLoader.DisplayImage(mUserInfo.portrait_url, holder.mImageView);
					holder.userName.setText(mUserInfo.nickName);
					holder.destription.setText(mUserInfo.schoolDepart);
					holder.mImageView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							getImageLarge(mUserInfo.portrait_url);
						}
					});
				} catch (Exception e) {
					Debug.output("deverror", e.toString());
				}
			
			}
			
		
		return convertView;
	}
 
  
 //============================
 //====用户相册处理==----------//
 //===========================
  public View getView5(int position, View convertView, ViewGroup parent) {
	    ViewHolderGroups holder=null;
		if (convertView == null) {
			if(position==0){
				holder=new ViewHolderGroups();
				convertView = mInflater.inflate(R.layout.listitem_userhomepage_first, null);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.personIcon);
				holder.destription=(TextView) convertView.findViewById(R.id.textview_destription);
				holder.userName=(TextView) convertView.findViewById(R.id.textview_username);
				holder.mRadioButton0  = (RadioButton) convertView .findViewById(R.id.radiobutton0);
				holder.mRadioButton1  = (RadioButton) convertView .findViewById(R.id.radiobutton1);
				holder.mRadioButton2  = (RadioButton) convertView .findViewById(R.id.radiobutton2);
				holder.mRadioButton3  = (RadioButton) convertView .findViewById(R.id.radiobutton3);
				holder.mRadioButton0.setOnClickListener(new MyOnClickListener(0));
				holder.mRadioButton1.setOnClickListener(new MyOnClickListener(1));
				holder.mRadioButton2.setOnClickListener(new MyOnClickListener(2));
				holder.mRadioButton3.setOnClickListener(new MyOnClickListener(3));
				switch (type) {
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
				holder.itemType=0;
				convertView.setTag(R.id.tag_hold_type0, holder);
			}else{
				holder=new ViewHolderGroups();
				convertView = mInflater.inflate(R.layout.listitem_myfragment_myphoto, null);
				holder.photoGridView  = (GridView)convertView.findViewById(R.id.gridviewphoto);
				holder.mTextViewTime  = (TextView)convertView.findViewById(R.id.myaction_textview_day);
				holder.mTextViewTimeday = (TextView)convertView.findViewById(R.id.myaction_textview_month);
				holder.itemType=1;
				convertView.setTag(R.id.tag_hold_type5,holder);
			}
			
		} else {
			if(position==0){
				holder= (ViewHolderGroups) convertView.getTag(R.id.tag_hold_type0);
				Log.d("listview", "复用1");
				if(holder==null){
					Log.d("listview","未复用1");
					holder=new ViewHolderGroups();
					convertView = mInflater.inflate(R.layout.listitem_userhomepage_first, null);
					holder.userName=(TextView) convertView.findViewById(R.id.textview_username);
					holder.mImageView = (ImageView) convertView.findViewById(R.id.personIcon);
					holder.destription=(TextView) convertView.findViewById(R.id.textview_destription);
					holder.mRadioButton0  = (RadioButton) convertView .findViewById(R.id.radiobutton0);
					holder.mRadioButton1  = (RadioButton) convertView .findViewById(R.id.radiobutton1);
					holder.mRadioButton2  = (RadioButton) convertView .findViewById(R.id.radiobutton2);
					holder.mRadioButton3  = (RadioButton) convertView .findViewById(R.id.radiobutton3);
					holder.mRadioButton0.setOnClickListener(new MyOnClickListener(0));
					holder.mRadioButton1.setOnClickListener(new MyOnClickListener(1));
					holder.mRadioButton2.setOnClickListener(new MyOnClickListener(2));
					holder.mRadioButton3.setOnClickListener(new MyOnClickListener(3));
					holder.itemType=0;
					convertView.setTag(R.id.tag_hold_type0, holder);
				}
				switch (type) {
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
			}else{
				holder= (ViewHolderGroups) convertView.getTag(R.id.tag_hold_type5);
				Log.d("listview", "复用1");
				if(holder==null){
					Log.d("listview","未复用1");
					holder=new ViewHolderGroups();
					convertView = mInflater.inflate(R.layout.listitem_myfragment_myphoto, null);
					holder.photoGridView  = (GridView)convertView.findViewById(R.id.gridviewphoto);
					holder.mTextViewTime  = (TextView)convertView.findViewById(R.id.myaction_textview_day);
					holder.mTextViewTimeday = (TextView)convertView.findViewById(R.id.myaction_textview_month);
					holder.itemType=1;
					convertView.setTag(R.id.tag_hold_type5, holder);
				}
			}
		}
		if(position==0){
			try {
				imageLoader.DisplayImage(mUserInfo.portrait_url, holder.mImageView);
				holder.userName.setText(mUserInfo.nickName);
				holder.destription.setText(mUserInfo.schoolDepart);
				holder.mImageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getImageLarge(mUserInfo.portrait_url);
					}
				});
			} catch (Exception e) {
				Debug.output("deverror", e.toString());
			}
			
		}
		if(position!=0){	
					try {
						// Dates are split on '-': part 2 goes to the day label, and parts 0 and 1
						// are joined with a dot, so Y-M-D shows "D" and "Y.M".
						holder.mTextViewTime.setText(contentListUserPhoto.get(position-1).getDate().split("-")[2]);
						holder.mTextViewTimeday.setText(contentListUserPhoto.get(position-1).getDate().split("-")[0]+"."+contentListUserPhoto.get(position-1).getDate().split("-")[1]);
					     //加载数据
						ArrayList<ImageInfo> imageInfoList=new ArrayList<ImageInfo>();
						  List<PhotoInfo> mPhotoInfoList = contentListUserPhoto.get(position-1).photoList;
						 for(int i=0;i<mPhotoInfoList.size();i++){
							 ImageInfo m=new ImageInfo();
							 m.setImage_url(mPhotoInfoList.get(i).getImageUrl());
							 m.setImage_id(mPhotoInfoList.get(i).getImageId()+"");
							 m.setThumbnail_url(mPhotoInfoList.get(i).getThumbnailUrl());
							 m.setThumbnail_id(mPhotoInfoList.get(i).getThumbnailId()+"");
							 imageInfoList.add(m);
						 }
						 ListAdapter mAdapter=new GridViewAdapter(mActivity,imageInfoList,type,0,0);	
					    	holder.photoGridView.setAdapter(mAdapter);
						// Returns early on success; the catch below covers a bad index, a date
						// with too few parts or a null photo list by logging and returning the row
						// as it stands.
						return convertView;
					} catch (Exception e) {
						Debug.output("deverror", e.toString());
					}
					
		}
			
		
		return convertView;
	}
  
  
  /**
   * Holder for the person rows in the care and follower lists.
   */
  private class CareFollowerViewHolder{
		ImageView mImageView;
		TextView userName;
		TextView description;
	}
  
  //============================
  //====用户关注，粉丝处理--------//
  //===========================
  public View getView6(int position, View convertView, ViewGroup parent) {
	    ViewHolderGroups holder=null;
	    if(position==0){
			if (convertView == null) {
				holder=new ViewHolderGroups();
				convertView = mInflater.inflate(R.layout.listitem_userhomepage_first, null);
				holder.mImageView = (ImageView) convertView
						.findViewById(R.id.personIcon);
				holder.userName=(TextView) convertView.findViewById(R.id.textview_username);
				holder.destription=(TextView) convertView.findViewById(R.id.textview_destription);
				holder.mRadioButton0  = (RadioButton) convertView .findViewById(R.id.radiobutton0);
				holder.mRadioButton1  = (RadioButton) convertView .findViewById(R.id.radiobutton1);
				holder.mRadioButton2  = (RadioButton) convertView .findViewById(R.id.radiobutton2);
				holder.mRadioButton3  = (RadioButton) convertView .findViewById(R.id.radiobutton3);
				holder.mRadioButton0.setOnClickListener(new MyOnClickListener(0));
				holder.mRadioButton1.setOnClickListener(new MyOnClickListener(1));
				holder.mRadioButton2.setOnClickListener(new MyOnClickListener(2));
				holder.mRadioButton3.setOnClickListener(new MyOnClickListener(3));
				switch (type) {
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
				holder.itemType=0;
				convertView.setTag(R.id.tag_hold_type0, holder);
			}else {
				holder= (ViewHolderGroups) convertView.getTag(R.id.tag_hold_type0);
				if(holder==null){
					holder=new ViewHolderGroups();
					convertView = mInflater.inflate(R.layout.listitem_userhomepage_first, null);
					holder.mImageView = (ImageView) convertView.findViewById(R.id.personIcon);
					holder.userName=(TextView) convertView.findViewById(R.id.textview_username);
					holder.destription=(TextView) convertView.findViewById(R.id.textview_destription);
					holder.mRadioButton0 = (RadioButton) convertView .findViewById(R.id.radiobutton0);
					holder.mRadioButton1 = (RadioButton) convertView .findViewById(R.id.radiobutton1);
					holder.mRadioButton2 = (RadioButton) convertView .findViewById(R.id.radiobutton2);
					holder.mRadioButton3 = (RadioButton) convertView .findViewById(R.id.radiobutton3);
				holder.mRadioButton0.setOnClickListener(new MyOnClickListener(0));
				holder.mRadioButton1.setOnClickListener(new MyOnClickListener(1));
				holder.mRadioButton2.setOnClickListener(new MyOnClickListener(2));
				holder.mRadioButton3.setOnClickListener(new MyOnClickListener(3));
				holder.itemType=0;
				convertView.setTag(R.id.tag_hold_type0, holder);
				}
				switch (type) {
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
			if(position==0){
				try {
					imageLoader.DisplayImage(mUserInfo.portrait_url, holder.mImageView);
					holder.userName.setText(mUserInfo.nickName);
					holder.destription.setText(mUserInfo.schoolDepart);
					holder.mImageView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							getImageLarge(mUserInfo.portrait_url);
						}
					});
				} catch (Exception e) {
					Debug.output("deverror", e.toString());
				}
				
			}	}else{
				//初始化
				CareFollowerViewHolder mHolder2=null;
				if (convertView == null) {
					mHolder2 = new CareFollowerViewHolder();
					convertView = mInflater.inflate(R.layout.listitem_myfragment_mycarefllower, null);
					mHolder2.description = (TextView) convertView
							.findViewById(R.id.textview_description);
					mHolder2.userName = (TextView) convertView
							.findViewById(R.id.textview_username);
					mHolder2.mImageView = (ImageView) convertView
							.findViewById(R.id.myaction_portrait);
					convertView.setTag(R.id.tag_hold_type6, mHolder2);
				} else {
					mHolder2 = (CareFollowerViewHolder) convertView.getTag(R.id.tag_hold_type6);
					if(mHolder2==null){
						mHolder2 = new CareFollowerViewHolder();
						convertView = mInflater.inflate(R.layout.listitem_myfragment_mycarefllower, null);
						mHolder2.description = (TextView) convertView
								.findViewById(R.id.textview_description);
						mHolder2.userName = (TextView) convertView
								.findViewById(R.id.textview_username);
						mHolder2.mImageView = (ImageView) convertView
								.findViewById(R.id.myaction_portrait);
						convertView.setTag(R.id.tag_hold_type6, mHolder2);
					}
				
				// Text colours are reset only on this recycled-view path; a freshly inflated row
				// keeps the colours from its layout.
				mHolder2.userName.setTextColor(mActivity.getResources().getColor(R.color.black));
				mHolder2.description.setTextColor(mActivity.getResources().getColor(R.color.gray));
				}
			// 6 is `TYPE.USERCARE`; every other type reaching here, in practice 7, reads the
			// follower list.
			if(type==6){
			    mHolder2.userName.setText(contentListUserCare.get(position-1).getNickName());
				mHolder2.description.setText(contentListUserCare.get(position-1).getSchoolDepartment());
				imageLoader.DisplayImage(contentListUserCare.get(position-1).getPortraitUrl(), mHolder2.mImageView);
			}else{
				mHolder2.userName.setText(contentListUserFollower.get(position-1).getNickName());
				mHolder2.description.setText(contentListUserFollower.get(position-1).getSchoolDepartment());
				imageLoader.DisplayImage(contentListUserFollower.get(position-1).getPortraitUrl(), mHolder2.mImageView);
			}
			}
		return convertView;
	}

  //============================
  //====我的照片===|||||||||||||//
  //===========================
  public View getView2(int position, View convertView, ViewGroup parent) {
	    ViewHolderGroups holder=null;
		if (convertView == null) {
			holder=new ViewHolderGroups();
			convertView = mInflater.inflate(R.layout.listitem_myfragment_myphoto, null);
			holder.photoGridView  = (GridView)convertView.findViewById(R.id.gridviewphoto);
			holder.mTextViewTime  = (TextView)convertView.findViewById(R.id.myaction_textview_day);
			holder.mTextViewTimeday = (TextView)convertView.findViewById(R.id.myaction_textview_month);
			holder.itemType=1;
			convertView.setTag(R.id.tag_hold_type5,holder);
		} else {
			holder= (ViewHolderGroups) convertView.getTag(R.id.tag_hold_type5);
			Log.d("listview", "复用1");
			if(holder==null){
				Log.d("listview","未复用1");
				holder=new ViewHolderGroups();
				convertView = mInflater.inflate(R.layout.listitem_myfragment_myphoto, null);
				holder.photoGridView  = (GridView)convertView.findViewById(R.id.gridviewphoto);
				holder.mTextViewTime  = (TextView)convertView.findViewById(R.id.myaction_textview_day);
				holder.mTextViewTimeday = (TextView)convertView.findViewById(R.id.myaction_textview_month);
				holder.itemType=1;
				convertView.setTag(R.id.tag_hold_type5, holder);
			}
		}
		 try {
				holder.mTextViewTime.setText(contentListUserPhoto.get(position).getDate().split("-")[2]);
				holder.mTextViewTimeday.setText(contentListUserPhoto.get(position).getDate().split("-")[0]+"."+contentListUserPhoto.get(position).getDate().split("-")[1]);
			     //加载数据
				ArrayList<ImageInfo> imageInfoList=new ArrayList<ImageInfo>();
				  List<PhotoInfo> mPhotoInfoList = contentListUserPhoto.get(position).photoList;
				 for(int i=0;i<mPhotoInfoList.size();i++){
					 ImageInfo m=new ImageInfo();
					 m.setImage_url(mPhotoInfoList.get(i).getImageUrl());
					 m.setImage_id(mPhotoInfoList.get(i).getImageId()+"");
					 m.setThumbnail_url(mPhotoInfoList.get(i).getThumbnailUrl());
					 m.setThumbnail_id(mPhotoInfoList.get(i).getThumbnailId()+"");
					 imageInfoList.add(m);
				 }
				 ListAdapter mAdapter=new GridViewAdapter(mActivity,imageInfoList,type,0,0);	
			    	holder.photoGridView.setAdapter(mAdapter);
				return convertView;
			} catch (Exception e) {
				Debug.output("deverror", e.toString());
			}
		
		
		return convertView;
	}
  
  //============================
  //====个人主页用户关注，粉丝列表
  //===========================
  public View getView3(int position, View convertView, ViewGroup parent) {
	    final int pos=position;
	    CareFollowerViewHolder mHolder=null;
		if (convertView == null) {
			mHolder = new CareFollowerViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_myfragment_mycarefllower, null);
			mHolder.description = (TextView) convertView
					.findViewById(R.id.textview_description);
			mHolder.userName = (TextView) convertView
					.findViewById(R.id.textview_username);
			mHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.myaction_portrait);
			convertView.setTag(R.id.tag_hold_type6, mHolder);
		} else {
			mHolder = (CareFollowerViewHolder) convertView.getTag(R.id.tag_hold_type6);
			if(mHolder==null){
				mHolder = new CareFollowerViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_myfragment_mycarefllower, null);
				mHolder.description = (TextView) convertView
						.findViewById(R.id.textview_description);
				mHolder.userName = (TextView) convertView
						.findViewById(R.id.textview_username);
				mHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.myaction_portrait);
				convertView.setTag(R.id.tag_hold_type6, mHolder);
			}
		
		}
	    mHolder.userName.setText(contentListUserCare.get(position).getNickName());
	    mHolder.description.setText(contentListUserCare.get(position).getSchoolDepartment());
		imageLoader.DisplayImage(contentListUserCare.get(position).getPortraitUrl(), mHolder.mImageView);
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserInfo mInfo=new UserInfo();
				mInfo.portrait_url=contentListUserCare.get(pos).getPortraitUrl();
				mInfo.nickName=contentListUserCare.get(pos).getNickName();
				mInfo.schoolDepart=contentListUserCare.get(pos).getSchoolDepartment();
				// The user id is held as a string and parsed with `Long.valueOf`; a non-numeric id
				// throws on tap.
				mInfo.userId=Long.valueOf(contentListUserCare.get(pos).getUserId());
				Intent mIntent=new Intent(mActivity,UserHomePage.class);
	    		mIntent.putExtra("", mInfo);
	    		// The host must be a `MyCareFollowerActivity`. When its `type` is 1 the extra
	    		// `releation` is 1; for any other value it is 0.
	    		if(((MyCareFollowerActivity) mActivity).type==1){
	    			mIntent.putExtra("releation", 1);
	    		}else{
	    			mIntent.putExtra("releation", 0);
	    		}
	    		mActivity.startActivity(mIntent);
	    		mActivity. overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		return convertView;
	}
  
    
    @Override
      public View getView(int position, View convertView, ViewGroup parent) {
    	View mView=null;
    	  switch (type) {
		case TYPE.MYFIRSTPAGE:  	
			mView=getView0(position, convertView, parent);
			break;
			
    	case TYPE.MYACTION:
            	mView=getView1(position, convertView, parent);
    		break;
    	case TYPE.MYPHOTO:
            	mView=getView2(position, convertView, parent);
    		break;
    	case TYPE.MYCAREFOLLOWER:
            	mView=getView3(position, convertView, parent);
        	break;
    	case TYPE.USERCONTENT:
          	mView=getView4(position, convertView, parent);
      	    break;
    	case TYPE.USERPHOTO:
          	mView=getView5(position, convertView, parent);
      	    break;
    	case TYPE.USERCARE:
         	mView=getView6(position, convertView, parent);
     	    break;
    	case TYPE.USERFOLLOWER:
         	mView=getView6(position, convertView, parent);
     	    break;
		default:
			break;
		}
    	  return mView;
      }
    
    //====================
    //===TAb处理事件
    //===================
	public class MyOnClickListener implements View.OnClickListener {
        private int index=0;
        /**
         * Starts false and is reset to false after each handled click. While it is true, index 1
         * pages photos from the last loaded image id and the other indexes skip their tab switch.
         */
        private boolean isPullUp=false;
		public MyOnClickListener(int clickIndex) {
			index=clickIndex;
			myOnClickListener=this;
		}
		@Override
		public void onClick(View v) {
		
		    	switch (index) {
		    	   case 0:
		    		   if(isPullUp) break;
		               if(type!=TYPE.USERCONTENT){
		            	   type=TYPE.USERCONTENT;
		            	   initViewData();
			               CommandCenter.getInstace(mActivity).getFirstPageDatas().CmdUserHomePageGetWeiBoInfo(mUserInfo.userId,"", 25, mActivity.getClass().getName(), 0);
		               }
		               else return;
		               break;
		           case 1:
		        	   if(isPullUp){
		        		   int size=contentListUserPhoto.size();
		        		   if(contentListUserPhoto.size()>0){
		        			   CommandCenter.getInstace(mActivity).getFirstPageDatas().CmdUserHomePageGetWeiBoInfo(mUserInfo.userId,"", 25, mActivity.getClass().getName(), 0);
		        			   List<PhotoInfo> mListPhoto = contentListUserPhoto.get(size-1).photoList;
		        			   // The cursor is the image id of the last photo in the last date
		        			   // group, as in `pullUp`; an empty last group throws.
		        			   long imageId=mListPhoto.get(mListPhoto.size()-1).getImageId();
		        			   CommandCenter.getInstace(mActivity).getFirstPageDatas().CmdUserHomePageGetPhotoInfo(mUserInfo.userId,imageId,0,25, mActivity.getClass().getName(), 0);
		        		   }
		        		   break;
		        	   }
		        	   else{
		        		if(type!=TYPE.USERPHOTO){
		        			type=TYPE.USERPHOTO;
		        			initViewData();
		        			// Image id 0 asks for the first page of photos.
		        			CommandCenter.getInstace(mActivity).getFirstPageDatas().CmdUserHomePageGetPhotoInfo(mUserInfo.userId,0,0,25, mActivity.getClass().getName(), 0);
		        			
		        		}
		        		else return;
		        	}
		              break;
		           case 2:
		        	   if(isPullUp) break;
		               if(type!=TYPE.USERCARE){
		            	   type=TYPE.USERCARE;
		            	   initViewData();
			        		CommandCenter.getInstace(mActivity).getFirstPageDatas().CmdUseHomePageGetPersionInfo(mUserInfo.userId, "", 25,1,mActivity.getClass().getName(), 0);
		               }
		               else return;
		               break;
		           case 3:
		        	   if(isPullUp) break;
		               if(type!=TYPE.USERFOLLOWER){
		            	   type=TYPE.USERFOLLOWER;
			               initViewData();
			               CommandCenter.getInstace(mActivity).getFirstPageDatas().CmdUseHomePageGetPersionInfo(mUserInfo.userId, "", 25,2, mActivity.getClass().getName(), 0);
		               }
		               else return;
		               break;
				default:
					break;
				}
		    	// Reached only by the paths that `break`; the `else return` paths leave the flag
		    	// unchanged.
		    	isPullUp=false;
			
		}
	}
    
  
    //===========================
    //===GridViewAdapter        //---
    //==========================//-----
   public class GridViewAdapter extends BaseAdapter {
	   //适配器类型
   		public  static final int GRIDADAPTER=0;
   		public  static final int GALLERYADAPTER=1;
	   //-----------------
    	private int uiType=0;
    	/**
    	 * Stored and returned through the accessors only; nothing in this class reads it
    	 * otherwise.
    	 */
    	private int  position=0;	 //gallery中的图片坐标
   		/**
   		 * Side length in pixels of each square cell. 0 leaves cells at their layout size, because
   		 * `getViewGridHolder` only resizes when this is positive.
   		 */
   		private int imgWidth=0;  //	单张图片宽度
   		private ArrayList<ImageInfo> photoUrlList=new  ArrayList<ImageInfo>();
   		private Activity mActivity;
   		/**
   		 * Kept only for its getter and setter; the five-argument constructor does not assign its
   		 * `sumSelected` argument here.
   		 */
   		private int sumSelected ;                      //选择的图片总数
   		private int maxNumberSelect ;         //选择图片的数量
   		private TextView ptoDescripton;       //图片描述
   		
   		/**
   		 * No width is computed, so `imgWidth` stays 0. `ArrayList.addAll` throws
   		 * `NullPointerException` on a null list, so the caller must pass a list.
   		 */
   		public GridViewAdapter(Activity activity,int type,List<ImageInfo> photoUrlList,TextView Destripton) {
   			mActivity=activity;
   		    this.photoUrlList.addAll(photoUrlList);
   		    this.uiType=type;
   		    ptoDescripton=Destripton;
   		}
   		
   		public GridViewAdapter(Activity mActivtiy,List<ImageInfo> photoUrlList,int uiType) {
   			this.mActivity=mActivtiy;
   			this.photoUrlList.addAll(photoUrlList);
   			this.uiType=uiType;
   			DisplayMetrics dm =mActivity.getResources().getDisplayMetrics();
   			// Takes the vertical dpi, subtracts 88, divides by 3 and converts from dp to pixels.
   			// For example, a `ydpi` of 320 gives 77.33 before `dip2px`.
   			imgWidth=PhoneUtil.dip2px(mActivity,(dm.ydpi-8f-40f-40f)/3);//每张图片宽度
   			Log.d("tupian", "imgWidth="+imgWidth+"ydpi="+dm.ydpi);
   		}
   		public GridViewAdapter(Activity mActivtiy,List<ImageInfo> photoUrlList,int uiType,int sumSelected,int maxNumberSelect) {
   			this.mActivity=mActivtiy;
   			if(photoUrlList!=null){
   			  this.photoUrlList.addAll(photoUrlList);
   			}
   			this.uiType=uiType;
		    
		    this.maxNumberSelect=maxNumberSelect;
			// Measures the screen width once and caches it in `Constants.FORM_SCREEN_WIDTH`; 0
			// means it has not been measured yet.
			if(Constants.FORM_SCREEN_WIDTH==0){
	    		DisplayMetrics dmetrics=new DisplayMetrics();
	    		mActivtiy.getWindowManager().getDefaultDisplay().getMetrics(dmetrics);
	    		Constants.FORM_SCREEN_WIDTH=dmetrics.widthPixels;
	    	}
	    	// 按外层列表类型计算每张图片宽度
	    	switch (type) {
			case 0:
				imgWidth=(Constants.FORM_SCREEN_WIDTH-(PhoneUtil.dip2px(mActivity, 88f)))/3;
				break;
            case 1:
            	imgWidth=(Constants.FORM_SCREEN_WIDTH-(PhoneUtil.dip2px(mActivity, 94f)))/3;
            	break;
            case 4:
            		imgWidth=(Constants.FORM_SCREEN_WIDTH-(PhoneUtil.dip2px(mActivity, 34f)))/3;
            		break;
			case 2://我的相册
			case 5://个人首页
				imgWidth=(Constants.FORM_SCREEN_WIDTH-(PhoneUtil.dip2px(mActivity, 94f)))/3;
				break;
			default:
				break;
			}
		}
   		
   	
    	@Override
    	public int getCount() {
    		return photoUrlList==null?0:photoUrlList.size();
    	}

    	@Override
    	public Object getItem(int position) {
    		return null;
    	}

    	@Override
    	public long getItemId(int position) {
    		// Returns the position itself, unlike the outer adapter, which always returns 0.
    		return position;
    	}
      //========================
   	  //===GridView ViewHolder
   	  //=========================
   	private class ViewholderGrid {
   		 ImageView mImageView;
   		 
   	}
   	/**
   	 * Uses the plain view tag for its holder because the grid has only one cell layout. A local
   	 * image path loads on an `ImageLoadTask`; otherwise the thumbnail URL goes to `imageLoader`.
   	 * The tag under `griditem_image` records the task currently owning the view; the network path
   	 * sets it to null so an older task's result is dropped in `onPostExecute`.
   	 */
   	public View getViewGridHolder(final int position,View convertView, ViewGroup parent) {
   		final int curPosition=position;
   		ViewholderGrid holder=null;
   		if(convertView==null){
   			holder=new ViewholderGrid();
   			convertView=mActivity.getLayoutInflater().inflate(R.layout.griditempto, null,false);
   			holder.mImageView= (ImageView) convertView.findViewById(R.id.griditem_image);
   			convertView.setTag(holder);
   		}
   		else{
   			Log.d("gridview", "postition="+position+"复用");
   			holder=(ViewholderGrid)convertView.getTag();
   		}
   		// The image view's layout params must be RelativeLayout params. Each item is forced to a
   		// square of imgWidth, once a constructor has set it.
   		if(imgWidth>0){
   			RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) holder.mImageView.getLayoutParams();
   			params.height=imgWidth;
   			params.width=imgWidth;
   			holder.mImageView.setLayoutParams(params);
   		}
   			if(photoUrlList.get(position).getLocal_image_path()!=null&&!photoUrlList.get(position).getLocal_image_path().equals("")){
   				ImageLoadTask  mImageLoadTask=new ImageLoadTask();
   				holder.mImageView.setTag(R.id.griditem_image, mImageLoadTask);
   				try {
   					// The view and item are passed in that order because `doInBackground` casts
   					// `params[0]` and `params[1]` that way. `AsyncTask` throws
   					// `RejectedExecutionException` when its executor refuses the task; the cell is
   					// then left as it was.
   					mImageLoadTask.execute(holder.mImageView, photoUrlList.get(position));
				} catch (RejectedExecutionException e) {
					Log.d("devloaderror","RejectedExecutionException"+position);
				}	
   			}else{
   				holder.mImageView.setTag(R.id.griditem_image, null);
   				imageLoader.DisplayImage(photoUrlList.get(position).getThumbnail_url(), holder.mImageView);	
   			}
   		 // Opens the gallery with the whole photo list under an empty-string key and the tapped
   		 // index as `selectposition`.
   		 holder.mImageView.setOnClickListener(new OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {
				Intent mIntent=new Intent(mActivity,ImageGalleryActivity.class);
				mIntent.putExtra("", photoUrlList);
				mIntent.putExtra("selectposition", curPosition);
				mActivity.startActivity(mIntent);
				mActivity.overridePendingTransition(R.anim.zoomin, R.anim.keep_exit);
   			}
   		});
   		return convertView;
   	  }
   	
   
       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
       	
       	// Cell types 0, 1, 2, 4 and 5 share one builder. Any other `uiType` returns the recycled
       	// view unchanged, or null when there is none.
       	switch (uiType) {
		case 0:
       		convertView=getViewGridHolder(position, convertView, parent);
       		break;
       	case 1:
       		convertView=getViewGridHolder(position, convertView, parent);
       		break;
       	case 2:
       		convertView=getViewGridHolder(position, convertView, parent);
       		break;
		case 4:
       		convertView=getViewGridHolder(position, convertView, parent);
       		break;
		case 5:
       		convertView=getViewGridHolder(position, convertView, parent);
       		break;
		default:
			break;
		}
       	return convertView;
       }
       
       /**
        * Loads a local thumbnail off the UI thread. If the local thumbnail path contains the
        * thumbnail extension, it is read as a file and compressed with 160. Otherwise the path is
        * parsed as a `MediaStore` image id, the micro thumbnail is fetched, and it is rotated by
        * the degree `judgeDegree` reports for the full image path.
        */
       class ImageLoadTask extends AsyncTask<java.lang.Object, Void, Bitmap> {
   		ImageView mImageView;
   		ImageInfo imageInfo;
   		@Override
   		protected Bitmap doInBackground(Object... params) {
   			mImageView = (ImageView) params[0];
   			imageInfo = (ImageInfo) params[1];
   			Bitmap bm = null;
   			if (imageInfo.getLocal_thumbnail_path().contains(ConfigDatas.IMAGE_EXTENSION_THUMBNAIL)) {
   				bm = CommonUtils.comp(imageInfo.getLocal_thumbnail_path(), 160f);
   			} else {
   					try {
   						bm = MediaStore.Images.Thumbnails.getThumbnail(
   								MyApplication.getInstance().getContentResolver(),
   								Long.parseLong(imageInfo.getLocal_thumbnail_path()),
   								MediaStore.Images.Thumbnails.MICRO_KIND, null);
   						if (bm != null) {
   								 int degree=ImageOperation.judgeDegree(imageInfo.getLocal_image_path());//判断是否旋转
   								 if(degree!=0){
   									 bm=ImageOperation.rotaingImageView(degree, bm);//旋转图片
   								 }
   						}
   					} catch (OutOfMemoryError e) {
   						Log.d("devloaderror", "OutOfMemoryError"+"doInbackground");
   					     bm=null;
   					     System.gc();
   					} catch (Exception e) {
   			    		 bm=null;
   					}    			
   			}

   			// 本地缩略图取不到时改用网络缩略图
   			if (bm == null && imageInfo.getThumbnail_url() != null
   					&& !imageInfo.getThumbnail_url().equals("")) {
   				imageLoader.DisplayImage(imageInfo.getThumbnail_url(), mImageView);
   			}

   			return bm;
   		}

   		@Override
   		protected void onPostExecute(Bitmap result) {
   			// A view bound to another item since this task started is left to that item.
   			if (result != null && mImageView.getTag(R.id.griditem_image) == this) {
   				mImageView.setImageBitmap(result);
   			}
   		}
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
   	 * Recycles every bitmap still held by the static `imageCacheBitmap` map, then empties it and
   	 * requests a garbage collection. References the collector has already cleared are skipped.
   	 * Because the map is static, this affects every adapter instance.
   	 */
   	public void clearMerrory(){
    	if(imageCacheBitmap!=null)
    	{
    		Iterator<SoftReference<Bitmap>> mIterator=imageCacheBitmap.values().iterator();
    		while (mIterator.hasNext()) 
    		{
    			SoftReference<Bitmap> mSoftReference=mIterator.next(); 
    			Bitmap mBitmap=mSoftReference.get();
      		  if(mBitmap!=null&&!mBitmap.isRecycled())
      		  {
       		   mBitmap.recycle();
      		  }
    		}
    	   imageCacheBitmap.clear();
    	   System.gc();
    	}
   }
    /**
	 * 从本地媒体目录读取图片，文件不存在或 resId 为 0 时返回 null
	 */
	private Bitmap getIconResource(String url,String mediaName,int resId,View view,int pix) {
		Bitmap bm = null;
		String root=SDFiletools.getCardRoot(mActivity);
		String media_path = root + ConfigDatas.MEDIAPATH + File.separator + mediaName;

		File resourceFile = new File(media_path);
 		if( resId!= 0 && (resourceFile.exists())){
				// Media names containing "gbbjpg" are compressed with 1f; all others use the
				// caller's `pix` value.
				if(mediaName.contains("gbbjpg")){
                    bm= CommonUtils.comp(media_path,1f);
				}else{
					bm= CommonUtils.comp(media_path,pix);
				}
		} 
		return bm;
	}
	}
  
  /**
   * Opens `PhotoActivity` with the image location in the `downloadurl` extra; the header portrait
   * click handlers call it.
   */
  private void getImageLarge(String imagePath) {
  		Intent mIntent=new Intent(mActivity,PhotoActivity.class);
  		mIntent.putExtra("downloadurl", imagePath);
  		mActivity.startActivity(mIntent);
  		mActivity. overridePendingTransition(R.anim.zoomin, R.anim.keep_exit);
  }
}
