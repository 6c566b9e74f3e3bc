/*
 * Lists the signed-in user's photos grouped by date in an XListView through ListAdapterUserHome,
 * which shares contentListUserPhotoDate. Pages of up to 50 are requested from CommandCenter,
 * starting after a given image id. Replies arrive in updateObs as type 3001 and either extend or
 * replace the list. Scrolling to the last row with more than 20 items starts load-more, which asks
 * for the page after the last photo shown.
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
import com.quaronix.gbb.bean.DatePhotoInfo;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.interfaces.TitleBarListener;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.vo.MyVo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class MyPhotoActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView contentListView;
	private ListAdapterUserHome contentListAdapter = null;
	public ArrayList<DatePhotoInfo> contentListUserPhotoDate = new ArrayList<DatePhotoInfo>();
	/**
	 * The handler has no cases; it exists so onDestroy can clear its queue.
	 */
	private MyHandrle mHandle = new MyHandrle(this);
	static class MyHandrle extends Handler{
		private WeakReference<MyPhotoActivity> mActivity;
		private MyHandrle(MyPhotoActivity mMyPhotoActivity){
			mActivity=new WeakReference<MyPhotoActivity>(mMyPhotoActivity);
		}
		@Override
		public void dispatchMessage(Message msg) {
			MyPhotoActivity mMyPhotoActivity = mActivity.get();
			if(mMyPhotoActivity!=null){
				super.dispatchMessage(msg);
				switch (msg.what) {
					default:
						break;
				}
			}
		}
	}

	/**
	 * A start id of 0 asks for the first page; later pages pass the last image id shown. At most
	 * 50 items are requested.
	 */
	public void CmdUserHomePageGetPhotoInfo(long startimageId){
		CommandCenter.getInstace(MyPhotoActivity.this).getFirstPageDatas()
		.CmdUserHomePageGetPhotoInfo(UserInfo.getInstance(false).userId, startimageId, 0, 50, getClass()
						.getName(), 0);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.output(getClass().getName().toString(), Thread.currentThread().getStackTrace()[0].getMethodName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_photo);
		initData();
		// Posting defers the first request to a later pass of the main loop, after onCreate has
		// finished and the list is set up.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				CmdUserHomePageGetPhotoInfo(0);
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
	
	@SuppressWarnings("deprecation")
	public void initData(){
		new TitleBarListener(findViewById(R.id.titlebar), R.drawable.back,
				getString(R.string.myphoto),0){
	
				@Override
				public void titleBarRightAction(View arg0) {
				}
	
				@Override
				public void titleBarLeftAction(View arg0) {
					finish();
					overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);	
				}	
		};
		contentListAdapter = new ListAdapterUserHome(this,2,null,contentListUserPhotoDate,null,null,UserInfo.getInstance(false));
		contentListView = (XListView)findViewById(R.id.activity_my_photo_contentlist);
		contentListView.setDivider(null);
		contentListView.setXListViewListener(this);
		contentListView.setOnScrollListener(new XListView.OnXScrollListener() {
			
			// Both fields are written in onScroll and read when scrolling stops, since
			// onScrollStateChanged gets no position.
			int visibleLastIndex=0;   //最后的可视项索引
			int firstVisibleItem =0;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemLastIndex = contentListAdapter.getCount();
				// Adding one to the adapter count matches visibleLastIndex when the final list row
				// shows. For example, 30 items give 31; scrolling with first row 20 and 12 rows
				// visible gives 20 + 12 - 1 = 31, so the check passes.
				int itemLastVisiableIndex = itemLastIndex+1;
				Debug.output("scrooll1", "总条数0"+itemLastVisiableIndex);
				Debug.output("scrooll1", "总条数1"+visibleLastIndex);
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE   //滚动停止
					&& itemLastVisiableIndex==visibleLastIndex)   //到达数据集最后一项
				{
					// Load-more needs a scrolled list (first visible row not 0) and more than 20
					// items; otherwise the footer is hidden.
					if (firstVisibleItem != 0 && itemLastIndex > 20) {   //真实数据条数
						contentListView.mFooterView.setVisibility(View.VISIBLE);

						contentListView.startLoadMore();
						contentListAdapter.pullUp();
					}else{
						contentListView.mFooterView.setVisibility(View.INVISIBLE);
					}
				}
				
			}
						
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				visibleLastIndex = firstVisibleItem+visibleItemCount-1;    	//计算最后可见的索引项
				this.firstVisibleItem = firstVisibleItem;
				Debug.output("scroll", "最后可见"+visibleLastIndex);
			}

			@Override
			public void onXScrolling(View view) {
			}
		});
		contentListView.setAdapter(contentListAdapter);
	}
	/**
	 * Ends both refresh and load-more states and stamps the refresh time; called after every 3001
	 * reply.
	 */
	public void onLoad(){

		contentListView.stopRefresh();
		contentListView.stopLoadMore();
		contentListView.setRefreshTime("刚刚");
		
	}

	@Override
	public void onRefresh() {
		contentListView.stopRefresh();		
		contentListView.setRefreshTime("刚刚");
	}

	@Override
	public void onLoadMore() {
		// The start id is the last photo of the last date group; nothing is requested while the
		// list is empty.
		int size=contentListUserPhotoDate.size();
		if (contentListUserPhotoDate.size()>0) {
			List<MyVo.PhotoInfo> mListPhoto=contentListUserPhotoDate.get(size-1).photoList;
			long imageId=mListPhoto.get(mListPhoto.size()-1).getImageId();
			CmdUserHomePageGetPhotoInfo(imageId);
		}
	}

	@Override
	public void updateObs(DataForUI dataForUi) {
		boolean reqState = dataForUi.reqState;
		int requset = dataForUi.requestType;
		// Only type 3001 is handled, on success and on failure.
		if(reqState){
			switch (requset) {
			   // user home page photo info result
			   case 3001:
				   Object data = dataForUi.data;
				   List<DatePhotoInfo> mDatePhotoInfoList=(List<DatePhotoInfo>)data;
				   // An empty page leaves the list unchanged and just ends the loading state.
				   if (mDatePhotoInfoList.size()==0) {
					   onLoad();
					   break;
				}
				   // A page is appended when its first image id is below the last one shown, for
				   // example 480 after 500. Otherwise, including the first load, it replaces the
				   // whole list.
				   if (contentListUserPhotoDate.size()>0&&mDatePhotoInfoList.get(0).photoList.get(0).getImageId()<contentListUserPhotoDate.get(contentListUserPhotoDate.size()-1).photoList.get(contentListUserPhotoDate.get(contentListUserPhotoDate.size()-1).photoList.size()-1).getImageId()) {
					   contentListUserPhotoDate.addAll(mDatePhotoInfoList);
					   contentListAdapter.notifyDataSetChanged();
					}else {
						contentListUserPhotoDate.clear();
						if(data instanceof List)
							   contentListUserPhotoDate.addAll((List<DatePhotoInfo>)data);
						   contentListAdapter.notifyDataSetChanged();
					}
				   onLoad();
				   break;
			   default:
				   break;
		   }
		}else{
			// A failed 3001 still ends the loading indicators so the list does not stay spinning.
			if (dataForUi.requestType==3001) {
				onLoad();
			}
		}
	}
}
