/*
 * Binds a list of BaseVo.UserInfo entries to rows showing nickname, school plus department, a
 * rounded distance, a portrait and a friend button. The friend state per login name in mHashMap
 * picks the button form: state 0 gives a clickable "添加" button, or "接受" when the host
 * UserinfoActivity has cmdId 5006, while states 1 and 2 give fixed labels with no click handler. A
 * click sends CmdAddFriendByContact through CommandCenter and marks the entry 2. In accept mode it
 * also saves the button and login name, so that a later resultAccept call can close the progress
 * popup and mark the entry 1. Tapping a row opens UserHomePage, and the host activity is cast to
 * UserinfoActivity throughout.
 */
package com.quaronix.gbb.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.image.down.ImageLoader;
import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.ContactActivity;
import com.quaronix.gbb.activity.UserHomePage;
import com.quaronix.gbb.activity.UserinfoActivity;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.vo.BaseVo;

import java.util.ArrayList;
import java.util.HashMap;

public class ListAdapterUserInfo extends BaseAdapter {

	private ContactActivity.ContactPersionInfo mUserInfo;
	private LayoutInflater mInflater;
	private int type = 0;

	// login name -> friend state (0: not added, 1: added, 2: awaiting verification)
	private HashMap<String, Integer> mHashMap = new HashMap<String, Integer>();

	private Activity mActivity ;
	private ArrayList<BaseVo.UserInfo> mContactPersionInfosList;
	/**
	 * The list is kept by reference and read on every bind, so getCount and rows follow changes
	 * made to it by the caller.
	 */
	public ListAdapterUserInfo(Activity context,ArrayList<BaseVo.UserInfo> contactPersionInfos) {
	    mActivity = context;
	    mInflater = LayoutInflater.from(mActivity);
	    mContactPersionInfosList = contactPersionInfos;
	    imageLoader = new ImageLoader(context.getApplicationContext());

	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}
	
	/**
	 * Login name of the row whose accept request is pending; set on click in accept mode and read
	 * by resultAccept.
	 */
	private String currentPhoneNumber = "";
	
	/**
	 * Button of that pending row, relabelled by resultAccept on success.
	 */
	private Button button = null;

	public View getView3(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_userinfo, null);
			holder.userName = (TextView) convertView
					.findViewById(R.id.textview_name);
			holder.schoolDepart = (TextView) convertView
					.findViewById(R.id.textview_schoolDepartMent);
			holder.mImageview = (ImageView) convertView
					.findViewById(R.id.imageview_protrait);
			holder.addFriendBtn = (Button) convertView
					.findViewById(R.id.button_addfriend);
			holder.textview_distance = (TextView) convertView
					.findViewById(R.id.textview_distance);
			convertView.setTag(R.id.tag_hold_type6, holder);
		} else {
			holder = (ViewHolder) convertView
					.getTag(R.id.tag_hold_type6);
			// A recycled view with no holder under this tag is discarded and a fresh row is
			// inflated instead.
			if (holder == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.listitem_userinfo, null);
				holder.userName = (TextView) convertView
						.findViewById(R.id.textview_name);
				holder.schoolDepart = (TextView) convertView
						.findViewById(R.id.textview_schoolDepartMent);
				holder.mImageview = (ImageView) convertView
						.findViewById(R.id.imageview_protrait);
				holder.addFriendBtn = (Button) convertView
						.findViewById(R.id.button_addfriend);
				holder.textview_distance = (TextView) convertView
						.findViewById(R.id.textview_distance);
				convertView.setTag(R.id.tag_hold_type6, holder);

			}
		}
		holder.userName.setText(mContactPersionInfosList.get(position).getNickName()); // 用户名
		final String landUserName = mContactPersionInfosList.get(position).getLandUserName(); // 登录名
		final Integer i;
		// With an empty login name no state is looked up, so the row is treated as state 0.
		if(!TextUtils.isEmpty(landUserName)){
		   i = mHashMap.get(landUserName);
		}else{
			i = null;
		}
		int state = 0;
		if(i!=null){
			state = i.intValue();
		}
		final String urlProtrait = mContactPersionInfosList.get(position).getPortraitUrl(); // 个人头像Url

		holder.schoolDepart.setText(mContactPersionInfosList.get(position)
				.getSchool()
				+ mContactPersionInfosList.get(position).getSchoolDepartment()); // 所在学校及院系

		// A distance of -1 clears the text; otherwise the raw text set next is always overwritten
		// by one of the rounded forms below.
		if (!TextUtils.isEmpty(mContactPersionInfosList.get(position)
				.getDistance() + "")
				&& mContactPersionInfosList.get(position).getDistance() != -1) {
			holder.textview_distance.setText(mContactPersionInfosList.get(
					position).getDistance()
					+ "米");
			long distance = mContactPersionInfosList.get(position)
					.getDistance();
			// Rounding examples: 6200 gives "5公里外", 4300 gives 4300/1000 = 4 "公里内", 350 gives
			// 350/100*100 = 300 "米内", and 50 rounds to 0, which is raised to 100.
			if (distance >= 5000) {
				holder.textview_distance.setText("5公里外"); // 间隔距离
			} else if (distance >= 1000) {
				long dis = distance / 1000;
				holder.textview_distance.setText(dis + "公里内"); // 间隔距离
			} else if (distance < 1000) {
				long dis = distance / 100 * 100;
				if(dis == 0){
					dis = 100;
				}
				holder.textview_distance.setText(dis + "米内"); // 间隔距离
			}
		} else {
			holder.textview_distance.setText(""); // 间隔距离
		}
		// An empty portrait URL falls back to the bundled drawable.
		if (!TextUtils.isEmpty(urlProtrait)) {
			imageLoader.DisplayImageIcon(urlProtrait, holder.mImageview);
		} else {
			holder.mImageview.setImageResource(R.drawable.testmyprotrait);
		}
		final int pos = position;
		if (state == 0) {
			holder.addFriendBtn
					.setBackgroundDrawable(mActivity.getResources().getDrawable(
							R.drawable.findactivitydetail_fxhd_btnbg));
			if(((UserinfoActivity)mActivity).cmdId==5006){
				holder.addFriendBtn.setText("接受");
			}else{
			   holder.addFriendBtn.setText("添加");
			}
			holder.addFriendBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {

					Button mBtn = (Button) arg0;
					
					// The entry is marked 2 before the request goes out, so a rebind of this row
					// before any result shows "等待验证" with no handler.
					mHashMap.put(mContactPersionInfosList.get(pos).getLandUserName(), 2);
					// Type 1 is Animation.RELATIVE_TO_SELF, so the button grows from nothing to
					// 0.8 scale about its centre in 100 ms.
					ScaleAnimation animation = new ScaleAnimation(0.0f, 0.8f,
							0.0f, 0.8f, 1,  0.5f,1, 0.5f);
					animation.setDuration(100);
					mBtn.startAnimation(animation);

					// Only the latest accept is tracked; a second accept click before resultAccept
					// replaces the saved login name and button.
					if(((UserinfoActivity)mActivity).cmdId==5006){
						currentPhoneNumber = mContactPersionInfosList.get(pos).getLandUserName();
						
						button = mBtn;
						((UserinfoActivity)mActivity).showPopupWindowPress("接受好友请求处理中", true);
					}else{
					  mBtn.setText("等待验证");
					  mBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.transparent));
					}
					// The request is sent in both modes, with an empty second argument and 0.
					CommandCenter.getInstace(mActivity).getFirstPageDatas()
							.CmdAddFriendByContact(
									mContactPersionInfosList.get(pos).getLandUserName(),
									"", 0);

				}
			});
		} else if (state == 1) {
				holder.addFriendBtn.setText("已添加");
				mHashMap.put(mContactPersionInfosList.get(pos).getLandUserName(), 1);
				holder.addFriendBtn.setBackgroundDrawable(mActivity.getResources()
						.getDrawable(R.color.transparent));
				// Clearing the listener stops a recycled button from keeping the click handler of
				// an earlier state-0 row.
				holder.addFriendBtn.setOnClickListener(null);
		} else if (state == 2) {
			mHashMap.put(mContactPersionInfosList.get(pos).getLandUserName(), 2);
			holder.addFriendBtn.setText("等待验证");
			holder.addFriendBtn.setBackgroundDrawable(mActivity.getResources()
					.getDrawable(R.color.transparent));
			holder.addFriendBtn.setOnClickListener(null);
		}

		// The row's click handler is replaced on each bind, so it always opens the home page of
		// the item now shown.
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				Intent mIntent = new Intent(mActivity, UserHomePage.class);
				UserInfo mUserInfo = new UserInfo();
				
				mUserInfo.nickName = mContactPersionInfosList.get(pos).getNickName();
				mUserInfo.schoolDepart = mContactPersionInfosList.get(pos).getSchoolDepartment();
				mUserInfo.school = mContactPersionInfosList.get(pos).getSchool();
				mUserInfo.userId = mContactPersionInfosList.get(pos).getUserId();
				mIntent.putExtra("", mUserInfo);
				mActivity.startActivity(mIntent);
				mActivity.overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);

			}
		});
		return convertView;
	}

	/**
	 * Called when an accept request finishes; the popup is dismissed on failure too, and on
	 * success the saved login name is marked 1 so rebinds show "已添加".
	 */
	public void resultAccept(boolean isSuccess) {
		((UserinfoActivity)mActivity).disMissPopupWindowPress();
		if(isSuccess){
			if((button!=null)&&!TextUtils.isEmpty(currentPhoneNumber)){
				mHashMap.put(currentPhoneNumber, 1);
			}
			button.setText("已添加");
		}
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		// All rows are built by getView3.
		return getView3(arg0, arg1, arg2);
	}

	@Override
	public int getCount() {
		return mContactPersionInfosList.size();
	}

	/**
	 * Cached child views for one row, stored on the row under tag_hold_type6.
	 */
	private class ViewHolder {
		TextView userName;
		TextView schoolDepart;
		Button addFriendBtn;
		ImageView mImageview;
		TextView textview_distance;
	}

	public ImageLoader imageLoader;

}
