/*
 * Feeds an expandable contact list from the AssortPinyinList's user HashList: each group is one
 * first-letter bucket and each child is one user. Child rows carry a send button, which opens a
 * message screen for that user, and a delete button. The delete button records the row's group and
 * child index, then asks the host FriendFragment to unfollow. delFriend then either animates the
 * row away or clears the recorded indices, and delFriendSuccess removes the user from the data and
 * refreshes. Group headers show the letter of their first member.
 */
package com.demo.pinyin;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.image.down.ImageLoader;
import com.zennovel.gbb.fragmentview.FriendFragment;
import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.MainMenuActivityRadioBtn;
import com.quaronix.gbb.activity.MsgSendImActivty;
import com.quaronix.gbb.bean.PersonInfo;
import com.quaronix.gbb.vo.BaseVo;

import java.util.ArrayList;
import java.util.List;

/**     联系人列表  */
public class PinyinAdapter extends BaseExpandableListAdapter {

	List<BaseVo.UserInfo> listUserInfo;
	/**
	 * Group and child index of the row whose delete button was last pressed; -1 means no deletion
	 * is pending.
	 */
	private int delGroup = -1;
	private int delChild = -1;
	private Activity context;
	private LayoutInflater inflater;
	private AssortPinyinList assort;
	private ImageLoader mImageLoder;
	
	public PinyinAdapter(Activity context, AssortPinyinList assort, int type) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.assort = assort;
		mImageLoder = new ImageLoader(context);
		long time = System.currentTimeMillis();
	}

	public PinyinAdapter(Activity context, List<String> strList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		if (strList == null) {
			strList = new ArrayList<String>();
		}
		long time = System.currentTimeMillis();
		Toast.makeText(context, String.valueOf(System.currentTimeMillis() - time), Toast.LENGTH_LONG).show();
	}

	public Object getChild(int groupPosition, int childPosition) {
			return assort.getHashListUserInfo().getValueIndex(groupPosition, childPosition);	
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	public View getView2(final int position,final int child,View convertView,
			ViewGroup parent,final BaseVo.UserInfo mUserInfo) 
	{
		CareFollowerViewHolder holder = null;
		if (convertView == null) {
			holder = new CareFollowerViewHolder();
			convertView = inflater.inflate(R.layout.package_row, null);
			holder.description = (TextView) convertView.findViewById(R.id.textview_schoolDepartMent);
			holder.userName = (TextView) convertView.findViewById(R.id.name); 
			holder.mImageView = (ImageView) convertView.findViewById(R.id.imageview_protrait);
			holder.mBackDelete = (Button) convertView.findViewById(R.id.example_row_b_action_2);
			holder.mSend = (Button) convertView.findViewById(R.id.example_row_b_action_1);	
			convertView.setTag(holder);	
		} else {
			holder = (CareFollowerViewHolder) convertView.getTag();

		}
		// Listeners are set on every bind, not only at inflation, so a recycled row acts on the
		// user it now shows.
		holder.mSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent mIntent = new Intent(context, MsgSendImActivty.class);
				PersonInfo personInfo = new PersonInfo();
				personInfo.nickName = mUserInfo.getNickName();
				personInfo.userId = mUserInfo.getUserId();
				personInfo.protraitUrl = mUserInfo.getPortraitUrl();
				personInfo.schoolDepartment = mUserInfo.getSchoolDepartment();
				mIntent.putExtra("key_targetinfo", personInfo);
				context.startActivity(mIntent);
				context.overridePendingTransition(R.anim.push_bottom_in, R.anim.keep_exit);
			}
		});
		// The unfollow request goes to the FriendFragment at index 2 of the host activity's
		// arrayFm, so context must be a MainMenuActivityRadioBtn.
		holder.mBackDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delGroup = position;
				delChild =child;
				String userId = mUserInfo.getUserId() + "";
				FriendFragment mFm = (FriendFragment) ((MainMenuActivityRadioBtn)context).arrayFm[2];
				mFm.followPersion(mUserInfo.getUserId(), 1);
			}
		});
		if(mUserInfo.getNickName()!=null)
		holder.userName.setText(mUserInfo.getNickName());
		
		if (mUserInfo != null) {
			if (mUserInfo.getSchool() != null){
				// School and department are joined with no separator, and only when a school is
				// set.
				holder.description.setText(mUserInfo.getSchool() + (mUserInfo.getSchoolDepartment()));
			}
		}
		// Rows without a portrait URL get the default drawable, so a recycled view does not keep
		// the previous user's picture.
		if (mUserInfo.getPortraitUrl()!= null&&!mUserInfo.getPortraitUrl().equals("")){
			mImageLoder.DisplayImage((mUserInfo.getPortraitUrl()),holder.mImageView);
		}
		else {
			holder.mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.testmyprotrait));
		}

		return convertView;
	}
	
	/**
	 * On success, turns the pending group/child pair into a flat row position that counts group
	 * headers. sum starts at delGroup + 1 headers, adds the size of each earlier group, and adds
	 * delChild + 1 at the pending group. Example: delGroup 1, delChild 2, group 0 holding 3 users
	 * gives 2 + 3 + (2 + 1) = 8, so row 7 is closed and dismissed. On failure the pending indices
	 * are cleared.
	 */
	public void delFriend(boolean isSuccess){
		if(isSuccess)
		{
			FriendFragment mFm = (FriendFragment) ((MainMenuActivityRadioBtn)context).arrayFm[2];
			if(delChild!=-1)
			{
				int sum = delGroup +1;
				for(int i=0;i<delGroup+1;i++)
				{
					if(delGroup==i)
					{
						sum = delChild+sum+1;
					}else
					{
						sum = sum + assort.getHashListUserInfo().getValueListIndex(i).size();
					}
				}
				mFm.eListView.closeAnimate(sum-1); 
				mFm.eListView.dismiss(sum-1);
			}
		}
		else
		{
			delChild = -1;
			delGroup = -1;
		}
		
	}
	
	/**
	 * Needs delGroup and delChild still set from the delete click, because delFriend keeps them on
	 * success. Removes the user and drops the group once it is empty, so every remaining group has
	 * a first member for its header. It then notifies the list and clears the pending indices.
	 */
	public void delFriendSuccess()
	{
		assort.getHashListUserInfo().getValueListIndex(delGroup).remove(
				assort.getHashListUserInfo().getValueListIndex(delGroup).get(delChild));
		if(assort.getHashListUserInfo().getValueListIndex(delGroup).size()==0)
		{
			assort.getHashListUserInfo().remove(delGroup);
		}
		notifyDataSetChanged();
		delChild = -1;
		delGroup = -1;
	}

	
	/**
	 * Builds a contact row without buttons. The holder is stored under the tag_hold_type6 key, and
	 * a recycled view lacking that key is replaced by a freshly inflated
	 * listitem_myfragment_mycarefllower row.
	 */
	public View getView1(View convertView,BaseVo.UserInfo mUserInfo) 
	{
		CareFollowerViewHolder holder = null;
		if (convertView == null) {
			holder = new CareFollowerViewHolder();
			convertView = inflater.inflate(R.layout.listitem_friend, null);
			holder.description = (TextView) convertView.findViewById(R.id.textview_schoolDepartMent);
			holder.userName = (TextView) convertView.findViewById(R.id.name); 
			holder.mImageView = (ImageView) convertView.findViewById(R.id.imageview_protrait);
			convertView.setTag(R.id.tag_hold_type6, holder);	
		} else {
			holder = (CareFollowerViewHolder) convertView.getTag(R.id.tag_hold_type6);
			if(holder==null)
			{
				holder = new CareFollowerViewHolder();
				convertView = inflater.inflate(R.layout.listitem_myfragment_mycarefllower, null);
				holder.description = (TextView) convertView.findViewById(R.id.textview_schoolDepartMent);
				holder.userName = (TextView) convertView.findViewById(R.id.name);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.imageview_protrait);
				convertView.setTag(R.id.tag_hold_type6, holder);
			}

		}
		if(mUserInfo.getNickName()!=null)
			holder.userName.setText(mUserInfo.getNickName());
		if (mUserInfo != null) {
			if (mUserInfo.getSchool() != null){
				holder.description.setText(mUserInfo.getSchool() + (mUserInfo.getSchoolDepartment()));
			}
		}
		if (mUserInfo.getPortraitUrl()!= null){
	
			mImageLoder.DisplayImage((mUserInfo.getPortraitUrl()),holder.mImageView);
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView mFrontText;
		Button mBackDelete;
		Button mBackEdit;
	}
	

	/**
	 * Child rows always come from getView2, the layout with the send and delete buttons.
	 */
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			 View convertView, ViewGroup parent) {
		BaseVo.UserInfo mCareFans = (BaseVo.UserInfo) assort.getHashListUserInfo().getValueIndex(groupPosition, childPosition);
		convertView = (View) getView2(groupPosition,childPosition,convertView,parent,mCareFans);	
	    return convertView;
      }
              
	         

		
	public int getChildrenCount(int groupPosition) {
		return assort.getHashListUserInfo().getValueListIndex(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		// A group is returned as its list of users.
		return assort.getHashListUserInfo().getValueListIndex(groupPosition);
	}

	public int getGroupCount() {
		return assort.getHashListUserInfo().size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_friend_group, null);
			convertView.setClickable(true);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.name);
		// Relies on the group holding at least one user; the header letter is recomputed from that
		// user's nickname rather than read from the group key.
		textView.setText(assort.getFirstChar(assort.getHashListUserInfo().getValueIndex(groupPosition, 0).getNickName()));
		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public AssortPinyinList getAssort() {
		return assort;
	}

	

	private class CareFollowerViewHolder {
		TextView description;
		TextView userName;
		ImageView mImageView;
		Button mBackDelete,mSend;
	}

	public int getDelGroup() {
		return delGroup;
	}

	public void setDelGroup(int delGroup) {
		this.delGroup = delGroup;
	}

	public int getDelChild() {
		return delChild;
	}

	public void setDelChild(int delChild) {
		this.delChild = delChild;
	}
	
	

	
	

}
