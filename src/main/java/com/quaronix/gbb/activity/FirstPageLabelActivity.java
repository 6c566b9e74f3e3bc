/*
 * Shows a feed of messages for one label, with filters for the relation type (two radio buttons),
 * the range (a popup menu with four choices) and the app-wide location. getMsgInfoPullDown
 * requests the newest page with start id 0, and getMsgInfoPullUp requests from the last loaded
 * message's id. Both build the same search condition from the current filter fields. updateObs
 * compares the ids of the reply with those already in contentList to decide whether to append,
 * replace or drop it. It also forwards delete results to the adapter. Any filter change clears the
 * list and then refreshes it.
 */
package com.quaronix.gbb.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.adapter.ImageListAdapter;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.FirstPageMsgInfo;
import com.quaronix.gbb.constant.Constants;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.FirstPageVo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * 
 * @description 首頁標籤
 */
public class FirstPageLabelActivity extends BaseActivity implements XListView.IXListViewListener {

	private ImageListAdapter contentListAdapter = null;
	private XListView contentListView;
	public static final String KEY_LABEL = "key_label";
	private List<FirstPageMsgInfo> contentList;
	RadioButton mRadioBtn0;
	RadioButton mRadioBtn1;
	private MyHandrle mHandle = new MyHandrle(FirstPageLabelActivity.this);
	private long startId = 0;
	// 與選擇標籤對應
	private int label = 0;
	// 0:全部1:本市2:本學校3:本專業
	int search_range_type = 0;
	private PopupWindow popupPersonMenu;
	private RelativeLayout popupContent;

	TextView textviewPopwindow;
	private int stop_position;

	static class MyHandrle extends Handler {
		private WeakReference<FirstPageLabelActivity> mActivity;

		private MyHandrle(FirstPageLabelActivity mFirstPageFragment) {
			mActivity = new WeakReference<FirstPageLabelActivity>(mFirstPageFragment);
		}

		@Override
		public void dispatchMessage(Message msg) {
			FirstPageLabelActivity mFirstPageFragment = mActivity.get();
			if (mFirstPageFragment != null) {
				super.dispatchMessage(msg);
				switch (msg.what) {

				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.output(FirstPageLabelActivity.this.getClass().getName().toString(), Thread.currentThread().getStackTrace()[0].getMethodName());
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.fragment_firstpage);
		// 獲取從首頁過來的對應標籤
		if (getIntent() != null) {
			// The label defaults to 0 when the extra is missing, and it is sent to the server as
			// label + 1.
			label = getIntent().getIntExtra(KEY_LABEL, 0);
		}
		// 初始化數據
		initData();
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
		// Undoes the registration made in onCreate and drops queued runnables, such as the first
		// refresh, so none of them runs after destruction.
		MyApplication.getInstance().deleteActivity(this);
		mHandle.removeCallbacksAndMessages(null);
	}

	@Override
	public void updateObs(DataForUI msg) {
		// The parameter is already a DataForUI, so this check only rejects null.
		if (msg instanceof DataForUI) {
			boolean reqState = msg.reqState;
			int requset = msg.requestType;
			if (reqState) {
				switch (requset) {
				case 2001: {
					FirstPageMsgInfo data = (FirstPageMsgInfo) msg.data;
					break;
				}

				case 2002: {

					List<FirstPageMsgInfo> mFirstPageMsgInfoList = null;
					Object object = msg.data;
					if (object instanceof List<?>) {
						mFirstPageMsgInfoList = (List<FirstPageMsgInfo>) msg.data;
					}
					if (mFirstPageMsgInfoList != null && mFirstPageMsgInfoList.size() != 0) {
						long minId;
						// 當前集合沒有数据
						if (contentList.size() == 0) {
							minId = 0;
						} else {
							minId = Long.valueOf(contentList.get(contentList.size() - 1).getMsgInfoDirect().getMsg_id());
						}

						// 当前集合有数据
						long maxId = 0;
						if (contentList.size() > 0 && !TextUtils.isEmpty(contentList.get(0).getMsgInfoDirect().getMsg_id())) {
							if (contentList.size() == 0) {
								maxId = 0;
							} else {
								maxId = Long.valueOf(contentList.get(0).getMsgInfoDirect().getMsg_id());
							}
						}
						long maxIdBack = 0;
						// 返回数据的最大id
						if (!TextUtils.isEmpty(mFirstPageMsgInfoList.get(0).getMsgInfoDirect().getMsg_id())) {
							maxIdBack = Long.valueOf(mFirstPageMsgInfoList.get(0).getMsgInfoDirect().getMsg_id());
						}

						// 当前数据是历史数据
						if ((maxIdBack < minId)) {
							contentList.addAll(mFirstPageMsgInfoList);
							contentListAdapter.notifyDataSetChanged();
							onLoad();

						} else if (maxIdBack >= maxId) {
							// 最新数据，刷新
							contentList.clear();
							contentList.addAll(mFirstPageMsgInfoList);
							contentListAdapter.notifyDataSetChanged();
							onLoad();
							contentListView.setSelection(0);

						} else {
							// 未知情况
							onLoad();
						}
					} else {
						onLoad();
					}

					break;
				}
				case 2009: {
					// Deletion results go to the adapter, which is given the outcome and a message
					// to show.
					contentListAdapter.deleteResult(true, "删除成功");
					break;
				}

				}

			} else {

				// A failed feed request keeps the current list and only closes the refresh and
				// load-more indicators.
				if (msg.requestType == 2002) {
					onLoad();
				} else if (msg.requestType == 2009) {
					disMissPopupWindowPress();
					contentListAdapter.deleteResult(false, msg.message);
				}
			}
		}
	}

	/**获取首头数据
	 * @param searchCondition
	 */
	public void getMsgInfo(FirstPageVo.SearchCondition.Builder searchCondition, long startId, int getCount) {
		// The page size is fixed at 25 here, whatever getCount holds.
		CommandCenter.getInstace(FirstPageLabelActivity.this).getFirstPageDatas()
				.getMsgInfo(searchCondition, startId, 25, FirstPageLabelActivity.this.getClass().getName(), 0);
	}

	public void initData() {
		Button mBtn = (Button) this.findViewById(R.id.button_back);
		mBtn.setVisibility(View.VISIBLE);
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FirstPageLabelActivity.this.finish();
				FirstPageLabelActivity.this.overridePendingTransition(R.anim.keep_exit, R.anim.push_down_out);
			}
		});
		Debug.output("threadid", "oncreate" + Thread.currentThread().getId());
		mRadioBtn0 = (RadioButton) findViewById(R.id.myfragment_radiobutton0);
		mRadioBtn1 = (RadioButton) findViewById(R.id.myfragment_radiobutton1);
		// A change on either radio button empties the list before the refresh, so old rows are not
		// shown under the new relation type.
		mRadioBtn1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				Debug.output("threadid", "radiobutton" + Thread.currentThread().getId());
				contentList.clear();
				contentListAdapter.notifyDataSetChanged();
				getMsgInfoPullDown();
			}
		});

		mRadioBtn0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				Debug.output("threadid", "radiobutton" + Thread.currentThread().getId());
				contentList.clear();
				contentListAdapter.notifyDataSetChanged();
				getMsgInfoPullDown();
			}
		});
		// 范围选择菜单
		showWindow();

		contentList = new ArrayList<FirstPageMsgInfo>();
		contentListAdapter = new ImageListAdapter(FirstPageLabelActivity.this, 0, contentList);
		contentListView = (XListView) findViewById(R.id.fragemetn_firstpage_contentlist);

		contentListView.setDivider(null);
		contentListView.setPullLoadEnable(true);
		contentListView.setXListViewListener(this);
		// Same bottom detection as the comment screen. With N adapter items, the load starts when
		// the scroll goes idle with position N + 1 as the last visible row. It also needs the
		// first visible row not to be 0 and N to be over 20.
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

		// Posted so the first refresh runs after onCreate has finished. It goes through mHandle so
		// onDestroy can cancel it.
		mHandle.post(new Runnable() {
			@Override
			public void run() {
				getMsgInfoPullDown();
			}
		});
	}

	/**
	 * Every filter is read fresh when the request is built. The relation type is 1 when the second
	 * radio button is checked and 0 otherwise. Example: label 2 with the "本市" range sends label
	 * type 3 and range type 1.
	 */
	private void getMsgInfoPullDown() {
		// 下拉刷新
		startId = 0;
		FirstPageVo.SearchCondition.Builder mSearchCondition = FirstPageVo.SearchCondition.newBuilder();
		int releationType;
		if (mRadioBtn1.isChecked()) {
			releationType = 1;
		} else {
			releationType = 0;
		}

		String lon = MyApplication.lon;
		String lat = MyApplication.lat;
		BaseVo.Location.Builder mLocation = BaseVo.Location.newBuilder();
		mLocation.setLat(lat);
		mLocation.setLon(lon);
		mSearchCondition.setLocation(mLocation);
		mSearchCondition.setSearchReleationType(releationType);
		mSearchCondition.setSearchRangeType(search_range_type);
		mSearchCondition.setLabelType(label + 1);
		// 下拉刷新提交0区分类型
		getMsgInfo(mSearchCondition, startId, 25);

	}

	private void getMsgInfoPullUp() {

		FirstPageVo.SearchCondition.Builder mSearchCondition = FirstPageVo.SearchCondition.newBuilder();
		int releationType;
		if (mRadioBtn1.isChecked()) {
			releationType = 1;
		} else {
			releationType = 0;
		}

		String lon = MyApplication.lon;
		String lat = MyApplication.lat;
		BaseVo.Location.Builder mLocation = BaseVo.Location.newBuilder();
		mLocation.setLat(lat);
		mLocation.setLon(lon);
		mSearchCondition.setLocation(mLocation);
		mSearchCondition.setSearchReleationType(releationType);
		mSearchCondition.setSearchRangeType(search_range_type);
		mSearchCondition.setLabelType(label + 1);

		try {
			if (contentList.size() == 0) {
				startId = 0;
			} else {
				// The cursor is the last loaded message's id. If it cannot be read or parsed, no
				// request is sent and the indicators are reset.
				startId = Long.valueOf(contentList.get(contentList.size() - 1).getMsgInfoDirect().getMsg_id());
			}
		} catch (Exception e) {
			onLoad();
			return;
		}

		Debug.output("laqu", "执行一次" + startId);

		getMsgInfo(mSearchCondition, startId, 25);
		// startId is cleared right after sending, so the field does not keep the cursor between
		// pulls.
		startId = 0;
	}

	public void showWindow() {

		// 模拟下拉菜单
		textviewPopwindow = (TextView) findViewById(R.id.textview_popwindow);
		textviewPopwindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 弹出位置：状态栏高度加上底栏高度
				float bottomHeight = getResources().getDimension(R.dimen.activity_bottom_height);
				Rect rect = new Rect();
				FirstPageLabelActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				// The measured status bar height is stored in the app-wide Constants field. It is
				// then used to place the menu that far down plus the bottom bar height.
				Constants.FORM_SCREEN_STATUS_HEIGHT = rect.top;
				Debug.output("screen", "状态栏" + Constants.FORM_SCREEN_STATUS_HEIGHT);
				popupPersonMenu.showAtLocation(contentListView, Gravity.NO_GRAVITY, 0,
						Constants.FORM_SCREEN_STATUS_HEIGHT + (int) bottomHeight);

			}
		});

		popupContent = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.main_top_right_dialog, null);
		// 点击菜单内容时关闭
		popupContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (popupPersonMenu.isShowing()) {
					popupPersonMenu.dismiss();
				}
			}
		});
		// 下拉菜单宽度铺满
		popupPersonMenu = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupPersonMenu.setAnimationStyle(R.style.AnimTop2);
		// 把focusable设为true的话，不管你的popupWindow中是放的是一个TextView还是Button…
		// 都会在你点击别处的时候会取消掉这个popupWindow
		popupPersonMenu.setFocusable(true);
		// 消除黑影 ，透明背景
		popupPersonMenu.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void xmlOnclick(View view) {
		mRadioBtn0.isChecked();

		// Each range row dismisses the menu. Only a range different from the current one clears
		// the list, refreshes and renames the trigger text, so picking the same range again causes
		// no reload.
		switch (view.getId()) {
		case R.id.linearlayout_qb:
			popupPersonMenu.dismiss();
			// 防止重复出发点击事件，重复刷新数据，需要先判断
			if (search_range_type != 0) {
				contentList.clear();
				contentListAdapter.notifyDataSetChanged();
				search_range_type = 0;
				getMsgInfoPullDown();
				textviewPopwindow.setText("全部");
			}
			break;
		case R.id.linearlayout_bs:
			popupPersonMenu.dismiss();
			if (search_range_type != 1) {
				contentList.clear();
				contentListAdapter.notifyDataSetChanged();
				search_range_type = 1;
				getMsgInfoPullDown();
				textviewPopwindow.setText("本市");
			}
			break;
		case R.id.linearlayout_bxx:
			popupPersonMenu.dismiss();
			if (search_range_type != 2) {
				contentList.clear();
				contentListAdapter.notifyDataSetChanged();
				search_range_type = 2;
				getMsgInfoPullDown();
				textviewPopwindow.setText("本学校");
			}
			break;
		case R.id.linearlayout_bzy:
			popupPersonMenu.dismiss();
			if (search_range_type != 3) {
				contentList.clear();
				contentListAdapter.notifyDataSetChanged();
				search_range_type = 3;
				getMsgInfoPullDown();
				textviewPopwindow.setText("本专业");
			}
			break;
		}
	}

	/**
	 * Nothing here tracks a pending request, so each pull gesture sends a new one; this only stops
	 * the indicators.
	 */
	private void onLoad() {
		// 事件状态复位
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		getMsgInfoPullDown();
	}

	@Override
	public void onLoadMore() {
		getMsgInfoPullUp();
	}

}
