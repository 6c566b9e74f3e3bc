/*
 * Shows the comment list for one message and lets the user add a comment to it. The message detail
 * comes in through the Intent, and pages of up to 25 comments are requested through CommandCenter
 * as request type 2005. Replies come back in updateObs, which replaces or extends the shared
 * contentList depending on pullState. pullState is set before each request and reset by onLoad
 * once a reply has been handled. A comment sent from MsgSendActivty is put at the front of the
 * list in onActivityResult.
 */
package com.quaronix.gbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;

import com.quaronix.gbb.R;
import com.quaronix.gbb.adapter.ListAdapterFirstPageComment;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.FirstPageMsgInfoDetail;
import com.quaronix.gbb.data.BaseDatas;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.interfaces.TitleBarListener;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.vo.FirstPageVo;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * 
 * @description 首頁評論界面
 */
public class FirstPageCommentActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private ListAdapterFirstPageComment contentListAdapter = null;
	private XListView contentListView;
	private List<FirstPageVo.CommentInfo> contentList = new ArrayList<FirstPageVo.CommentInfo>();

	private MyHandrle mHandle = new MyHandrle(FirstPageCommentActivity.this);
	public FirstPageMsgInfoDetail mFirstPageMsgInfoDetail;

	// 0：初始状态，1：下拉刷新，2：上拉加载
	int pullState = 0;

	/**
	 * Holds the activity only weakly, so a queued message cannot keep a finished activity alive;
	 * messages are dispatched only while it still exists.
	 */
	static class MyHandrle extends Handler {

		private WeakReference<FirstPageCommentActivity> mActivity;

		private MyHandrle(FirstPageCommentActivity mFirstPageFragment) {
			mActivity = new WeakReference<FirstPageCommentActivity>(mFirstPageFragment);
		}

		@Override
		public void dispatchMessage(Message msg) {
			FirstPageCommentActivity mFirstPageFragment = mActivity.get();
			if (mFirstPageFragment != null) {
				super.dispatchMessage(msg);
				switch (msg.what) {

				}
			}
		};
	}

	/**获取评论列表
	 * @param startCommentId 起始评论id，0表示从头获取
	 */
	public void CmdFirstPageGetWeiBoComment(long startCommentId) {
		// A start id of 0 means a full reload, so pullState becomes 1 and updateObs will replace
		// the list. Paging calls come from onLoadMore, which has already set pullState to 2.
		if (startCommentId == 0) {
			pullState = 1;
		}
		FirstPageVo.CmdFirstPageGetWeiBoComment.Builder mBuilder = FirstPageVo.CmdFirstPageGetWeiBoComment.newBuilder();
		mBuilder.setRequest(BaseDatas.getRequest(2005));
		mBuilder.setMsgId(Long.valueOf(mFirstPageMsgInfoDetail.getMsg_id()));
		mBuilder.setStartCommentMsgId(startCommentId);
		mBuilder.setMaxCount(25);// 25条

		CommandCenter.getInstace(FirstPageCommentActivity.this).getFirstPageDatas()
				.CmdFirstPageGetWeiBoComment(mBuilder, FirstPageCommentActivity.this.getClass().getName(), 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_page_comment);
		// 初始化数据
		initData();
		// Posting the first request runs it after onCreate returns, once initData has built the
		// adapter and list view that the reply fills.
		new Handler().post(new Runnable() {
			public void run() {
				CmdFirstPageGetWeiBoComment(0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		// 获取第一页跳转过来的数据
		if (getIntent() != null) {
			mFirstPageMsgInfoDetail = (FirstPageMsgInfoDetail) getIntent().getSerializableExtra("");
		}
		// 回复第一页的消息
		Button mBtn = (Button) findViewById(R.id.button_comment);
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(FirstPageCommentActivity.this, MsgSendActivty.class);
				mIntent.putExtra("msgId", mFirstPageMsgInfoDetail.getMsg_id());
				mIntent.putExtra("fromclass", FirstPageCommentActivity.this.getClass().getName());
				startActivityForResult(mIntent, 1000);

			}
		});
		// 标题栏
		new TitleBarListener(findViewById(R.id.titlebar), null, R.drawable.back, "评论信息", null, 0, getResources().getColor(R.color.mainmenu_bottom)) {
			@Override
			public void titleBarRightAction(View arg0) {

			}

			public void titleBarLeftAction(View arg0) {

				super.titleBarLeftAction(arg0);
				finish();
			};
		};

		contentListAdapter = new ListAdapterFirstPageComment(FirstPageCommentActivity.this, contentList, mFirstPageMsgInfoDetail);
		contentListView = (XListView) findViewById(R.id.contentlist);
		contentListView.setDivider(null);
		contentListView.setPullLoadEnable(true);
		contentListView.setXListViewListener(this);
		// Auto-loads at the bottom. Example: with 25 adapter items the target index is 26, and the
		// load starts only when the scroll goes idle with position 26 as the last visible row. It
		// also needs a first visible row other than 0 and more than 20 items. With 15 items the
		// footer is hidden instead.
		contentListView.setOnScrollListener(new XListView.OnXScrollListener() {
			int visibleLastIndex = 0;
			int firstVisibleItem = 0;

			@Override
			public void onXScrolling(View arg0) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// item总数量
				int itemLastIndex = contentListAdapter.getCount();
				int itemLastVisiableIndex = itemLastIndex + 1;
				Debug.output("scrooll1", "总条数0" + itemLastVisiableIndex);
				Debug.output("scrooll1", "总条数1" + visibleLastIndex);

				// 手指停止滑动且到底部了
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& itemLastVisiableIndex == visibleLastIndex) {
					if (firstVisibleItem != 0 && itemLastIndex > 20) {
						Debug.output("laqu", "停止滑动");
						contentListView.mFooterView.setVisibility(View.VISIBLE);
						contentListView.startLoadMore();
					} else {
						contentListView.mFooterView.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				this.firstVisibleItem = firstVisibleItem;
				Debug.output("scroll", "最后可见" + visibleLastIndex);

			}
		});
		contentListView.setAdapter(contentListAdapter);

		mHandle.post(new Runnable() {
			public void run() {
			}
		});

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		super.onActivityResult(requestCode, resultCode, arg2);
		// 1000 is the request code given to MsgSendActivty. The returned comment is inserted at
		// index 0 because the adapter reads contentList directly.
		if (resultCode == RESULT_OK && requestCode == 1000) {
			// 发送评论，更新评论返回
			if (arg2 != null) {
				Serializable mObject = arg2.getSerializableExtra("key_onresult_send");
				if (mObject instanceof FirstPageVo.CommentInfo) {

					contentList.add(0, (FirstPageVo.CommentInfo) mObject);
					contentListView.setTranscriptMode(contentListView.TRANSCRIPT_MODE_DISABLED);
					contentListAdapter.notifyDataSetChanged();
					if (contentList.size() > 0) {
						contentListView.setSelection(1);
					}
				}
			}
		}
	}

	/**
	 * Putting pullState back to 0 is what lets onRefresh and onLoadMore send again. If it were
	 * skipped after a reply, every later pull would be refused.
	 */
	private void onLoad() {
		pullState = 0;
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// Only one request may be pending; a pull made while one is running just closes its
		// refresh header.
		if (pullState == 0) {
			pullState = 1;
			CmdFirstPageGetWeiBoComment(0);
		} else {
			contentListView.stopRefresh();
			contentListView.setRefreshTime("刚刚");
		}
	}

	@Override
	public void onLoadMore() {
		if (pullState == 0) {
			pullState = 2;
			// 从最后一条评论继续加载
			if (contentList.size() > 0) {
				// The last comment's id is the cursor for the next page. With an empty list there
				// is nothing to page from, so the state is reset at once.
				CmdFirstPageGetWeiBoComment(contentList.get(contentList.size() - 1).getCommentMsgId());
			} else {
				onLoad();
			}
		} else {
			contentListView.stopLoadMore();
		}
	}

	@Override
	public void updateObs(DataForUI dataForUi) {
		// For type 2005, pullState 1 replaces the list and pullState 2 appends the reply only if
		// it is non-empty. Both success and failure end in onLoad, and other request types are
		// ignored.
		boolean reqState = dataForUi.reqState;
		int requset = dataForUi.requestType;
		if (reqState) {
			switch (requset) {
			case 2005: {
				// 配置数据
				if (pullState == 1) {
					contentList.clear();
					Object object = dataForUi.data;
					if (object instanceof List<?>) {
						contentList.addAll((List<FirstPageVo.CommentInfo>) object);
					}

					contentListAdapter.notifyDataSetChanged();
					if (contentList.size() > 0) {
						contentListView.setSelection(1);
					}

				} else if (pullState == 2) {
					Object object = dataForUi.data;

					if (object instanceof List<?>) {
						if (((List<FirstPageVo.CommentInfo>) object).size() > 0) {
							contentList.addAll((List<FirstPageVo.CommentInfo>) object);
							contentListAdapter.notifyDataSetChanged();
						}

					}
				}

				// 事件状态复位
				onLoad();

				break;
			}

			}
		} else {
			if (dataForUi.requestType == 2005) {
				noticeMessage(dataForUi.message, 0);
				// 事件状态复位
				onLoad();
			}
		}
	}
}
