/*
 * Shows the signed-in user's own posts in a paged XListView. onCreate builds the list, then posts
 * a first-page request with message id 0. Scrolling to the end, or pulling up, asks for the page
 * after the last shown message. Replies come back through updateObs as request type 3002. The
 * pullState field links each reply to its request: 1 replaces the list, 2 appends to it, and
 * onLoad resets it to 0 so the next load can start.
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
import com.quaronix.gbb.bean.FirstPageMsgInfo;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.interfaces.TitleBarListener;
import com.quaronix.gbb.utils.Debug;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class MyActionActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private XListView contentListView;
	private ListAdapterUserHome contentListAdapter = null;
	private List<FirstPageMsgInfo> contentList = new ArrayList<FirstPageMsgInfo>();
	private MyHandrle mHandle = new MyHandrle(this);

	int pullState = 0;// 0无状态 1用于刷新 2用于加载

	/**
	 * 获取微巴
	 * 
	 * @param msgid
	 */
	public void CmdUserHomePageGetWeiBoInfo(long msgid) {
		// An id of 0 marks a first-page request, so the reply replaces the list. Any other id
		// keeps the pullState of 2 that onLoadMore set, so the reply is appended. Each page asks
		// for 25 items.
		if (msgid == 0) {
			pullState = 1;
		}
		CommandCenter.getInstace(this).getFirstPageDatas()
				.CmdUserHomePageGetWeiBoInfo(UserInfo.getInstance(false).userId, msgid + "", 25,
						getClass().getName(), 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.output(getClass().getName().toString(), Thread.currentThread()
				.getStackTrace()[0].getMethodName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_action);
		initData();
		// The first request runs from the main thread's queue once onCreate has returned, after
		// initData has set up the adapter and list.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				CmdUserHomePageGetWeiBoInfo(0);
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
		// Drops anything still queued on mHandle so no message reaches the handler after the
		// activity is destroyed.
		mHandle.removeCallbacksAndMessages(null);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		new TitleBarListener(findViewById(R.id.titlebar), R.drawable.back,
				getString(R.string.myaction), 0) {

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

		// updateObs changes contentList and then calls notifyDataSetChanged on this adapter, so
		// the two must stay the same list.
		contentListAdapter = new ListAdapterUserHome(this, 1,
				contentList, null, null, null, UserInfo.getInstance(false));

		contentListView = (XListView) findViewById(R.id.activity_my_action_contentlist);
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
				// The item count plus one is compared with the last visible position from
				// onScroll. With 25 items the target is 26, which matches when first=20 and
				// visible=7 (20+7-1=26).
				int itemLastIndex = contentListAdapter.getCount();
				int itemLastVisiableIndex = itemLastIndex + 1;
				Debug.output("scrooll1", "总条数0" + itemLastVisiableIndex);
				Debug.output("scrooll1", "总条数1" + visibleLastIndex);
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& itemLastVisiableIndex == visibleLastIndex) {
					// Auto-loading starts only when the list is not at its top and holds more than
					// 20 items. A full first page of 25 qualifies; a short page of 15 just hides
					// the footer.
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
				// Position of the last row on screen, which the idle check in onScrollStateChanged
				// reads.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				this.firstVisibleItem = firstVisibleItem;
				Debug.output("scroll", "最后可见" + visibleLastIndex);
			}
		});
		contentListView.setAdapter(contentListAdapter);
	}

	/**
	 * Every request ends here, on success or failure. Setting pullState back to 0 reopens the
	 * guard in onLoadMore, and both header and footer spinners stop.
	 */
	private void onLoad() {
		pullState = 0;
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime("刚刚");
	}

	/**
	 * Both branches only close the header. No request is sent from here, so only the startup call
	 * sets pullState to 1.
	 */
	@Override
	public void onRefresh() {
		if (pullState == 0) {
			contentListView.stopRefresh();
			contentListView.setRefreshTime("刚刚");
		} else {
			contentListView.stopRefresh();
			contentListView.setRefreshTime("刚刚");
		}
	}

	@Override
	public void onLoadMore() {
		// While a request is pending, pullState is not 0, so a second load-more only closes the
		// footer.
		if (pullState == 0) {
			pullState = 2;
			// With an empty list no request is sent, so onLoad runs at once to reset pullState and
			// stop the spinner.
			if (contentList.size() > 0)
				CmdUserHomePageGetWeiBoInfo(Long.valueOf(contentList.get(
						contentList.size() - 1).getMsgInfoDirect().getMsg_id()));
			else
				onLoad();

		} else {
			contentListView.stopLoadMore();
		}

	}

	@Override
	public void updateObs(DataForUI dataForUi) {
		// Only request type 3002 is handled. On success, pullState 1 clears and refills the list,
		// pullState 2 appends a non-empty page, and onLoad then always runs. On failure the
		// spinners stop and the reply's message is shown.
		boolean reqState = dataForUi.reqState;
		int requestType = dataForUi.requestType;
		if (reqState)
			switch (requestType) {
			case 3002:
				if (pullState == 1) {
					contentList.clear();
					Object object = dataForUi.data;
					if (object instanceof List<?>) {
						contentList.addAll((List<FirstPageMsgInfo>) object);
					}
					// With transcript mode off, new data does not scroll the list to the bottom,
					// and setSelection(0) shows the fresh first page from the top.
					contentListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
					contentListAdapter.notifyDataSetChanged();
					contentListView.setSelection(0);
				} else if (pullState == 2) {
					Object object = dataForUi.data;
					if (object instanceof List<?>) {
						if (((List<?>) object).size() > 0) {
							contentList.addAll((List<FirstPageMsgInfo>) object);
						}
					}
					contentListAdapter.notifyDataSetChanged();

				}
				onLoad();
				break;
			}
		else
			switch (dataForUi.requestType) {
			case 3002:
				onLoad();
				noticeMessage(dataForUi.message, 1);
				break;
			}

	}

	/**
	 * Keeps only a weak reference, so a queued message does not hold the activity. Messages are
	 * handled only while it is still alive, and case 102 just reads the list size.
	 */
	static class MyHandrle extends Handler {
		private WeakReference<MyActionActivity> mActivity;

		private MyHandrle(MyActionActivity mMyActionActivity) {
			mActivity = new WeakReference<MyActionActivity>(mMyActionActivity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			MyActionActivity mMyActionActivity = mActivity.get();
			if (mMyActionActivity != null) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				case 102:
					mMyActionActivity.contentList.size();
					break;
				default:
					break;
				}
			}
		}
	}
}
