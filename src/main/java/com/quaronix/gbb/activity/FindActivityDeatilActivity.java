/*
 * Shows one activity's title and a pageable list of responses to it, fetched from the server with
 * request code 4007, and lets the user post a response. The activity arrives as a serialized
 * ActivityInfo extra. cmdFindGetActivityDetail asks for up to 25 responses after a given response
 * id. updateObs then replaces or appends the reply depending on pullState, and onLoad returns to
 * idle. Posting goes through MsgSendActivty; its result gets this activity's id added and is sent
 * in onActivityResult.
 */
package com.quaronix.gbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quaronix.gbb.R;
import com.quaronix.gbb.adapter.ListAdapterFindActivityDetail;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.data.BaseDatas;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.utils.SmileyParser;
import com.quaronix.gbb.vo.FindVo.ActivityInfo;
import com.quaronix.gbb.vo.FindVo.ActivityResInfo;
import com.quaronix.gbb.vo.FindVo.CmdActivityGetDetailInfo;
import com.quaronix.gbb.vo.FindVo.CmdActivityResponse;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;
import me.maxwin.view.XListView.OnXScrollListener;

/**
 * 发现-活动详情
 * 
 */
public class FindActivityDeatilActivity extends BaseActivity implements OnClickListener,IXListViewListener {
	public static final String INTENT_KEY_TYPE = "intent_key_type";
	public static final String INTENT_KEY_CHARSINTO = "intent_key_chartsinfo";
	/**
	 * Request code used to open MsgSendActivty and matched in onActivityResult.
	 */
	public static final int RESULT_MSGSEND = 1000;
	
	private XListView mListView ;
	private ListAdapterFindActivityDetail mListViewAdapter ;
	private ArrayList<ActivityResInfo> mContentList = new ArrayList<ActivityResInfo>();
	
	/**
	 * Set from the launching intent in initData; its id goes into every detail request and every
	 * response sent, and the adapter receives it as well.
	 */
	public ActivityInfo activityInfo;
		
	TextView textTitle;
	
	private LinearLayout popupContent;
	private PopupWindow popupPersonMenu;
	
	/**
	 * Values: 0 idle, 1 refresh pending (the reply replaces the list), 2 load-more pending (the
	 * reply is appended); onLoad puts it back to 0.
	 */
	int pullState = 0;	// 拖动列表时不可再拖的状态值（防止多次加载）
		
	/**
	 * A zero start id means the first page, so pullState becomes 1. For any other id pullState is
	 * left as the caller set it; onLoadMore sets it to 2 beforehand. The id is sent as a string,
	 * and the page continues after it.
	 */
	public void cmdFindGetActivityDetail(long StartActivityresinfoId) {
		if (StartActivityresinfoId == 0)
			pullState = 1;
		CmdActivityGetDetailInfo.Builder cmdFindGetActivityDetailBuilder = CmdActivityGetDetailInfo.newBuilder();
		cmdFindGetActivityDetailBuilder.setActivityId(activityInfo.getActivityId());
		cmdFindGetActivityDetailBuilder.setMaxCountActivityresinfo(25);
		cmdFindGetActivityDetailBuilder.setStartActivityresinfoId(String.valueOf(StartActivityresinfoId));
		cmdFindGetActivityDetailBuilder.setRequest(BaseDatas.getRequest(4007));
		CommandCenter.getInstace(this).getFindDatas().cmdFindGetActivityDetail(cmdFindGetActivityDetailBuilder, getClass().getName(), 0);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_activity_deatil);
		initData();
		// Posted to a Handler so that the first load runs after onCreate has returned.
		new Handler().post(new Runnable() {			
			@Override
			public void run() {
				cmdFindGetActivityDetail(0);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initData() {
		Intent mIntent = getIntent();
		if (mIntent != null) {	
			activityInfo = (ActivityInfo)getIntent().getSerializableExtra("");
		}
		textTitle = (TextView)findViewById(R.id.textview_activitytitle);
		// The title is set only when the extra was present, with smiley spans added by
		// SmileyParser.
		if (activityInfo != null) {
			textTitle.setText(SmileyParser.getInstance().addSmileySpans(activityInfo.getTitle()));
		}
		Button mBtnResActivity = (Button) findViewById(R.id.button_responseactivity);
		mBtnResActivity.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(FindActivityDeatilActivity.this,MsgSendActivty.class);
				mIntent.putExtra("fromclass",FindActivityDeatilActivity.this.getClass().getName().toString());
				startActivityForResult(mIntent,RESULT_MSGSEND);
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
		
		popupContent = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.popupmenu, null);
		popupPersonMenu = new PopupWindow(popupContent,FrameLayout.LayoutParams.FILL_PARENT,  
				FrameLayout.LayoutParams.WRAP_CONTENT);
		
		mListView = (XListView)findViewById(R.id.contentlist);
		mListView.setPullLoadEnable(true);		
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(new OnXScrollListener() {
			int visibleLastIndex = 0;
			int firstVisibleItem = 0;
			@Override
			public void onXScrolling(View view) {
			}
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// 滑到底部停下时手动加载更多
				int itemLastIndex = mListViewAdapter.getCount();// item总条数
				int itemLastVisiableIndex = itemLastIndex+1;// 最后一条的可显示位置
				Debug.output("scrooll1", "总条数0"+itemLastVisiableIndex);
				Debug.output("scrooll1", "总条数1"+visibleLastIndex);
				// Same rule as on the list screen: the list must be idle with its last visible
				// position at count + 1 (26 for 25 responses).
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE&& itemLastVisiableIndex == visibleLastIndex) {
					// Loading more requires more than 20 responses and the list scrolled off the
					// top; otherwise the footer is hidden.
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
		// Bound to mContentList itself, so calling clear or addAll and then notifyDataSetChanged
		// updates the rows.
		mListViewAdapter = new ListAdapterFindActivityDetail(this, 0, mContentList,activityInfo);
		mListView.setAdapter(mListViewAdapter);
	}
	@Override
	public void onClick(View arg0) { 
		switch (arg0.getId()) {			
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		super.onActivityResult(requestCode, resultCode, arg2);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case RESULT_MSGSEND:{
					if (arg2 != null) {
						// The sending screen returns a CmdActivityResponse under
						// "key_onresult_send". The activity id is set here because the intent sent
						// to that screen carries only "fromclass".
						CmdActivityResponse.Builder mBuilder = ((CmdActivityResponse)arg2.getSerializableExtra("key_onresult_send")).toBuilder();
						mBuilder.setActivityId(activityInfo.getActivityId());
						CommandCenter.getInstace(this).getFindDatas().cmdActivityResponse(mBuilder,getClass().getName(),0);
					}
				}				
				break;
			}
		}
	}
	
	@Override
	public void onRefresh() {
		// A pull made while a load is pending only stops the header animation.
		if (pullState == 0) {
			pullState = 1;
			cmdFindGetActivityDetail(0l);
			
		} else {
			mListView.stopRefresh();
			mListView.setRefreshTime("刚刚");
		}
	}
	@Override
	public void onLoadMore() {
		if (pullState == 0) {
			pullState = 2;
			// With no responses there is no anchor id and no request is sent, so the loading
			// state is cleared at once.
			if (mContentList.size() > 0) {
				// Continues from the id of the last response shown, parsed from its string form.
				cmdFindGetActivityDetail(Long.valueOf(mContentList.get(mContentList.size() - 1).getActivityresinfoId()));
			} else {
				onLoad();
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
				case 4007:{					
					// A refresh clears the rows first, so a reply that is not a List leaves the
					// list empty; the view then jumps back to the top row.
					if (pullState == 1) {
						mContentList.clear();
						Object object = dataForUi.data;
						if (object instanceof List<?>) {
							mContentList.addAll((List<ActivityResInfo>)object);
						}						
						mListViewAdapter.notifyDataSetChanged();
						mListView.setSelection(0);
					} else if (pullState == 2) {
						Object object = dataForUi.data;
						// Rows are appended only for a non-empty List reply; an empty page leaves
						// them unchanged.
						if (object instanceof  List<?> && ((List<?>)object).size() > 0) {
							mContentList.addAll((List<ActivityResInfo>)object);
						}
						mListViewAdapter.notifyDataSetChanged();
					}
					// Whatever the pullState, a successful 4007 reply ends the pending load.
					onLoad();
				}
				break;
			}
		} else {
			// On failure the server's message is shown as a short toast, and pulling is enabled
			// again.
			if (dataForUi.requestType == 4007){				
				noticeMessage(dataForUi.message, Toast.LENGTH_SHORT);
				onLoad();
			}
		}
	}
	
	/**
	 * Resets pullState to 0 and stops both the header and footer animations; the "刚刚" label marks
	 * the refresh time as just now.
	 */
	private void onLoad() {
		pullState = 0;
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
}
