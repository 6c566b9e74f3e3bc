/*
 * Shows one user's home page: a pull-to-refresh list, fed by ListAdapterUserHome from several
 * lists, and a title-bar button that follows or unfollows that user. onCreate reads the user and
 * relation from the intent, builds the title bar and list, then posts the first request. Replies
 * arrive in updateObs, which fills the matching list and has MyHandrle send message 101 half a
 * second later. Message 101 ends the refresh animation and sets transcript mode back to normal.
 * The relation field picks the button label, the request flag and the toast text, and it is
 * flipped after a successful follow change.
 */
package com.quaronix.gbb.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quaronix.gbb.R;
import com.quaronix.gbb.adapter.ListAdapterUserHome;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.DatePhotoInfo;
import com.quaronix.gbb.bean.FirstPageMsgInfo;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.interfaces.TitleBarListener;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.view.PullToRefreshBase;
import com.quaronix.gbb.view.PullToRefreshListView2;
import com.quaronix.gbb.vo.MyVo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页
 *
 */
public class UserHomePageDel extends BaseActivity{
	public PullToRefreshListView2 contentListView;
	private PopupWindow popPress;
	private ListAdapterUserHome contentListAdapter = null;
	/**
	 * initData replaces this list with a new one before it builds the adapter, so the adapter
	 * holds that replacement and not this initial instance.
	 */
	public ArrayList<FirstPageMsgInfo> contentList = new ArrayList<FirstPageMsgInfo>();
	public ArrayList<MyVo.PhotoInfo> contentListUserPhoto = new ArrayList<MyVo.PhotoInfo>();
	public ArrayList<MyVo.PersionInfo> contentListUserCare = new ArrayList<MyVo.PersionInfo>();
	public ArrayList<MyVo.PersionInfo> contentListUserFollower = new ArrayList<MyVo.PersionInfo>();
	public ArrayList<DatePhotoInfo> contentListUserPhotoDate = new ArrayList<DatePhotoInfo>();
	/**
	 * Holds only a weak reference to the activity, so delayed refresh messages do not keep it
	 * alive; onDestroy clears its queue.
	 */
	private MyHandrle mHandle = new MyHandrle(UserHomePageDel.this);
	private UserInfo mUserInfo = null; 
	/**
	 * Relation to the shown user, taken from the intent and 0 by default; 1 and 3 count as already
	 * followed, 0 and 2 as not followed.
	 */
	private int releation = 0; 
	/**
	 * Set from the title-bar right view on the first tap, so that updateObs can relabel it after a
	 * follow change.
	 */
	private Button myRightBtn = null; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.output(getClass().getName().toString(), Thread.currentThread()
				.getStackTrace()[0].getMethodName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userhomepage);
		initData();
		
		// Posted so the request runs after onCreate returns, on the main thread's queue; it reads
		// mUserInfo, which initData has already set.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				CommandCenter.getInstace(UserHomePageDel.this).getFirstPageDatas().CmdUserHomePageGetWeiBoInfo(mUserInfo.userId, "", 50, UserHomePageDel.this.getClass().getName(), 0);
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending 101 and 102 messages so that none of them runs against a destroyed
		// activity.
		mHandle.removeCallbacksAndMessages(null);
	}
	
	public void initData(){
		
		if(getIntent() != null){
			mUserInfo = (UserInfo) getIntent().getSerializableExtra("");
			releation = getIntent().getIntExtra("relation", 0);
		}
		String releationStr = "关注";
		// Example: relation 3 gives the unfollow label, and relation 2 keeps the follow label.
		if(releation == 1 || releation == 3){
			releationStr = "取消关注";
		}
		new TitleBarListener(findViewById(R.id.titlebar), R.drawable.back, mUserInfo.landUsername, releationStr, 0){

			@Override
			public void titleBarRightAction(View view) {
				myRightBtn = (Button) view;
				String mNotice = (releation == 1 || releation == 3) ? "取消关注中" : "关注中";
				popPress = getPopupWindowProgressBar(mNotice +"请稍后", true, 0);
				popPress.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, -2, -2);
				// The flag is 1 when the user is currently followed and 0 otherwise; updateObs
				// handles the outcome as request type 2008.
				CommandCenter.getInstace(UserHomePageDel.this).getFirstPageDatas().CmdFirstPagegFollow(mUserInfo.userId +"", (releation == 1 || releation == 3) ? 1 : 0, UserHomePageDel.this.getClass().getName(), 0);
			}

			@Override
			public void titleBarLeftAction(View view) {
				UserHomePageDel.this.finish();
				UserHomePageDel.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}}; 
		
		contentList  = new ArrayList<FirstPageMsgInfo>();
		// The adapter receives the same list objects that updateObs later refills before it calls
		// notifyDataSetChanged.
		contentListAdapter = new ListAdapterUserHome(UserHomePageDel.this, 4, contentList, contentListUserPhotoDate, contentListUserCare, contentListUserFollower, mUserInfo);
		contentListView = (PullToRefreshListView2) findViewById(R.id.activity_my_action_contentlist);
		ListView ac =  contentListView.getRefreshableView();
		ac.setDivider(null);
		// Always-scroll keeps the list at its end as rows arrive; each refresh path disables it,
		// and message 101 sets it back to normal.
		ac.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		contentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2(){

			@Override
			public void onPullDownToRefresh() {
				ListView ac =  contentListView.getRefreshableView();
				ac.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				// Transcript mode is off during the pull so the list does not jump; message 101,
				// 500 ms later, ends the refresh animation.
				mHandle.sendEmptyMessageDelayed(101, 500);
			}
			@Override
			public void onPullUpToRefresh() {
				ListView ac =  contentListView.getRefreshableView();
				ac.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				// Message 102 ends the refresh and also appends 25 empty items to contentList.
				mHandle.sendEmptyMessageDelayed(102, 500);
			} 
		});
		ac.setAdapter(contentListAdapter);
	}

	
	@Override
	public void updateObs(DataForUI dataForUi) {

		// Request types 3001, 3002 and 3003 each refill one list and reset the view to the top,
		// while 2008 is the follow result; failures only show a message or end the refresh.
		boolean reqState = dataForUi.reqState;
		int requset = dataForUi.requestType;
		if (reqState) {
			switch (requset) {
			case 3001:
				
				// Each 3001 reply replaces the whole list, and a reply that is not a List leaves
				// it empty.
				contentListUserPhotoDate .clear();
				Object photoData = dataForUi.data;
				if (photoData instanceof List )
					contentListUserPhotoDate.addAll((List) photoData);
				contentListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				contentListAdapter.notifyDataSetChanged();
				contentListView.getRefreshableView().setSelection(0);
				mHandle.sendEmptyMessageDelayed(101, 500);
				break;
			case 3002:
				
				contentList .clear();
				Object listDatas = dataForUi.data;
				if (listDatas instanceof List )
					contentList.addAll((List) listDatas);
				contentListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				contentListAdapter.notifyDataSetChanged();
				contentListView.getRefreshableView().setSelection(0);
				mHandle.sendEmptyMessageDelayed(101, 500);
				break;
			case 3003:
				Object object2 = dataForUi.data;
				// The relation type of the first element picks the target list: 1 fills the cared
				// list and anything else fills the follower list, so one reply goes wholly to one
				// list.
				if(object2 instanceof List 
						&& (List)object2 != null && ((List)object2).size() > 0){
					if(((MyVo.PersionInfo)((List)object2).get(0)).getReleationTye() == 1){
						contentListUserCare.clear();
						contentListUserCare.addAll((List) object2);
					}else {
						contentListUserFollower.clear();
						contentListUserFollower.addAll((List) object2);
					}
				}
				contentListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				contentListAdapter.notifyDataSetChanged();
				contentListView.getRefreshableView().setSelection(0);
				mHandle.sendEmptyMessageDelayed(101, 500);
				break;
			case 2008:
				noticeMessage( (releation == 1 || releation == 3)?"取消关注成功":"关注成功", 1);
				popPress.dismiss();
				// Toggle: 1 or 3 becomes 0, and 0 or 2 becomes 1; the button text then follows the
				// new value.
				releation = (releation == 1 || releation == 3) ? 0 : 1;
				myRightBtn.setText((releation == 1) ? "取消关注" : "关注");
				break;
			}
		}else{
			// A failed follow change leaves relation as it is, so the message is chosen from the
			// current state.
			if(dataForUi.requestType == 2008){
				popPress.dismiss();
				noticeMessage((releation == 0 || releation == 2)?"网络异常，关注失败":"网络异常，取消关注失败", 1);
			}else if(dataForUi.requestType == 3003){
				noticeMessage(dataForUi.message, 1);
			}else if(dataForUi.requestType == 3002
					|| dataForUi.requestType == 3001
					|| dataForUi.requestType == 3003){
				// Failed 3001 and 3002 loads still send message 101 so the pull-to-refresh
				// animation stops.
				mHandle.sendEmptyMessageDelayed(101, 500);
			}
		}
	}

	static class MyHandrle extends Handler {
		private WeakReference<UserHomePageDel> mActivity;

		private MyHandrle(UserHomePageDel mUserHomePage) {
			mActivity = new WeakReference<UserHomePageDel>(mUserHomePage);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// Messages that arrive after the activity has been collected are ignored.
			UserHomePageDel mUserHomePage = mActivity.get();
			if (mUserHomePage != null) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				case 101:
					mUserHomePage.contentListView.onRefreshComplete();
					mUserHomePage.contentListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					break;
				case 102: {
					mUserHomePage.contentListView.onRefreshComplete();
					mUserHomePage.contentListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					
					// Example: with 10 rows, 25 empty items are added, making 35, and row 9 (the
					// old last row) is selected so the view stays where the user pulled.
					int selectLocation = mUserHomePage.contentList.size();
					for(int i  = 0; i < 25; i++){
						mUserHomePage.contentList.add(new FirstPageMsgInfo());
					}
					mUserHomePage.contentListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					mUserHomePage.contentListAdapter.notifyDataSetChanged();
					if(mUserHomePage.contentList.size() > selectLocation){
						mUserHomePage.contentListView.getRefreshableView().setSelection(selectLocation - 1);
					}
				}
					
					break;
				}
			}
		}

	}
}
