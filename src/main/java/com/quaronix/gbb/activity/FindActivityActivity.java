/*
 * Shows a pageable list of activities fetched from the server with request code 4006 and lets the
 * user publish a new one. cmdFindGetActivity sends the query through CommandCenter, and the reply
 * arrives later in updateObs. updateObs replaces or appends to mContentList depending on
 * pullState, then calls onLoad to return to idle. The two radio buttons pick the query type (0 or
 * 1), pull-to-refresh and load-more pick the start position, and pullState stops a second pull
 * from starting while one is pending. Publishing goes through MsgSendActivty, whose result is
 * submitted in onActivityResult.
 */
package com.quaronix.gbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Toast;

import com.quaronix.gbb.R;
import com.quaronix.gbb.adapter.ListAdapterFindActivity;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.data.BaseDatas;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.vo.FindVo.ActivityInfo;
import com.quaronix.gbb.vo.FindVo.CmdActivitySubmit;
import com.quaronix.gbb.vo.FindVo.CmdFindGetActivity;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;
import me.maxwin.view.XListView.OnXScrollListener;

/**
 * 发现==活动
 * 
 */
public class FindActivityActivity extends BaseActivity implements OnClickListener,IXListViewListener {
	public static final String INTENT_KEY_TYPE = "intent_key_type";
	public static final String INTENT_KEY_CHARSINTO = "intent_key_chartsinfo";
	/**
	 * Request code used to open MsgSendActivty; onActivityResult only acts on results that carry
	 * it.
	 */
	public static final int RESULT_MSGSEND = 1000;
	
	private XListView mListView ;
	private ListAdapterFindActivity mListViewAdapter ;
	/**
	 * The adapter is built over this same list, so clearing or adding here and then calling
	 * notifyDataSetChanged is how the rows on screen change.
	 */
	private ArrayList<ActivityInfo> mContentList = new ArrayList<ActivityInfo>();
	
	/**
	 * Zero means no user filter: cmdFindGetActivity only sets a user id on the request when this
	 * is non-zero.
	 */
	private long userid = 0; // 用户id
	private boolean isStartActivity = false;	// 发布活动时，屏蔽掉多次点击事件
	
	RadioButton mRadioBtn0, mRadioBtn1;
	
	/**
	 * Values: 0 idle, 1 refresh pending (the reply replaces the list), 2 load-more pending (the
	 * reply is appended); onLoad puts it back to 0.
	 */
	int pullState = 0;	// 拖动列表时不可再拖的状态值（防止多次加载）
	
	/**
	 * Builds and sends a request for up to 25 activities; the reply is delivered to updateObs.
	 * Both start values zero means a fresh first page, so pullState becomes 1 and the reply
	 * replaces the list; any other start means a continuation (2), and the reply is appended.
	 * Callers page type 0 by offset and type 1 by the id of the last activity shown.
	 */
	public void cmdFindGetActivity(int startLocationActivity, long startActivityId, int type) {
		if (startLocationActivity==0 && startActivityId ==0)
			pullState = 1;
		else 
			pullState = 2;
		CmdFindGetActivity.Builder cmdFindGetActivityBuilder = CmdFindGetActivity.newBuilder();
		if (userid != 0) {
			cmdFindGetActivityBuilder.setUserId(String.valueOf(userid));
		}
		cmdFindGetActivityBuilder.setGetType(type);
		cmdFindGetActivityBuilder.setStartActivityId(String.valueOf(startActivityId));
		cmdFindGetActivityBuilder.setStartLocationActivity(startLocationActivity);
		cmdFindGetActivityBuilder.setMaxCountActivity(25);
		cmdFindGetActivityBuilder.setRequest(BaseDatas.getRequest(4006));
		CommandCenter.getInstace(this).getFindDatas().cmdFindGetActivity(cmdFindGetActivityBuilder, getClass().getName(), 0);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity);
		initData();
		// Posted to a Handler on the main thread so that the first load runs after onCreate has
		// returned rather than inside it.
		new Handler().post(new Runnable() {			
			@Override
			public void run() {
				cmdFindGetActivity(0, 0, 0);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-arms the popup's camera button when this screen comes back to the front; the flag was
		// set when MsgSendActivty was opened from it.
		isStartActivity = false;
	}
	
	
	private LinearLayout popupContent ;
	private PopupWindow popupPersonMenu;
	
	public void showWindow(){
		Button camera = (Button)popupContent.findViewById(R.id.camera);
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupPersonMenu.dismiss();
				// Stops repeated taps from opening MsgSendActivty more than once before this
				// screen pauses.
				if (!isStartActivity) {
					isStartActivity = true;
					Intent mIntent = new Intent(FindActivityActivity.this,MsgSendActivty.class);
					mIntent.putExtra("fromclass",FindActivityActivity.this.getClass().getName());
					mIntent.putExtra("senpicture", "camera");
					startActivityForResult(mIntent,RESULT_MSGSEND);
				}				
			}
		});
		Button picture = (Button)popupContent.findViewById(R.id.selectlocal);
		picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupPersonMenu.dismiss();
				Intent mIntent = new Intent(FindActivityActivity.this,MsgSendActivty.class);
				mIntent.putExtra("fromclass",FindActivityActivity.this.getClass().getName());
				mIntent.putExtra("senpicture", "picture");
				startActivityForResult(mIntent,RESULT_MSGSEND);
			}
		});
		Button cacleBtn = (Button)popupContent.findViewById(R.id.cancle);
		cacleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupPersonMenu.dismiss();
			}
		});
		
		popupPersonMenu.setFocusable(true);  
		popupPersonMenu.setTouchable(true);
		// A non-null background lets the focusable popup be dismissed by touches outside it and by
		// the back key.
		popupPersonMenu.setBackgroundDrawable(new BitmapDrawable());  
	    popupPersonMenu.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private void initData() {
		Intent mIntent = getIntent();
		if (mIntent != null) {
			// A missing extra defaults to 0, which means no user filter.
			userid = mIntent.getLongExtra("userid", 0);
		}
		mRadioBtn0 = (RadioButton) findViewById(R.id.radiobutton0);
		mRadioBtn1 = (RadioButton) findViewById(R.id.radiobutton1);
		mRadioBtn0.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// The listener also fires when the button is unchecked; only the newly checked
				// side reloads, here with type 0.
				if (arg1) {
					// Clears the old rows at once so items of the previous type are not shown
					// while the new page loads.
					mContentList.clear();
					mListViewAdapter.notifyDataSetChanged();
					cmdFindGetActivity(0, 0, 0);
				}

			}
		});
		mRadioBtn1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					mContentList.clear();
					mListViewAdapter.notifyDataSetChanged();
					cmdFindGetActivity(0, 0, 1);
				}

			}
		});
		Button mBtn = (Button) findViewById(R.id.button_back);
		mBtn.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		Button mBtnSendActivity = (Button) findViewById(R.id.button_send_activity);
		mBtnSendActivity.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(FindActivityActivity.this,MsgSendActivty.class);
				mIntent.putExtra("fromclass",FindActivityActivity.this.getClass().getName().toString());
				startActivityForResult(mIntent,RESULT_MSGSEND);
			}
		});
		
		// The popup is built once here and reused by showWindow, which wires its buttons and shows
		// it at the bottom of the window.
		popupContent = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.popupmenu, null);
		popupPersonMenu = new PopupWindow(popupContent,FrameLayout.LayoutParams.FILL_PARENT,  
				FrameLayout.LayoutParams.WRAP_CONTENT);
		
		mListView = (XListView)findViewById(R.id.contentlist);
		mListView.setPullLoadEnable(true);		
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(new OnXScrollListener() {
			// Updated in onScroll and read in onScrollStateChanged, because the idle-state
			// callback does not carry the visible positions.
			int visibleLastIndex = 0;
			int firstVisibleItem = 0;
			@Override
			public void onXScrolling(View view) {
			}
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// 滑到底部停下时手动加载更多
				int itemLastIndex = mListViewAdapter.getCount();// item总条数
				// The position treated as the last row: with 25 items this is 26, so loading is
				// considered only when position 26 is the last visible one.
				int itemLastVisiableIndex = itemLastIndex+1;// 最后一条的可显示位置
				Debug.output("scrooll1", "总条数0"+itemLastVisiableIndex);
				Debug.output("scrooll1", "总条数1"+visibleLastIndex);
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE&& itemLastVisiableIndex == visibleLastIndex) {
					// Loading more needs the list scrolled away from the top and holding more than
					// 20 items; otherwise the footer is hidden. With 15 items the footer stays
					// invisible even at the bottom.
					if (firstVisibleItem != 0&& itemLastIndex > 20) {
						Debug.output("laqu", "停止滑动");
						mListView.mFooterView.setVisibility(View.VISIBLE);
						mListView.startLoadMore();
					} else {
						mListView.mFooterView.setVisibility(View.INVISIBLE);
					}
				}
			}
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,int visibleItemCount, int arg3) {
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
				this.firstVisibleItem = firstVisibleItem;
				Debug.output("scroll", "最后可见" + visibleLastIndex);
			}
		});
		mListViewAdapter = new ListAdapterFindActivity(this, 0, mContentList);
		mListView.setAdapter(mListViewAdapter);
	}
	@Override
	public void onClick(View arg0) { 
		switch (arg0.getId()) {			
			case R.id.btn_uploadimage:// 发出一个活动
				showWindow();
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		super.onActivityResult(requestCode, resultCode, arg2);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case RESULT_MSGSEND:{//发送一个活动
					if (arg2 != null) {
						// The sending screen returns a serialized CmdActivitySubmit under
						// "key_onresult_send"; it is turned back into a builder so CommandCenter
						// can send it.
						CmdActivitySubmit.Builder mBuilder = ((CmdActivitySubmit)arg2.getSerializableExtra("key_onresult_send")).toBuilder();
						CommandCenter.getInstace(this).getFindDatas().cmdActivitySubmit(mBuilder,getClass().getName(),0);
					}
				}				
				break;
			}
		}
	}
	
	@Override
	public void onRefresh() {
		// While a request is pending, a new pull only stops the header animation, and no request
		// is sent.
		if (pullState == 0) {
			pullState = 1;
			int type = 1;
			// The type follows the radio buttons: 0 when the first one is checked, otherwise 1.
			if (mRadioBtn0.isChecked()) {
				type = 0;
			}
			cmdFindGetActivity(0, 0l, type);
			
		} else {
			mListView.stopRefresh();
			mListView.setRefreshTime("刚刚");
		}
	}
	@Override
	public void onLoadMore() {
		if (pullState == 0) {
			pullState = 2;
			int type = 1;
			if (mRadioBtn0.isChecked()) {
				type = 0;
			}
			// With no rows the footer animation stops here; what happens next depends on the type
			// below.
			if (mContentList.size() == 0) {
				
				mListView.stopLoadMore();
			}
			if (type == 0) {
				// Type 0 continues by offset: with 25 rows the next request starts at 25. An empty
				// list sends offset 0 with id 0, which cmdFindGetActivity treats as a fresh load
				// (pullState 1), so the reply replaces the list.
				cmdFindGetActivity(mContentList.size(), 0l, type);
			} else if (mContentList.size() > 0) {
				// Type 1 continues from the id of the last row, parsed from its string form.
				cmdFindGetActivity(0, Long.valueOf(mContentList.get(mContentList.size() - 1).getActivityId()), type);
			} else {
				// Type 1 with no rows has no anchor id, so nothing is sent and the screen goes
				// straight back to idle.
				pullState = 0;
			}
			
		} else {
			mListView.stopLoadMore();
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public void updateObs(DataForUI dataForUi) {
		boolean reqState = dataForUi.reqState;
		if (reqState) {
			switch (dataForUi.requestType) {
				case 4006:{					
					List<ActivityInfo> object = (List<ActivityInfo>)dataForUi.data;
					// The pullState set when the request was sent decides whether this reply
					// replaces (1) or extends (2) the list; a reply that arrives while idle (0) is
					// not added.
					if (pullState == 1) {
						mContentList.clear();
						mContentList.addAll(object);
						mListViewAdapter.notifyDataSetChanged();
					} else if (pullState == 2) {
						mContentList.addAll(object);
						mListViewAdapter.notifyDataSetChanged();
					}
					onLoad();
				}
				break;
			}
		} else {
			// On failure the server message is shown, and the pending load is ended so that the
			// user can pull again.
			if (dataForUi.requestType == 4006){				
				noticeMessage(dataForUi.message, Toast.LENGTH_SHORT);
				onLoad();
			}
		}
	}
	
	/**
	 * Ends any pending load by resetting pullState to 0 and stopping both the header and footer
	 * animations; every 4006 reply, success or failure, passes through here.
	 */
	private void onLoad() {
		pullState = 0;
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
}
