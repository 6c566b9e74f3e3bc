/*
 * Shows a scrolling feed of message items in a pull-to-refresh list and keeps it in step with
 * paged requests sent through the command layer. initData runs once the activity exists. It wires
 * the two radio buttons, the range popup and the list, then queues a first request. Each request
 * builds a search condition from the checked radio button, the stored range type and the app-wide
 * coordinates. Replies arrive through update, which appends, replaces or prepends items in
 * contentList and then posts delayed handler messages that end the refresh animation. xmlOnclick
 * changes the range type from the popup and reloads from the start.
 */
package com.zennovel.gbb.fragmentview;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.BaseActivity;
import com.quaronix.gbb.activity.MyApplication;
import com.quaronix.gbb.adapter.ImageListAdapter;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.FirstPageMsgInfo;
import com.quaronix.gbb.constant.Constants;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.utils.PhoneUtil;
import com.quaronix.gbb.view.PullToRefreshBase;
import com.quaronix.gbb.view.PullToRefreshListView2;
import com.quaronix.gbb.vo.BaseVo;
import com.quaronix.gbb.vo.FirstPageVo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * initData must run before update or any request method, because those use contentList,
 * contentListView, the adapter and the radio buttons without null checks.
 */
public class FirstPageFragmentDel extends BaseFragment {
	/**
	 * Every change to this list below is followed by notifyDataSetChanged on the adapter built
	 * from it.
	 */
	private List<FirstPageMsgInfo> contentList;
	private PullToRefreshListView2 contentListView;
	private RelativeLayout popupContent;
	private PopupWindow popupPersonMenu;
	private int stop_position;
	private ImageListAdapter contentListAdapter = null;// 数据适配器
	/**
	 * Holds the fragment only through a weak reference, so queued delayed messages do not keep a
	 * destroyed fragment reachable; messages arriving after it has been collected are dropped.
	 */
	static class MyHandrle extends Handler{  
		private WeakReference<FirstPageFragmentDel> mActivity;
		private MyHandrle(FirstPageFragmentDel mFirstPageFragment){
			mActivity = new WeakReference<FirstPageFragmentDel>(mFirstPageFragment); 
		}
		public void dispatchMessage(android.os.Message msg) {
			FirstPageFragmentDel mFirstPageFragment = mActivity.get(); 
        	if(mFirstPageFragment == null)
        		return;
            // The base dispatch runs first, so posted Runnables such as the first request queued
            // in initData run here; their what is 0 and reaches the default branch.
            super.dispatchMessage(msg);
			switch (msg.what) {
					// Ends a pull-down refresh and returns the list to normal transcript
					// scrolling, which update turned off while it changed the data.
					case 101: //下拉刷新成功
						mFirstPageFragment.contentListView.onRefreshComplete();
						((ListView) mFirstPageFragment.contentListView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
						break;
						
					// Handling 102 continues into the 103 branch, so after a page is appended the
					// list is also scrolled by 30 dp converted to pixels.
					case 102: //上啦刷新成功
						mFirstPageFragment.contentListView.onRefreshComplete();
						((ListView) mFirstPageFragment.contentListView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					case 103:
						((ListView) mFirstPageFragment.contentListView.getRefreshableView()).setScrollY(PhoneUtil.dip2px(MyApplication.getInstance().getApplicationContext(), 30));
						
					break;
	
				default:
					break;
				}
			
		};
		
	}
	/**
	 * Created along with the fragment; onDestroy clears its queue.
	 */
	private MyHandrle mHandle = new MyHandrle(this);
	/**
	 * Paging cursor where 0 means the newest page; getMsgInfoPullUp sets it to the last shown
	 * msg_id only for the duration of one request.
	 */
	private long  startId=0;
	int search_range_type=0;//0 全部 1本市 2本学校 3本专业
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.output(getClass().getName().toString(), Thread
				.currentThread().getStackTrace()[0].getMethodName());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Debug.output(getClass().getName(), Thread.currentThread()
				.getStackTrace()[1].getMethodName());
		View view = inflater.inflate(R.layout.fragment_firstpage, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Debug.output(getClass().getName(), Thread.currentThread()
				.getStackTrace()[1].getMethodName());

		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because initData looks up views through both the
		// activity and getView, and those views must already be attached.
		initData();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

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
		// Drops pending refresh-complete messages so none run against the list after the fragment
		// is destroyed.
		mHandle.removeCallbacksAndMessages(null);	
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}
	
	/**
	 * Fragment 中回调函数
	 */
	@SuppressWarnings({ "unchecked"})
	@Override
	public void update(Object msg) {
	
		// A DataForUI carries a request type and a success flag, while a bare FirstPageMsgInfo is
		// a single new item pushed to the top.
		if(msg instanceof DataForUI){
			boolean reqState = ((DataForUI) msg).reqState;
			int requset = ((DataForUI)msg).requestType;

			if(reqState){
		
				switch (requset) {
				case 2001: //首页动态
					FirstPageMsgInfo data = (FirstPageMsgInfo) ((DataForUI) msg).data;
					
					break;
				case 2002://下拉列表
					List<FirstPageMsgInfo> mFirstPageMsgInfoList = null;
					Object object = ((DataForUI) msg).data;
					if(object instanceof List){
						mFirstPageMsgInfoList = (List<FirstPageMsgInfo>)object;
					}
					// An empty or missing page leaves the list unchanged but still ends the
					// refresh 500 ms later.
					if(mFirstPageMsgInfoList == null || mFirstPageMsgInfoList.size() == 0){
						
						mHandle.sendEmptyMessageDelayed(101, 500);
					}
					//第一页更新 
					else {
							// minId is the msg_id of the last item shown, or 0 for an empty list;
							// comparing the page's first msg_id with it tells an older page apart
							// from a fresh first page.
							long minId=0l;
							if(contentList.size()==0){
								minId=0;
							}else{
								minId = Long.valueOf(contentList.get(contentList.size()-1).getMsgInfoDirect().getMsg_id());
							}					
							//当前请求分页的最大值小于列表中分页的最小值，继续添加分页
							if( Long.valueOf(mFirstPageMsgInfoList.get(0).getMsgInfoDirect().getMsg_id()) < minId ){
								// For example, if the list ends at msg_id 500 and the page starts
								// at 480, then 480 < 500 and the page is appended; selectLocation
								// keeps the first new row at the old list size. With an empty list
								// minId is 0, so a page with positive ids takes the replace
								// branch.
								int selectLocation = contentList.size();
								contentList.addAll(mFirstPageMsgInfoList);
								// Transcript scrolling is off while the data changes so the list
								// does not jump to the bottom; handler message 102 sets NORMAL
								// again after the delay.
								contentListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);	
								contentListAdapter.notifyDataSetChanged();
								contentListView.getRefreshableView().setSelection(selectLocation); //保持刷新前相对位置
								mHandle.sendEmptyMessageDelayed(102, 500);
							//替换分页内容
							}else {
								// A page whose first id is not below the current last id counts as
								// a new first page: it replaces the whole list and the selection
								// returns to the top.
								contentList.clear();
								contentList.addAll(mFirstPageMsgInfoList);
								contentListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);	
								contentListAdapter.notifyDataSetChanged();
				        		contentListView.getRefreshableView().setSelection(0); //跳到开始位置
				        		mHandle.sendEmptyMessageDelayed(101, 500);
							}
					}
					
					break;
				}
			//失败情况
			}else{
				switch (requset) {
					case 2002://下拉列表
						// A failed list request still ends the pull gesture through message 101,
						// just as a successful one does.
						mHandle.sendEmptyMessageDelayed(101, 500);
					break;
						
				}
				
				
			}
		}else if(msg instanceof FirstPageMsgInfo){	
			FirstPageMsgInfo firstPageMsgInfo = (FirstPageMsgInfo)msg;
			//最新的加在前面
			contentList.add(0,firstPageMsgInfo);
			// The new item goes to index 0 with transcript scrolling off, so the view is not
			// forced to scroll to the end.
			contentListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);	
			contentListAdapter.notifyDataSetChanged();
				
		
		}
		
	}

	
	/**
	 * 
	 * @Title: getMsgInfo
	 * @Description: 请求首页动态列表
	 */
	public void getMsgInfo(FirstPageVo.SearchCondition.Builder searchCondition, long startId ,int getCount) {
		// Asks for 25 items after startId, passing the host activity's class name along with the
		// request.
		CommandCenter.getInstace(getActivity()).getFirstPageDatas()
			.getMsgInfo(searchCondition, startId, 25,getActivity().getClass().getName(), 0);
	}
	
	RadioButton mRadioBtn0;
	RadioButton mRadioBtn1;
	/**
	 * Both radio buttons trigger the same full reload; which one is checked matters only when the
	 * request reads mRadioBtn1 to set the relation type.
	 */
	public void initData() {
		Debug.output("threadid", "oncreate" + Thread.currentThread().getId());
		mRadioBtn0=(RadioButton)getActivity().findViewById(R.id.myfragment_radiobutton0);
		mRadioBtn1=(RadioButton)getActivity().findViewById(R.id.myfragment_radiobutton1);
		mRadioBtn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				Debug.output("threadid", "radiobutton" + Thread.currentThread().getId());
				getMsgInfoPullDown();
			}
		});
		mRadioBtn0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				Debug.output("threadid", "radiobutton" + Thread.currentThread().getId());
				getMsgInfoPullDown();
			}
		});
		// Builds the popup and the click handler on its label; that handler also uses
		// contentListView, which is assigned later in this method, before any click can happen.
		showWindow();
		
		contentList = new ArrayList<FirstPageMsgInfo>();
		
		contentListAdapter = new ImageListAdapter(getActivity(), 0, contentList);
		contentListView = (PullToRefreshListView2) getActivity().findViewById(
				R.id.fragemetn_firstpage_contentlist);
		((ListView) contentListView.getRefreshableView()).setDivider(null);
		// Starts in ALWAYS_SCROLL; the refresh callbacks and update switch it to DISABLED while
		// data changes, and the handler sets NORMAL afterwards.
		contentListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// 设置下拉ListView的style
		contentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
		        @Override
		        public void onPullDownToRefresh() {
		        	
		        	getMsgInfoPullDown();
		        	((ListView) contentListView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		        }
		
		        @Override
		        public void onPullUpToRefresh() {
		        	getMsgInfoPullUp();
		        	((ListView) contentListView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);		        	
		        }
		
		    });
		
		
		
		contentListView.getRefreshableView().setAdapter(contentListAdapter);
		// Posting defers the first load until this lifecycle callback has returned and the adapter
		// is attached.
		mHandle.post(new Runnable() {
			
			@Override
			public void run() {
				getMsgInfoPullDown();				
			}
		});
		
	}
	
	/**
	 * Filters by label: labelType is labelId+1, so labelId 0 sends 1, while the no-argument
	 * reloads send 0. It always starts at id 0 and leaves the startId field unchanged.
	 */
	public void getMsgInfoPullDown(int labelId){
		BaseVo.Location.Builder mLocation;
		int searchReleationType;
		FirstPageVo.SearchCondition.Builder mSearchCondition = FirstPageVo.SearchCondition.newBuilder();
		if(mRadioBtn1.isChecked()){
			searchReleationType=1;
		}else{
			searchReleationType=0;
		}
		
		mLocation=BaseVo.Location.newBuilder();
		mLocation.setLat(MyApplication.lat);
		mLocation.setLon(MyApplication.lon);
		mSearchCondition.setLocation(mLocation);
		mSearchCondition.setSearchReleationType(searchReleationType);
		mSearchCondition.setSearchRangeType(search_range_type);//0 全部 1本市 2本学校 3本专业
		mSearchCondition.setLabelType(labelId+1);
		getMsgInfo(mSearchCondition, 0, 25);
	}
	
	private void getMsgInfoPullDown(){
		// Resetting the cursor makes a reload fetch the newest page, which update then uses to
		// replace the list.
		startId=0;
		BaseVo.Location.Builder mLocation;
		int searchReleationType;
		FirstPageVo.SearchCondition.Builder mSearchCondition = FirstPageVo.SearchCondition.newBuilder();
		if(mRadioBtn1.isChecked()){
			searchReleationType=1;
		}else{
			searchReleationType=0;
		}
		
		mLocation=BaseVo.Location.newBuilder();
		mLocation.setLat(MyApplication.lat);
		mLocation.setLon(MyApplication.lon);
		mSearchCondition.setLocation(mLocation);
		mSearchCondition.setSearchReleationType(searchReleationType);
		mSearchCondition.setSearchRangeType(search_range_type);//0 全部 1本市 2本学校 3本专业
		mSearchCondition.setLabelType(0);
		getMsgInfo(mSearchCondition, startId, 25);
	}
	
	private void getMsgInfoPullUp() {
		BaseVo.Location.Builder mLocation;
		int searchReleationType;
		FirstPageVo.SearchCondition.Builder mSearchCondition = FirstPageVo.SearchCondition.newBuilder();
		if(mRadioBtn1.isChecked()){
			searchReleationType=1;
		}else{
			searchReleationType=0;
		}
		
		mLocation=BaseVo.Location.newBuilder();
		mLocation.setLat(MyApplication.lat);
		mLocation.setLon(MyApplication.lon);
		mSearchCondition.setLocation(mLocation);
		mSearchCondition.setSearchReleationType(searchReleationType);
		mSearchCondition.setSearchRangeType(search_range_type);//0 全部 1本市 2本学校 3本专业
		mSearchCondition.setLabelType(0);
		try {
			// The cursor is the last item's msg_id parsed as a long, so "500" gives 500. If the
			// lookup or the parse throws, the error is reported through the host activity and no
			// request is sent.
			startId=contentList.size()==0?0:Long.valueOf(contentList.get(contentList.size()-1).getMsgInfoDirect().getMsg_id());	
		} catch (Exception e) {
			((BaseActivity) getActivity()).noticeExceptionMessage(e.toString(), 1);
			return;
		}
		getMsgInfo(mSearchCondition, startId, 25);
		// Cleared right after sending so that later reloads start from 0 again.
		startId=0;
	}
	
	TextView textviewPopwindow;
	/**
	 * Wires the range label to open a full-width popup inflated from main_top_right_dialog; a tap
	 * on the popup's content view closes it again.
	 */
	public void showWindow(){
		textviewPopwindow=(TextView)getView().findViewById(R.id.textview_popwindow);
			textviewPopwindow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View paramView) {
					// The popup's y offset is the status bar height, taken from the top of the
					// visible frame, plus the bottom-bar dimension; for example, a 24 px bar plus
					// 48 px places it at y 72.
					float bottomHeight = getActivity().getResources()
							.getDimension(R.dimen.activity_bottom_height);
					Rect rect= new Rect();
					getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect); 
					// Stored in the shared Constants field, so any other code reading that field
					// sees the value measured here.
					Constants.FORM_SCREEN_STATUS_HEIGHT = rect.top;
					Debug.output("screen", "状态栏"+Constants.FORM_SCREEN_STATUS_HEIGHT);

					popupPersonMenu.showAtLocation(contentListView, Gravity.NO_GRAVITY, 0, Constants.FORM_SCREEN_STATUS_HEIGHT+(int)bottomHeight);
				}
			});
		popupContent = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.main_top_right_dialog, null);
		
		popupContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  if(popupPersonMenu.isShowing()){
					  popupPersonMenu.dismiss();
				  }
			
			}
		});

		popupPersonMenu = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupPersonMenu.setAnimationStyle(R.style.AnimTop2);
		popupPersonMenu.setFocusable(true);
		// A non-null background lets the focusable popup close on outside touches and on the back
		// key.
		popupPersonMenu.setBackgroundDrawable(new BitmapDrawable());
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Handles the four range entries in the popup. Each one closes the popup, but only a change to
	 * search_range_type triggers a reload from the start and a new label text; picking the current
	 * range just closes the popup.
	 */
	public void xmlOnclick(View view){
		boolean isBZYcheck=mRadioBtn0.isChecked();
		switch (view.getId()) {
		case R.id.linearlayout_qb:
			popupPersonMenu.dismiss();
			if(search_range_type==0){
				break;
			}else{
				search_range_type=0;
			}
			getMsgInfoPullDown();
			textviewPopwindow.setText("全部");
			break;
		case R.id.linearlayout_bs:
			popupPersonMenu.dismiss();
			if(search_range_type==1){
				break;
			}else{
				search_range_type=1;
			}
			getMsgInfoPullDown();
			textviewPopwindow.setText("本市");
			break;
		case R.id.linearlayout_bxx:
			popupPersonMenu.dismiss();
			if(search_range_type==2){
				break;
			}else{
				search_range_type=2;
			}
			getMsgInfoPullDown();
			textviewPopwindow.setText("本学校");
			break;
		case R.id.linearlayout_bzy:
			popupPersonMenu.dismiss();
			if(search_range_type==3){
				break;
			}else{
				search_range_type=3;
			}
			getMsgInfoPullDown();
			textviewPopwindow.setText("本专业");
			break;

		default:
			break;
		}
	}
	
	

}
