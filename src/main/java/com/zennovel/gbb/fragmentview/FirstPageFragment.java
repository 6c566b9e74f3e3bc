/*
 * Shows a pull-to-refresh list of feed messages, fetched through CommandCenter with a search
 * condition built from two radio buttons, a range chosen in a popup menu and the app's stored
 * latitude and longitude. initData wires the buttons, popup, list and adapter once the activity
 * exists, then posts the first fetch through the handler. Server replies arrive in update as
 * DataForUI: a load result appends an older page, replaces the list or is dropped, decided by
 * comparing message ids, while a FirstPageMsgInfo is inserted at the top. contentList backs the
 * adapter, so each change to it is followed by notifyDataSetChanged, and onLoad ends the list's
 * refresh and load-more indicators. startId and search_range_type are shared by the fetch methods.
 */
package com.zennovel.gbb.fragmentview;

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
import android.widget.CompoundButton;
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
import com.quaronix.gbb.bean.ImageInfo;
import com.quaronix.gbb.bean.Location;
import com.quaronix.gbb.bean.UserInfo;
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
 * Implementing IXListViewListener lets the list's pull-down and pull-up gestures call onRefresh
 * and onLoadMore.
 */
public class FirstPageFragment extends BaseFragment implements XListView.IXListViewListener {
	private XListView contentListView;
	private List<FirstPageMsgInfo> contentList;
	private ImageListAdapter contentListAdapter=null;
	/**
	 * Used only to post the initial fetch; onDestroy clears its queue.
	 */
	private MyHandrle mHandle=new MyHandrle(this);
	private int stop_position;
	RadioButton mRadioBtn0,mRadioBtn1;
	TextView textviewPopwindow;
	
	private PopupWindow popupPersonMenu;
	private RelativeLayout popupContent;
	/**
	 * Start id for the next request: 0 asks for the newest page, the last shown message id asks
	 * for the page after it.
	 */
	private long startId = 0;
		
	/**
	 * Holds the fragment only through a WeakReference, so queued work does not keep a destroyed
	 * fragment in memory; dispatchMessage drops every message or Runnable once the fragment has
	 * been collected.
	 */
	static class MyHandrle extends Handler{
		private WeakReference<FirstPageFragment> mActivity;
		private MyHandrle(FirstPageFragment mFirstPageFragment){
			mActivity=new WeakReference<FirstPageFragment>(mFirstPageFragment);
		}
		@Override
		public void dispatchMessage(Message msg) {
			FirstPageFragment mFirstPageFragment=mActivity.get();
			if (mFirstPageFragment==null){
				return;
			}else {
				super.dispatchMessage(msg);
				switch (msg.what) {
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.output(getClass().getName().toString(),Thread.currentThread().getStackTrace()[0].getMethodName());
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Debug.output(getClass().getName(),Thread.currentThread().getStackTrace()[1].getMethodName());
		return inflater.inflate(R.layout.fragment_firstpage, container,false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Debug.output(getClass().getName(),Thread.currentThread().getStackTrace()[1].getMethodName());
		super.onActivityCreated(savedInstanceState);
		// An exception from initData is logged and swallowed, so the fragment stays alive even if
		// setup stopped partway.
		try {
			initData();
		} catch (Exception e) {
			Debug.output("shineerror", e.toString());
		}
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
		// Removes all pending callbacks, including the initial fetch posted in initData, so none
		// runs after destruction.
		mHandle.removeCallbacksAndMessages(null);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void update(Object msg) {
		if (msg instanceof DataForUI) {//服务器回来
			boolean reqState=((DataForUI)msg).reqState;
			int requestType=((DataForUI)msg).requestType;
			if (reqState) {
				switch (requestType) {
				case 2001://刷新
					FirstPageMsgInfo data = (FirstPageMsgInfo)(((DataForUI)msg).data);
					break;
				case 2002://加载
					List<FirstPageMsgInfo> mFirstPageMsgInfoList=null;
					Object object=((DataForUI)msg).data;
					if (object instanceof List<?>) {
						mFirstPageMsgInfoList=((List<FirstPageMsgInfo>)object);
					}
					// Empty or non-list data leaves the list untouched and only stops the
					// indicators.
					if((mFirstPageMsgInfoList == null) || (mFirstPageMsgInfoList.size() == 0)){
						onLoad();
						return;
					}
					// Ids are treated as falling down the list: minId is the bottom (oldest) id,
					// maxId the top one, maxIdBack the first received id. Example: shown ids
					// 100..76; a page starting at 75 is appended, one starting at 120 replaces the
					// list, one starting at 90 is dropped. With an empty list minId and maxId are
					// 0, so any non-negative first id replaces it.
					long minId = 0,maxId = 0,maxIdBack = 0;
					//最大列表的最后一个编号
					if (contentList.size()==0) {
						minId=0;
					}else {
						minId=Long.valueOf(contentList.get(contentList.size()-1).
								getMsgInfoDirect().getMsg_id());
					}
					
					//最大列表的第一个编号
					if(contentList.size() > 0 && !TextUtils.isEmpty(contentList.get(0).getMsgInfoDirect().getMsg_id())){
						if(contentList.size() == 0){
							maxId = 0;
						}else{
							maxId=Long.valueOf(contentList.get(0).getMsgInfoDirect().getMsg_id());
						}					
					}
					//接收列表第一元素的编号
					if(!TextUtils.isEmpty(mFirstPageMsgInfoList.get(0).getMsgInfoDirect().getMsg_id())){
						maxIdBack = Long.valueOf(mFirstPageMsgInfoList.get(0).getMsgInfoDirect().getMsg_id());
					}					
					//当前接收集合第一个元素小于最大集合最后的编号则追加进来
					if(maxIdBack < minId){
						contentList.addAll(mFirstPageMsgInfoList);
						contentListAdapter.notifyDataSetChanged();
						onLoad();
					}else if(maxIdBack >= maxId){//更新列表
						contentList.clear();
						contentList.addAll(mFirstPageMsgInfoList);
						contentListAdapter.notifyDataSetChanged();
						onLoad();
						// A replacement is the newest data, so the list jumps back to the top.
						contentListView.setSelection(0);
					}else{
						onLoad();
					}
					break;
				case 2009://删除
					// Tells the adapter its pending delete succeeded, passing the success text it
					// shows.
					contentListAdapter.deleteResult(true,"\u5220\u9664\u6210\u529f");
					break;
				}
			}else {
				// Failures: a load failure only stops the indicators; a delete failure also closes
				// the activity's progress popup and passes the server message to the adapter.
				if(((DataForUI)msg).requestType==2002){
					onLoad();
				}else if (((DataForUI)msg).requestType==2009) {
					((BaseActivity)getActivity()).disMissPopupWindowPress();
					contentListAdapter.deleteResult(false,((DataForUI)msg).message);
				}
			}
		}else if (msg instanceof FirstPageMsgInfo) {//用户本地添加
			// A message built on this device is shown at the top at once, without a server round
			// trip.
			FirstPageMsgInfo firstPageMsgInfo=(FirstPageMsgInfo)msg;
			contentList.add(0,firstPageMsgInfo);
			contentListAdapter.notifyDataSetChanged();
			contentListView.setSelection(0);
		}
	}
	
	/**
	 * Asks the shared CommandCenter for 25 messages from startId, tagged with the host activity's
	 * class name; the reply comes back through update.
	 */
	public void getMsgInfo(FirstPageVo.SearchCondition.Builder searchCondition,long startId,int getCount){
		CommandCenter.getInstace(getActivity()).getFirstPageDatas().getMsgInfo(searchCondition,startId,25,getActivity().getClass().getName(),0);
	}
	/**
	 * Looks views up on the activity, so it must run after the activity's layout exists, hence the
	 * call from onActivityCreated; showWindow also needs this fragment's own view.
	 */
	public void initData() {
		Debug.output("threadid", "oncreate"+Thread.currentThread().getId());
		mRadioBtn0 = (RadioButton)getActivity().findViewById(R.id.myfragment_radiobutton0);
		mRadioBtn1 = (RadioButton)getActivity().findViewById(R.id.myfragment_radiobutton1);
	
		// Either button changing state clears the list and fetches the first page; the relation
		// type sent is read from mRadioBtn1 inside getMsgInfoPullDown.
		mRadioBtn1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Debug.output("threadid", "radiobutton"+Thread.currentThread().getId());
				contentList.clear();
				contentListAdapter.notifyDataSetChanged();
				getMsgInfoPullDown();
			}
		});
		mRadioBtn0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Debug.output("threadid", "radiobutton"+Thread.currentThread().getId());
				contentList.clear();
				contentListAdapter.notifyDataSetChanged();
				getMsgInfoPullDown();
			}
		});
		
		
		showWindow();
		
		// The adapter gets this same list object, so later clear, add and addAll calls change what
		// it displays.
		contentList=new ArrayList<FirstPageMsgInfo>();
		contentListAdapter=new ImageListAdapter(getActivity(), 0, contentList);
		
		contentListView = (XListView) getActivity().findViewById(R.id.fragemetn_firstpage_contentlist);
		contentListView.setDivider(null);
		contentListView.setPullLoadEnable(true);
		contentListView.setXListViewListener(this);
		// onScroll records the last visible position and the first visible item;
		// onScrollStateChanged uses them when scrolling stops to decide on auto-loading the next
		// page.
		contentListView.setOnScrollListener(new XListView.OnXScrollListener() {
			int visibleLastIndex = 0;   //最后的可视项索引
	        int firstVisibleItem = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
		        	int itemLastIndex = contentListAdapter.getCount();
		        	// Adding one to the item count gives the position the last visible row must
		        	// reach to count as the list's end: with 25 items, 26.
		        	int itemLastVisiableIndex = itemLastIndex+1;
		        	
		        	Debug.output("scrooll1", "\u603b\u6761\u65700"+itemLastVisiableIndex);
		        	Debug.output("scrooll1", "\u603b\u6761\u65701"+visibleLastIndex);
		        	if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ){
		        		if((itemLastVisiableIndex == visibleLastIndex)){
		        			// Example: 25 items, first visible 5, 22 rows visible gives
		        			// visibleLastIndex 26, matching 26, and since 25 is above 20 the
		        			// footer shows and load-more starts; at the top or with 20 items or
		        			// fewer the footer is hidden instead.
		        			if(firstVisibleItem == 0 || itemLastIndex <= 20){
		        				contentListView.mFooterView.setVisibility(View.INVISIBLE);
		        			}else{
		        				Debug.output("laqu", "\u505c\u6b62\u6ed1\u52a8");
		        				contentListView.mFooterView.setVisibility(View.VISIBLE);
		        				contentListView.startLoadMore();
		        			}
		        		}
		            }
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem +visibleItemCount-1;
	        	this.firstVisibleItem = firstVisibleItem;
	        	Debug.output("scroll", "\u6700\u540e\u53ef\u89c1"+visibleLastIndex);
			}

			@Override
			public void onXScrolling(View view) {
			}
		});
		
		contentListView.setAdapter(contentListAdapter);
		// Posting defers the first fetch until the main looper's next pass, after initData has
		// finished wiring the list.
		mHandle.post(new Runnable() {
			
			@Override
			public void run() {
				getMsgInfoPullDown();
			}
		});
	}

    /**
     * 拉去消息
     */
	
    public void getMsgInfoPullDown(int labelId){   	
    	// Clears the shown list first, then asks for the first page of one label; label types are
    	// labelId plus one, so labelId 0 sends 1, while the no-argument fetches send 0.
    	contentList.clear();
    	contentListAdapter.notifyDataSetChanged();
    	FirstPageVo.SearchCondition.Builder mSearchCondition = FirstPageVo.SearchCondition.newBuilder();
    	int searchReleationType;
    	if(mRadioBtn1.isChecked()){
    		searchReleationType = 1;
    	}else{
    		searchReleationType = 0;
    	}
	
    	BaseVo.Location.Builder mLocation = BaseVo.Location.newBuilder();
    	mLocation.setLat(MyApplication.lat);
    	mLocation.setLon(MyApplication.lon);
    	mSearchCondition.setLocation(mLocation);
    	mSearchCondition.setSearchReleationType(searchReleationType);   	
    	mSearchCondition.setSearchRangeType(search_range_type);
    	mSearchCondition.setLabelType(labelId+1);
    	getMsgInfo(mSearchCondition,0,25);
    }
    

    
	/**
	 * Range picked in the popup, 0 to 3, set by xmlOnclick and copied into every search condition.
	 */
	int search_range_type = 0;
	
	/**
	 * 获取消息
	 */
    private void getMsgInfoPullDown(){
    	// Resetting startId makes a refresh ask for the newest page rather than continue from the
    	// bottom of the list.
    	startId = 0;
    	FirstPageVo.SearchCondition.Builder mSearchCondition = FirstPageVo.SearchCondition.newBuilder();
    	int searchReleationType;
    	if(mRadioBtn1.isChecked()){
    		searchReleationType = 1;
    	}else{
    		searchReleationType = 0;
    	}
    	BaseVo.Location.Builder mLocation = BaseVo.Location.newBuilder();
    	mLocation.setLat(MyApplication.lat);
    	mLocation.setLon(MyApplication.lon);
    	mSearchCondition.setLocation(mLocation);
    	mSearchCondition.setSearchReleationType(searchReleationType);   	
    	mSearchCondition.setSearchRangeType(search_range_type);
    	mSearchCondition.setLabelType(0);
    	getMsgInfo(mSearchCondition,startId,25);
    }    
    
    /**
     * 获取消息
     */
    private void getMsgInfoPullUp(){

    	FirstPageVo.SearchCondition.Builder mSearchCondition = FirstPageVo.SearchCondition.newBuilder();
    	int searchReleationType;
    	if(mRadioBtn1.isChecked()){
    		searchReleationType = 1;
    	}else{
    		searchReleationType = 0;
    	}
    	BaseVo.Location.Builder mLocation = BaseVo.Location.newBuilder();
    	mLocation.setLat(MyApplication.lat);
    	mLocation.setLon(MyApplication.lon);
    	mSearchCondition.setLocation(mLocation);
    	mSearchCondition.setSearchReleationType(searchReleationType);
    	mSearchCondition.setSearchRangeType(search_range_type);
    	mSearchCondition.setLabelType(0);
    	try {
			// Continues from the bottom item's id, or 0 for an empty list; if that id cannot be
			// parsed as a number the request is not sent and only the indicators stop.
			startId = contentList.size()==0?0 : Long.valueOf(contentList.get(contentList.size()-1).
					getMsgInfoDirect().getMsg_id());
		} catch (Exception e) {
			onLoad();
			return;
		}
    	
    	Debug.output("laqu","\u6267\u884c\u4e00\u6b21"+startId);
    	
    	getMsgInfo(mSearchCondition,startId,25);
    	// Reset after sending so a later request does not reuse this page's start id.
    	startId = 0;
    }
    
    /**
     * Must run after the fragment's view exists, since it uses getView(). Clicking the label opens
     * a popup holding the range choices.
     */
    public void showWindow(){
    	textviewPopwindow = (TextView)getView().findViewById(R.id.textview_popwindow);
		textviewPopwindow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				float bottomHeight = getActivity().getResources().getDimension(R.dimen.activity_bottom_height);
				Rect frame = new Rect();
				getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
				
				// frame.top, the top of the visible window area measured at click time, is stored
				// globally and, with the bottom bar height added, sets the popup's y offset.
				Constants.FORM_SCREEN_STATUS_HEIGHT = frame.top;
				Debug.output("screen", "\u72b6\u6001\u680f"+Constants.FORM_SCREEN_STATUS_HEIGHT);
				popupPersonMenu.showAtLocation(contentListView, Gravity.NO_GRAVITY, 0, Constants.FORM_SCREEN_STATUS_HEIGHT+(int)bottomHeight);
			}
		});
		popupContent = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.main_top_right_dialog, null);
		// A tap anywhere on the popup's content closes it.
		popupContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupPersonMenu.isShowing()) {
					popupPersonMenu.dismiss();
				}
			}
		});
		
		popupPersonMenu = new PopupWindow(popupContent,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popupPersonMenu.setAnimationStyle(R.style.AnimTop2);  //设置动画效果
		popupPersonMenu.setFocusable(true);
		// A background drawable together with focusable lets outside touches and the back key
		// close the popup.
		popupPersonMenu.setBackgroundDrawable(new BitmapDrawable());
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles the popup's range items: each closes the popup, and only a different range clears
	 * the list, stores the new range, fetches the first page and relabels the trigger text;
	 * picking the current range fetches nothing.
	 */
	public void xmlOnclick(View v) {
		mRadioBtn0.isChecked();
		switch (v.getId()) {
		case R.id.linearlayout_qb:
			popupPersonMenu.dismiss();
			  if(search_range_type != 0){
				  contentList.clear();
				  contentListAdapter.notifyDataSetChanged();
				  search_range_type = 0;
				  getMsgInfoPullDown();
				  textviewPopwindow.setText("\u5168\u90e8");
			  }
			break;
		case R.id.linearlayout_bs:
			popupPersonMenu.dismiss();
			  if(search_range_type != 1){
				  contentList.clear();
				  contentListAdapter.notifyDataSetChanged();
				  search_range_type = 1;
				  getMsgInfoPullDown();
				  textviewPopwindow.setText("\u672c\u5e02");
			  }
			break;
		case R.id.linearlayout_bxx:
			popupPersonMenu.dismiss();
			if(search_range_type != 2){
				contentList.clear();
				  contentListAdapter.notifyDataSetChanged();
				  search_range_type = 2;
				  getMsgInfoPullDown();
				  textviewPopwindow.setText("\u672c\u5b66\u6821");
			  }
			break;
		case R.id.linearlayout_bzy:
			popupPersonMenu.dismiss();
			  if(search_range_type != 3){
				  contentList.clear();
				  contentListAdapter.notifyDataSetChanged();
				  search_range_type = 3;
				  getMsgInfoPullDown();
				  textviewPopwindow.setText("\u672c\u4e13\u4e1a");
			  }
			break;

		}
	}
	
	
	/**
	 * 停止刷新的view
	 */
	private void onLoad(){
		// Called after each load outcome so both the pull-down header and the load-more footer
		// stop spinning.
		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime("\u521a\u521a");		
	}

	@Override
	public void onRefresh() {
		getMsgInfoPullDown();
	}

	@Override
	public void onLoadMore() {
		getMsgInfoPullUp();
	}

    /**
     * 发送位置
     */
	public void sendLocation() {
		// Builds a message of receive type 1 carrying the user's profile, current coordinates and
		// text naming the current address, shows it locally through update, then sends it to the
		// server.
		FirstPageMsgInfo firstPageMsgInfo = new FirstPageMsgInfo(0);
		firstPageMsgInfo.getMsgInfoDirect().setReceive_type(1);

		// An empty address only triggers a notice; the message is still built and sent with that
		// address in its text.
		if (MyApplication.address.equals("")) {
			((BaseActivity) getActivity()).noticeMessage("\u83b7\u53d6\u4f4d\u7f6e\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5",
					1);
		}
		firstPageMsgInfo.getMsgInfoDirect().setSexuality(
				UserInfo.getInstance(false).sexuality);
		firstPageMsgInfo.getMsgInfoDirect().setContent(
				"hi,\u6211\u5728" + MyApplication.address + ",\u5c0f\u4f19\u4f34\u5feb\u6765\u627e\u6211\u5440\uff01");
		Location mLocation = new Location();
		mLocation.setLat(MyApplication.lat);
		mLocation.setLon(MyApplication.lon);
		mLocation.setAddress("");
		firstPageMsgInfo.getMsgInfoDirect().setLocation(mLocation);
		firstPageMsgInfo.getMsgInfoDirect().setNick_name(
				UserInfo.getInstance(false).nickName);
		firstPageMsgInfo.getMsgInfoDirect().setPortrait_url(
				UserInfo.getInstance(false).portrait_url);
		firstPageMsgInfo.getMsgInfoDirect().setSchoolDepartment(
				UserInfo.getInstance(false).school + ""
						+ UserInfo.getInstance(false).schoolDepart);
		List<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();
		firstPageMsgInfo.getMsgInfoDirect().setImageInfoList(imageInfoList);
		ArrayList<String> mListLable = new ArrayList<String>();
		firstPageMsgInfo.getMsgInfoDirect().setLabel_type(mListLable);
		// Inserted locally before the send, so it appears at the top even while the server request
		// is pending.
		update(firstPageMsgInfo);
		CommandCenter.getInstace(getActivity()).getFirstPageDatas()
				.sendMsgInfo(firstPageMsgInfo, getActivity().getClass().getName(), 0);
	}

}
