/*
 * Lists people linked to the user in a paged XListView: followed users when the intent title is
 * "关注的人", followers otherwise. That choice becomes type 1 or 2 and goes with each request. Startup
 * and pull-to-refresh ask for the first page with id 0. Load-more passes the last listed user's id
 * as the paging cursor. Replies arrive through updateObs as request type 3003. pullState 1
 * replaces the list, 2 appends to it, and onLoad returns it to 0 so the next request can start.
 */
package com.quaronix.gbb.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.adapter.ListAdapterUserHome;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.interfaces.TitleBarListener;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.vo.MyVo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class MyCareFollowerActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private XListView contentListView;
	private ListAdapterUserHome contentListAdapter = null;
	public ArrayList<MyVo.PersionInfo> contentListUserCare=new ArrayList<MyVo.PersionInfo>();
	
	private MyHandrle mHandle = new MyHandrle(this);
	
	public int type=1;
	int pullState = 0;// 0无状态 1用于刷新 2用于加载

	
	/**
	 * An id of 0 sets pullState to 1 so the reply replaces the list. Otherwise onLoadMore has
	 * already set 2. Each request asks for 25 people of the current type.
	 */
	public void CmdUseHomePageGetPersionInfo(long msgid) {
		if (msgid == 0) {
			pullState = 1;
		}
		CommandCenter.getInstace(this).getFirstPageDatas()
				.CmdUseHomePageGetPersionInfo(UserInfo.getInstance(false).userId, msgid + "", 25,type,getClass().getName(), 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.output(getClass().getName().toString(), Thread.currentThread()
				.getStackTrace()[0].getMethodName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_care_follower);
		initData();
		// Runs the first request from the main thread's queue once onCreate, and so initData, has
		// finished.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				CmdUseHomePageGetPersionInfo(0);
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
		// Drops any messages still queued for mHandle once the activity is gone.
		mHandle.removeCallbacksAndMessages(null);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// The intent must carry a "title" extra, or this throws NullPointerException. Any title
		// other than "关注的人" gives type 2.
		type=getIntent().getStringExtra("title").equals("关注的人")?1:2;
		new TitleBarListener(findViewById(R.id.titlebar), R.drawable.back,
				getIntent().getStringExtra("title"), 0) {

			@Override
			public void titleBarRightAction(View view) {

			}

			@Override
			public void titleBarLeftAction(View view) {
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}

		};

		// updateObs changes contentListUserCare and then notifies this adapter, so the list shown
		// is the one updateObs fills.
		contentListAdapter = new ListAdapterUserHome(this, 3,
				null, null, contentListUserCare, null, UserInfo.getInstance(false));

		contentListView = (XListView) findViewById(R.id.activity_my_carefollower_contentlist);
		contentListView.setDivider(null);
		contentListView.setXListViewListener(this);
		contentListView.setPullLoadEnable(true);
		contentListView.setOnScrollListener(new XListView.OnXScrollListener() {
			int visibleLastIndex = 0;
			int firstVisibleItem = 0;

			@Override
			public void onXScrolling(View arg0) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Compares the item count plus one with the last visible position. With 25 people
				// the target is 26, met when first=20 and visible=7.
				int itemLastIndex = contentListAdapter.getCount();
				int itemLastVisiableIndex = itemLastIndex + 1;
				Debug.output("scrooll1", "总条数0" + itemLastVisiableIndex);
				Debug.output("scrooll1", "总条数1" + visibleLastIndex);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& itemLastVisiableIndex == visibleLastIndex) {
					// Loading starts by scrolling only off the top and with more than 20 people;
					// otherwise the footer is hidden.
					if (firstVisibleItem != 0 && itemLastIndex > 20) {
						Debug.output("laqu", "停止滑动");
						contentListView.mFooterView.setVisibility(View.VISIBLE);
						contentListView.startLoadMore();
					} else {
						contentListView.mFooterView
								.setVisibility(View.INVISIBLE);
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				this.firstVisibleItem = firstVisibleItem;
				Debug.output("scroll", "最后可见" + visibleLastIndex);
			}
		});
		contentListView.setAdapter(contentListAdapter);
	}

	/**
	 * Called after every reply, success or failure. It reopens the pullState guard and stops both
	 * spinners.
	 */
	private void onLoad() {
		pullState = 0;
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// When idle, refresh asks for the first page again. If a request is already pending, the
		// header just closes.
		if (pullState == 0) {
			pullState = 1;
			CmdUseHomePageGetPersionInfo(0);

		} else {
			contentListView.stopRefresh();
			contentListView.setRefreshTime("刚刚");
		}
	}

	@Override
	public void onLoadMore() {
		// The guard stops a second load-more while any request is pending.
		if (pullState == 0) {
			pullState = 2;
			// The last person's user id is the paging cursor; with an empty list the load ends at
			// once.
			if (contentListUserCare.size() > 0)
				CmdUseHomePageGetPersionInfo(Long.valueOf(contentListUserCare.get(contentListUserCare.size() - 1).getUserId()));
			else
				onLoad();

		} else {
			contentListView.stopLoadMore();
		}

	}

	@Override
	public void updateObs(DataForUI dataForUi) {
		// Only request type 3003 is handled. On success, refresh replaces the list and scrolls to
		// the top, and load-more appends. On failure the spinners stop and the reply's message is
		// shown. onLoad runs in every handled case.
		boolean reqState = dataForUi.reqState;
		int requestType = dataForUi.requestType;
		if (reqState)
			switch (requestType) {
			case 3003:
				if (pullState == 1) {
					Object object = dataForUi.data;
					if (object instanceof List<?>) {
						// An empty refresh reply keeps the current list rather than clearing it.
						if((List<MyVo.PersionInfo>)object!=null&&((List<MyVo.PersionInfo>)object).size()>0){
							contentListUserCare.clear();
							contentListUserCare.addAll((List<MyVo.PersionInfo>)object);}
					}
					contentListAdapter.notifyDataSetChanged();
					contentListView.setSelection(0);
				} else if (pullState == 2) {
					// A non-List reply adds nothing, and the adapter is notified only when the
					// data is a List.
					Object object = dataForUi.data;
					if (object instanceof List<?>) {
						if((List<MyVo.PersionInfo>)object!=null&&((List<MyVo.PersionInfo>)object).size()>0){
							contentListUserCare.addAll((List<MyVo.PersionInfo>)object);}
						contentListAdapter.notifyDataSetChanged();
					}

				}
				onLoad();
				break;
			}
		else
			switch (dataForUi.requestType) {
			case 3003:
				onLoad();
				noticeMessage(dataForUi.message, 1);

				break;
			}

	}

	/**
	 * Holds the activity weakly and handles messages only while it exists. No message type gets
	 * extra handling beyond the default dispatch.
	 */
	static class MyHandrle extends Handler {
		private WeakReference<MyCareFollowerActivity> mActivity;

		private MyHandrle(MyCareFollowerActivity mMyCareFollowerActivity) {
			mActivity = new WeakReference<MyCareFollowerActivity>(
					mMyCareFollowerActivity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			MyCareFollowerActivity mMyCareFollowerActivity = mActivity.get();
			if (mMyCareFollowerActivity != null) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				default:
					break;
				}
			}
		}
	}
}
