/*
 * Shows one user's home page as a pull-to-refresh XListView whose ListAdapterUserHome is fed four
 * lists: messages, dated photos, followed users and followers. onCreate reads the target user and
 * the relation value from the intent, builds the title bar, popup menu, adapter and scroll
 * listener in initData, then posts the first request for 25 entries through CommandCenter. Results
 * come back through updateObs, which switches on requestType, merges each batch into its list and
 * notifies the adapter, then calls onLoad to end the list's refresh and load-more indicators. The
 * releation field sets the follow menu's label, the follow request's flag and the result messages,
 * and it is flipped after a successful follow request.
 */
package com.quaronix.gbb.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.adapter.ListAdapterUserHome;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.DatePhotoInfo;
import com.quaronix.gbb.bean.FirstPageMsgInfo;
import com.quaronix.gbb.bean.PersonInfo;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.constant.Constants;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.interfaces.TitleBarListener;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.vo.MyVo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.OnXScrollListener;

/**
 * 个人主页
 * 
 */
public class UserHomePage extends BaseActivity implements XListView.IXListViewListener {
	public XListView contentListView; // view
	public ListAdapterUserHome contentListAdapter = null; // 适配器
	/**
	 * initData replaces this with a fresh list before the adapter is built. The adapter is
	 * constructed with that instance, and updateObs only changes it in place before notifying the
	 * adapter.
	 */
	public ArrayList<FirstPageMsgInfo> contentList = new ArrayList<FirstPageMsgInfo>(); // 数据
	public ArrayList<MyVo.PhotoInfo> contentListUserPhoto = new ArrayList<MyVo.PhotoInfo>(); // 用户照片
	public ArrayList<MyVo.PersionInfo> contentListUserCare = new ArrayList<MyVo.PersionInfo>(); // 关注的用户
	public ArrayList<MyVo.PersionInfo> contentListUserFollower = new ArrayList<MyVo.PersionInfo>(); // 粉丝
	/**
	 * Filled by updateObs for request type 3001 and handed to the adapter in initData.
	 */
	public ArrayList<DatePhotoInfo> contentListUserPhotoDate = new ArrayList<DatePhotoInfo>(); // 用户照片列表

	/**
	 * Cleared in onDestroy, so no queued message or callback runs after the activity is gone.
	 */
	private MyHandrle mHandle = new MyHandrle(this);
	private PopupWindow popupPersonMenu; // 弹出对话框
	private UserInfo mUserInfo = null;
	private RelativeLayout popupContent; // 弹出对话框
	/**
	 * Created only when a follow request is sent in xmlOnclick, and dismissed when request type
	 * 2008 returns, whether it succeeded or failed.
	 */
	private PopupWindow popPress;
	/**
	 * Read from the intent extra "releation", defaulting to 0. The values 1 and 3 are treated as
	 * following, and any other value as not following.
	 */
	private int releation = 0;
	private Button myRightBtn = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.output(getClass().getName().toString(), Thread.currentThread().getStackTrace()[0].getMethodName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userhomepage);
		// Must run first, because the posted runnable reads mUserInfo.userId, which initData sets.
		initData();
		// Posting the first request to the main looper defers it until onCreate has returned. The
		// class name is passed along with the request.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				CommandCenter.getInstace(UserHomePage.this).getFirstPageDatas()
						.CmdUserHomePageGetWeiBoInfo(mUserInfo.userId, "", 25, UserHomePage.this.getClass().getName(), 0);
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

	/**
	 * Needs setContentView to have run, since it looks up the title bar and the list view by id.
	 */
	public void initData() {
		// 读取传递过来的用户数据
		if (getIntent() != null) {
			mUserInfo = (UserInfo) getIntent().getSerializableExtra("");
			releation = getIntent().getIntExtra("releation", 0);
			// A user id of 0 falls back to the logged-in user's id, so the check below then picks
			// the own-page title bar.
			if (mUserInfo.userId == 0) {
				mUserInfo.userId = UserInfo.getInstance(false).userId;
			}
		}
		// 查看是否关注
		if (releation == 1) {

		} else if (releation == 3) {

		}
		// The own page gets a title bar with no right-side action. Any other user gets a "more"
		// button that opens the message/follow popup.
		if (mUserInfo.userId == UserInfo.getInstance(false).userId) {

			new TitleBarListener(findViewById(R.id.titlebar), R.drawable.back, "隔壁班", null, 0) {

				@Override
				public void titleBarRightAction(View v) {

				}

				@Override
				public void titleBarLeftAction(View v) {
					UserHomePage.this.finish();
					UserHomePage.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				}
			};
		} else {
			new TitleBarListener(findViewById(R.id.titlebar), R.drawable.back, "隔壁班", R.drawable.more) {

				@Override
				public void titleBarRightAction(View view) {
					// The popup's y offset is the status bar height (top of the visible frame)
					// plus the bottom-height dimension. For example, rect.top 50 and a dimension
					// of 96 px place it at y = 146. The status height is also stored in the shared
					// Constants field.
					float bottomHeight = getResources().getDimension(R.dimen.activity_bottom_height);

					Rect rect = new Rect();
					UserHomePage.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
					Constants.FORM_SCREEN_STATUS_HEIGHT = rect.top;
					Debug.output("screen", "状态栏" + Constants.FORM_SCREEN_STATUS_HEIGHT);
					// The label is set again on every open, so it shows the relation as flipped by
					// updateObs.
					TextView mTextview = (TextView) ((LinearLayout) popupContent.findViewById(R.id.linearlayout_bs))
							.findViewById(R.id.textview_care);
					if (releation == 1 || releation == 3) {
						mTextview.setText("取消关注");
					} else {
						mTextview.setText("关注");
					}
					popupPersonMenu.showAtLocation(contentListView, Gravity.NO_GRAVITY, 0, Constants.FORM_SCREEN_STATUS_HEIGHT
							+ (int) bottomHeight);
				}

				@Override
				public void titleBarLeftAction(View v) {
					UserHomePage.this.finish();
					UserHomePage.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				}
			};
		}

		// Built after the title bar listener, which is safe because the right action reads
		// popupContent and popupPersonMenu only when it is clicked.
		popupContent = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.main_top_right_dialog_userhome, null);

		// A tap anywhere on the popup's root closes it.
		popupContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popupPersonMenu.isShowing()) {
					popupPersonMenu.dismiss();
				}
			}
		});
		popupPersonMenu = new PopupWindow(popupContent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupPersonMenu.setAnimationStyle(R.style.AnimTop2);

		popupPersonMenu.setFocusable(true);
		// On the platform, a non-null background together with focus lets outside touches and the
		// back key dismiss the popup.
		popupPersonMenu.setBackgroundDrawable(new BitmapDrawable());
		contentList = new ArrayList<FirstPageMsgInfo>();
		contentListAdapter = new ListAdapterUserHome(UserHomePage.this, 4, contentList, contentListUserPhotoDate, contentListUserCare,
				contentListUserFollower, mUserInfo);
		contentListView = (XListView) findViewById(R.id.activity_my_action_contentlist);
		contentListView.setXListViewListener(this);
		contentListView.setPullLoadEnable(true);
		contentListView.setDivider(null);
		contentListView.setAdapter(contentListAdapter);
		contentListView.setOnScrollListener(new OnXScrollListener() {
			int visibleLastIndex = 0; // 最后的可视项索引
			int firstVisibleItem = 0;

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// The bottom test compares count + 1 with the last visible position. With 30
				// adapter items, it matches when first 25 plus visible 7, minus 1, gives 31.
				int itemLastIndex = contentListAdapter.getCount();
				int itemLastVisiableIndex = itemLastIndex + 1;
				Debug.output("scrooll1", "总条数0" + itemLastVisiableIndex);
				Debug.output("scrooll1", "总条数1" + visibleLastIndex);
				// 滚动停止且已到列表底部时加载更多
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && itemLastVisiableIndex == visibleLastIndex) {
					// Loading more needs the list to be scrolled off the top and to hold over 20
					// items. With 15 items the footer is just hidden.
					if (firstVisibleItem != 0 && itemLastIndex > 20) {
						contentListView.mFooterView.setVisibility(View.VISIBLE);
						contentListView.startLoadMore();
						contentListAdapter.pullUp();
					} else {
						contentListView.mFooterView.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				// The parameter shadows the field of the same name, so the field must be set
				// through this.
				this.firstVisibleItem = firstVisibleItem;
				Debug.output("scroll", "最后可见" + visibleLastIndex);
			}

			@Override
			public void onXScrolling(View view) {

			}
		});
	}

	/**
	 * Dispatches on the clicked view's id. The two cases are the popup's message row and its
	 * follow row.
	 */
	public void xmlOnclick(View view) {
		switch (view.getId()) {
		case R.id.linearlayout_qb:
			popupPersonMenu.dismiss();

			// Copies the displayed user into a PersonInfo and passes it under "key_targetinfo",
			// with the relation sent as a string.
			Intent mIntent = new Intent(UserHomePage.this, MsgSendImActivty.class);
			PersonInfo personInfo = new PersonInfo();
			personInfo.nickName = mUserInfo.nickName;
			personInfo.userId = mUserInfo.userId;
			personInfo.protraitUrl = mUserInfo.portrait_url;
			personInfo.schoolDepartment = mUserInfo.schoolDepart;
			personInfo.releation = releation + "";
			mIntent.putExtra("key_targetinfo", personInfo);
			startActivity(mIntent);
			overridePendingTransition(R.anim.push_bottom_in, R.anim.keep_exit);
			break;

		case R.id.linearlayout_bs:
			popupPersonMenu.dismiss();
			// 开启等待的对话框
			String mNotice = "";
			if (releation == 1 || releation == 3) {
				mNotice = "取消关注中";
			} else {
				mNotice = "关注中";
			}
			popPress = this.getPopupWindowProgressBar(mNotice + "请稍后", true, 0);
			// The wait popup must be created here before updateObs can dismiss it for request type
			// 2008.
			popPress.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY, -2, -2);

			// The flag is 1 when releation is 1 or 3, the same case that shows the unfollow label,
			// and 0 otherwise.
			CommandCenter.getInstace(UserHomePage.this).getFirstPageDatas()
					.CmdFirstPagegFollow(mUserInfo.userId + "", releation == 1 || releation == 3 ? 1 : 0, this.getClass().getName(), 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles results by reqState and requestType. Every success path except an empty 3002 page
	 * reaches onLoad at the end. Failures only dismiss the wait popup, show a notice or end the
	 * indicators.
	 */
	@Override
	public void updateObs(DataForUI dataForUi) {
		boolean reqState = dataForUi.reqState;
		int requset = dataForUi.requestType;
		if (reqState) {
			// 针对当前的请求进行判断
			switch (requset) {
			case 2008: // 关注/取消关注
				// The message is picked from releation before it is flipped below, so this must
				// stay ahead of the flip.
				noticeMessage(releation == 1 || releation == 3 ? "取消关注成功" : "关注成功", 1);
				popPress.dismiss();
				// After a successful request the relation is stored as only 0 or 1. A value of 1
				// or 3 (following) becomes 0, and any other value becomes 1.
				releation = releation == 1 || releation == 3 ? 0 : 1;
				break;
			case 3001:
				// 获得照片的列表
				Object photoData = dataForUi.data;
				List<DatePhotoInfo> mDatePhotoInfoList;
				mDatePhotoInfoList = (List) photoData;
				// An empty photo batch changes nothing.
				if (mDatePhotoInfoList.size() != 0) {
					// The batch is appended when the first new photo id is below the last stored
					// photo id, meaning an older page. For example, last stored 500 and new first
					// 480 appends, while new first 600 clears the list and replaces it.
					if (contentListUserPhotoDate.size() > 0
							&& (mDatePhotoInfoList.get(0).photoList.get(0).getImageId() < contentListUserPhotoDate.get(
									contentListUserPhotoDate.size() - 1).photoList.get(
									contentListUserPhotoDate.get(contentListUserPhotoDate.size() - 1).photoList.size() - 1)
									.getImageId())) {
						contentListUserPhotoDate.addAll(mDatePhotoInfoList);
					} else {
						contentListUserPhotoDate.clear();

						if (photoData instanceof List) {
							contentListUserPhotoDate.addAll((List) photoData);
						}
					}
					contentListAdapter.notifyDataSetChanged();
				}
				break;
			case 3002: // 用户主页的动态列表
				// The size is captured before any change, for the last-item lookup below.
				int size = contentList.size();
				Object firstPageData = dataForUi.data;
				List<FirstPageMsgInfo> mFirstPageMsgInfosList = null;
				if (firstPageData instanceof List) {
					mFirstPageMsgInfosList = (List<FirstPageMsgInfo>) firstPageData;
				}
				int s = mFirstPageMsgInfosList.size();
				// An empty page ends the indicators and returns, skipping the onLoad call after
				// the switch.
				if (s == 0) {
					onLoad();
					return;
				} else {
					if (contentList.size() == 0) {
						contentList.clear();
						contentList.addAll(mFirstPageMsgInfosList);
						contentListAdapter.notifyDataSetChanged();
						onLoad();
						break;
					} else {
						// 新数据比当前最后一项更旧时追加到末尾
						if ((Long.valueOf(contentList.get(size - 1).getMsgInfoDirect().getMsg_id()) > Long.valueOf(mFirstPageMsgInfosList
								.get(0).getMsgInfoDirect().getMsg_id()))) {
							contentList.addAll(mFirstPageMsgInfosList);
							contentListAdapter.notifyDataSetChanged();
							onLoad();
							break;
						}
					}
				}
				break;
			case 3003:
				// 获得关注和被关注的列表
				Object careData = dataForUi.data;
				// Only non-empty lists are merged, but the adapter is notified in every case.
				if (careData instanceof List<?> && (List<?>) careData != null && ((List<?>) careData).size() > 0) {
					// The first element's relation type picks the target list: 1 goes to followed
					// users, and anything else goes to followers.
					if (((List<MyVo.PersionInfo>) careData).get(0).getReleationTye() == 1) {
						int length = ((List<?>) careData).size();
						// The batch is appended only when its last user id differs from the stored
						// last id. The same last id, for example 42 and 42, means the same page
						// came again, so the list is replaced.
						if (contentListUserCare.size() > 0
								&& Long.valueOf(contentListUserCare.get(contentListUserCare.size() - 1).getUserId()).longValue() != Long
										.valueOf(((List<MyVo.PersionInfo>) careData).get(length - 1).getUserId())) {
							contentListUserCare.addAll((List<MyVo.PersionInfo>) careData);
						} else {
							contentListUserCare.clear();
							contentListUserCare.addAll((List<MyVo.PersionInfo>) careData);
						}
					} else {
						int length = ((List<?>) careData).size();
						if (contentListUserFollower.size() > 0
								&& Long.valueOf(contentListUserFollower.get(contentListUserFollower.size() - 1).getUserId()).longValue() != Long
										.valueOf(((List<MyVo.PersionInfo>) careData).get(length - 1).getUserId())) {
							contentListUserFollower.addAll((List<MyVo.PersionInfo>) careData);
						} else {
							contentListUserFollower.clear();
							contentListUserFollower.addAll((List<MyVo.PersionInfo>) careData);
						}
					}

				}
				contentListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			onLoad();
		} else if (dataForUi.requestType == 2008) {
			popPress.dismiss();
			noticeMessage(releation == 0 || releation == 2 ? "网络异常，关注失败" : "网络异常，取消关注失败", 1);
		} else if (dataForUi.requestType == 3003) {
			onLoad();
			// For 3003 failures the server-side message is shown as it stands.
			noticeMessage(dataForUi.message, 1);
		} else if (dataForUi.requestType == 3002 || dataForUi.requestType == 3001
				|| dataForUi.requestType == 3003) {
			onLoad();
		}
	}

	/**
	 * onLoad刷新时使用的
	 */

	public void onLoad() {
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		onLoad();
	}

	@Override
	public void onLoadMore() {
		contentListAdapter.pullUp();
	}

	/**
	 * A static nested class holding only a weak reference, so a queued message does not keep the
	 * activity reachable. Messages are dispatched only while the activity still exists.
	 */
	static class MyHandrle extends Handler {
		private WeakReference<UserHomePage> mActivity;

		private MyHandrle(UserHomePage mUserHomePage) {
			mActivity = new WeakReference<UserHomePage>(mUserHomePage);
		}

		@Override
		public void dispatchMessage(Message msg) {
			UserHomePage mUserHomePage = mActivity.get();
			if (mUserHomePage != null) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				default:
					break;
				}
			}
		}
	};
}
