/*
 * Lists users in a mode chosen by the intent's KEY_CMDID value: 5005 pages through school friends,
 * 5003 loads nearby people, 5006 loads friend info, and 5004 shows the single user passed in the
 * intent. onCreate builds the list through initData and then posts the first request for that
 * mode. Replies come back through updateObs, which fills contentListUserCare, refreshes the
 * adapter and stops the XListView loaders through onLoad. Refresh and load-more re-issue requests
 * only for modes that support them; otherwise they just call onLoad.
 */
package com.quaronix.gbb.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.adapter.ListAdapterUserInfo;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.interfaces.TitleBarListener;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.vo.BaseVo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class UserinfoActivity extends BaseActivity implements XListView.IXListViewListener{

	/**
	 * Intent key for the mode value that initData stores in cmdId.
	 */
	public static final String KEY_CMDID = "key_CMID";
	private XListView contentListView;
	private ListAdapterUserInfo contentListAdapter = null;
	/**
	 * The one list the adapter shows in every mode; it is refilled or appended to in place.
	 */
	public ArrayList<BaseVo.UserInfo> contentListUserCare = new ArrayList<BaseVo.UserInfo>();
	/**
	 * Reacts to no message type; onDestroy clears its queue.
	 */
	private MyHandrle mHandle = new MyHandrle(UserinfoActivity.this);
	public int cmdId = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.output(getClass().getName().toString(), Thread.currentThread()
				.getStackTrace()[0].getMethodName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		initData();
		
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				// The location is built from MyApplication's lat and lon as they are at the moment
				// of each request.
				com.quaronix.gbb.vo.BaseVo.Location.Builder location  = com.quaronix.gbb.vo.BaseVo.Location.newBuilder();
				location.setLat(MyApplication.lat);
				location.setLon(MyApplication.lon);
				// Mode 5004 sends nothing here, because its one user came from the intent.
				if(cmdId == 5005){
					CommandCenter.getInstace(UserinfoActivity.this).getFirstPageDatas().CmdFindSchoolFriend(location, null,null, UserInfo.getInstance(false).school_id, 0, 0, getClass().getName(), 0);
				}else if(cmdId == 5003){
					CommandCenter.getInstace(UserinfoActivity.this).getFirstPageDatas().CmdNearPerson(location, getClass().getName(), 0);
				}else if (cmdId == 5006) {
					CommandCenter.getInstace(UserinfoActivity.this).getFirstPageDatas().CmdGetFriendInfo(0, getClass().getName(), 0);
				}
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
		mHandle.removeCallbacksAndMessages(null);
	}
	
	BaseVo.UserInfo usrInfo;
	public void initData() {
		
		// Must run before the request posted in onCreate, which branches on cmdId.
		cmdId = getIntent().getIntExtra( KEY_CMDID, 0);
		if(cmdId == 5004){
			usrInfo = (BaseVo.UserInfo) getIntent().getSerializableExtra("");
			contentListUserCare.add(usrInfo);
		}
		new TitleBarListener(findViewById(R.id.titlebar), R.drawable.back, getIntent().getStringExtra("title"), 0){

			@Override
			public void titleBarRightAction(View view) {
			}

			@Override
			public void titleBarLeftAction(View view) {
				UserinfoActivity.this.finish();
				UserinfoActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}}; 
		
		contentListAdapter = new ListAdapterUserInfo(UserinfoActivity.this, contentListUserCare);
		contentListView = (XListView) findViewById(R.id.xlistview);
		contentListView.setDivider(null);
		// 自动加载可用
		contentListView.setPullLoadEnable(true);
		// 下拉刷新可用
		contentListView.setPullRefreshEnable(true);
		contentListView.setAdapter(contentListAdapter);
		contentListView.setXListViewListener(this);
		contentListView.setOnScrollListener(new XListView.OnXScrollListener() {
			
			int visibleLastIndex= 0;//最后一条可见的索引
			int firstVisibleItem = 0;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemLastIndex = contentListAdapter.getCount();
				// Row index one past the adapter's last item; equality with visibleLastIndex marks
				// the end of the list. Example: 10 items give 11, which is reached when the last
				// visible row index is 11.
				int itemLastVisiableIndex = itemLastIndex + 1;
			Debug.output("scrooll1","总条数0" + itemLastVisiableIndex);
	Debug.output("scrooll1","总条数1" + visibleLastIndex);
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && itemLastVisiableIndex == visibleLastIndex){
					// A non-zero first visible row means the list has scrolled, so a list that
					// fits on one screen keeps the footer hidden.
					if(firstVisibleItem != 0 && cmdId == 5005){
						contentListView.mFooterView.setVisibility(View.VISIBLE);
					}else{
						contentListView.mFooterView.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstItem, int visibleItemCount,
					int totalItemCount) {
				// Example: with first row 4 and 8 rows visible, the last visible index is 11.
				visibleLastIndex = firstItem + visibleItemCount - 1;
				firstVisibleItem = firstItem;
	Debug.output("scroll","最后可见" + visibleLastIndex);
				
			}

			@Override
			public void onXScrolling(View paramView) {
			}});
	}
	
	public void addTestData(){
		// Does nothing unless debug mode is on; it replaces the list with one fixed sample user,
		// built with buildPartial so that required fields are not checked.
		if(Debug.getDebug()){
			contentListUserCare.clear();
			List<com.quaronix.gbb.vo.BaseVo.UserInfo> mList = new ArrayList<com.quaronix.gbb.vo.BaseVo.UserInfo>();
			com.quaronix.gbb.vo.BaseVo.UserInfo.Builder mUserInfo = com.quaronix.gbb.vo.BaseVo.UserInfo.newBuilder();
			mUserInfo.setNickName("测试用户");
			mUserInfo.setSchool("临沂大学");
			mUserInfo.setSchoolDepartment("信息工程大学");
			mUserInfo.setLandUserName("13800000000");
			mList.add(mUserInfo.buildPartial());
			
			contentListUserCare.addAll(mList);
			contentListAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void updateObs(DataForUI dataForUi) {

		boolean reqState = dataForUi.reqState;
		int requset = dataForUi.requestType;
		if (reqState) {
			switch (requset) {
			case 5002:
				// An accept result matters only in friend-info mode, where the adapter records it.
				if(cmdId == 5006){
					contentListAdapter.resultAccept(true);
					contentListAdapter.notifyDataSetChanged();
				}
				break;
			case 5003:
			case 5006:
				Object listData = dataForUi.data;
				// An empty or non-list reply keeps the current rows but still stops the loaders.
				if(listData instanceof List && (List)listData != null && ((List)listData).size() > 0){
					contentListUserCare.clear();
					contentListUserCare.addAll((List)listData);
				}
				contentListAdapter.notifyDataSetChanged();
				onLoad();
				break;
			case 5005:
				List<BaseVo.UserInfo> userList = (List) dataForUi.data;
				// When the list is empty the reply is taken as the first page; otherwise it is a
				// load-more page.
				if(contentListUserCare.size() == 0){
					if(userList instanceof List ){
						if(userList != null && userList.size() > 0){
							contentListUserCare.clear();
							contentListUserCare.addAll(userList);
						}
					}
				}else{
					// 加载更多：末尾用户不同时追加
					if(userList != null && userList.size() > 0 && contentListUserCare.get(contentListUserCare.size() - 1).getUserId() != userList.get(userList.size() - 1).getUserId()){
						contentListUserCare.addAll(userList);
					}
				}
				contentListAdapter.notifyDataSetChanged();
				onLoad();
				break;
			default:break;
			}
		}else{
			// Failures in the list modes show a message and stop the loaders so the spinner does
			// not keep running.
			if(dataForUi.requestType == 5006
					|| dataForUi.requestType == 5003
					|| dataForUi.requestType == 5005
					|| dataForUi.requestType == 5004){
				noticeMessage(dataForUi.message, 1);
				onLoad();
			}else if(dataForUi.requestType == 5002){
				// A failed 5002 resets the adapter's accept state only in friend-info mode, but
				// the message is shown in every mode.
				if(cmdId == 5006){
					contentListAdapter.resultAccept(false);
					onLoad();
				}
				noticeMessage(dataForUi.message, 1);
			}
		}
	}
	
	private void onLoad() {
		// Both loaders are stopped, because callers do not track which one was started.
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Only the nearby and friend-info modes reload on pull; the school-friend and single-user
		// modes just stop the spinner.
		if(cmdId == 5003 || cmdId == 5006){
			com.quaronix.gbb.vo.BaseVo.Location.Builder location  = com.quaronix.gbb.vo.BaseVo.Location.newBuilder();
			location.setLat(MyApplication.lat);
			location.setLon(MyApplication.lon);
			if(cmdId == 5003){
				CommandCenter.getInstace(UserinfoActivity.this).getFirstPageDatas().CmdNearPerson(location, getClass().getName(), 0);
			}else if (cmdId == 5006) {
				CommandCenter.getInstace(UserinfoActivity.this).getFirstPageDatas().CmdGetFriendInfo(0, getClass().getName(), 0);
			}
		}else{
			onLoad();
		}
	}

	@Override
	public void onLoadMore() {
		if(cmdId == 5005){

			com.quaronix.gbb.vo.BaseVo.Location.Builder location  = com.quaronix.gbb.vo.BaseVo.Location.newBuilder();
			location.setLat(MyApplication.lat);
			location.setLon(MyApplication.lon);
			long uid = 0;
			// With nothing loaded there is no last user id to page from, so load-more just ends.
			if(contentListUserCare.size() == 0){
				onLoad();
			}else{
				// The last loaded user's id is the paging cursor, and updateObs case 5005 appends
				// the reply.
				uid = contentListUserCare.get(contentListUserCare.size() - 1).getUserId();
				CommandCenter.getInstace(UserinfoActivity.this).getFirstPageDatas().CmdFindSchoolFriend(location, null,null, UserInfo.getInstance(false).school_id, 0, uid, getClass().getName(), 0);
			}
		}else{
			onLoad();
		}
	}
	

	static class MyHandrle extends Handler {
		private WeakReference<UserinfoActivity> mActivity;

		private MyHandrle(UserinfoActivity mUserHomePage) {
			mActivity = new WeakReference<UserinfoActivity>(mUserHomePage);
		}

		@Override
		public void dispatchMessage(Message msg) {
			UserinfoActivity mUserHomePage = mActivity.get();
			// Messages that arrive after the activity has been collected are dropped.
			if (mUserHomePage != null) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				default:
					break;
				}
			}
		}

	}
}
