/*
 * Binds a list of contact entries to rows that show a name and a friend-request button whose text,
 * background and click handling follow each entry's state: 0 can be requested, 1 is already added,
 * 2 is awaiting verification. A click in state 0 writes state 2 into the shared list entry,
 * animates and relabels the button, then sends the add-friend command with that entry's phone
 * number, so any later rebind of that row takes the state-2 branch.
 */
package com.quaronix.gbb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.image.down.ImageLoader;
import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.ContactActivity;
import com.quaronix.gbb.data.CommandCenter;

import java.util.ArrayList;

public class ListAdapterContact extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater mInflater;
	private ArrayList<ContactActivity.ContactPersionInfo> mContactPersionInfosList;
	private ContactActivity.ContactPersionInfo mUserInfo;
	public ImageLoader imageLoader;
	private int type = 0;

	/**
	 * Keeps the caller's list itself rather than a copy, so the state changes made on click are
	 * seen by the caller, and entries the caller changes show up on the next bind.
	 */
	public ListAdapterContact(Activity mActivity,ArrayList<ContactActivity.ContactPersionInfo> mContactPersionInfosList) {
		super();
		this.mActivity = mActivity;
		this.mInflater = LayoutInflater.from(mActivity);
		this.mContactPersionInfosList = mContactPersionInfosList;
		imageLoader = new ImageLoader(mActivity.getApplicationContext());

	}

	@Override
	public int getCount() {
		return mContactPersionInfosList.size();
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
		return getView3(position, convertView, parent);
	}

	private class ViewHolder {
		TextView userName;
		Button addFriendBtn;
	}

	/**
	 * A recycled view is reused only when it carries a ViewHolder under tag_hold_type6; a view
	 * without one is dropped and a fresh row is inflated, so the holder is never null below.
	 */
	public View getView3(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_contact, null);
			holder.userName = (TextView) convertView.findViewById(R.id.textview_name);
			holder.addFriendBtn = (Button) convertView.findViewById(R.id.button_addfriend);
			convertView.setTag(R.id.tag_hold_type6,holder);
		} else {
			holder= (ViewHolder) convertView.getTag(R.id.tag_hold_type6);
			if(holder==null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_contact, null);
				holder.userName = (TextView) convertView.findViewById(R.id.textview_name);
				holder.addFriendBtn = (Button) convertView.findViewById(R.id.button_addfriend);
				convertView.setTag(R.id.tag_hold_type6,holder);
			}
		}
		final int pos = position;
		holder.userName.setText(mContactPersionInfosList.get(position).name);
		final int state = mContactPersionInfosList.get(position).state;
		if (state == 0) {// 能够添加。回缩，调用添加接口
			holder.addFriendBtn.setBackgroundDrawable(mActivity.getResources()
					.getDrawable(R.drawable.findactivitydetail_fxhd_btnbg));
			holder.addFriendBtn.setText("添加");
			// The listener reads the entry through pos each time it fires, and the button gets a
			// new listener on every state-0 bind, so a recycled button acts for the row it now
			// shows.
			holder.addFriendBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Button mBtn = (Button)v;
					mContactPersionInfosList.get(pos).state = 2;
					// Grows the button from zero to 0.8 of its size about its own centre over 100
					// ms; with no fill-after set, it returns to full size when the animation ends.
					ScaleAnimation mScaleAnimation = new ScaleAnimation(0, 0.8f, 0, 0.8f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
					mScaleAnimation.setDuration(100);
					mBtn.startAnimation(mScaleAnimation);
					mBtn.setText("等待验证");
					mBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.transparent));
					// The entry is already marked 2 before the command is sent, so a redraw shows
					// the waiting form.
					CommandCenter.getInstace(null).getFirstPageDatas().CmdAddFriendByContact(mContactPersionInfosList.get(pos).phoneNumber, "",0);
				}
			});
		}  else if (state==1) { //已添加不能点击
			holder.addFriendBtn.setText("已添加");
			holder.addFriendBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.transparent));
			// Clearing the listener keeps a button recycled from a state-0 row from sending a
			// request for this contact.
			holder.addFriendBtn.setOnClickListener(null);
		} else if (state==2) {// 等待验证
			mContactPersionInfosList.get(position).state = 2;
			holder.addFriendBtn.setText("等待验证");
			holder.addFriendBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.transparent));
			holder.addFriendBtn.setOnClickListener(null);
		}
		return convertView;
	}

}
