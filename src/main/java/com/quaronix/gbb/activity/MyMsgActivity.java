/*
 * Shows a pull-to-refresh message list backed by contentList and an ImageListAdapter that shares
 * that list. Pulling either way disables transcript scrolling and posts a delayed message to a
 * handler, which ends the refresh and restores normal scrolling. The handler keeps only a weak
 * reference to the activity, and onDestroy clears its queue, so pending messages neither keep the
 * screen alive nor touch it after it closes. No code here fills contentList.
 */
package com.quaronix.gbb.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.adapter.ImageListAdapter;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.FirstPageMsgInfo;
import com.quaronix.gbb.interfaces.TitleBarListener;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.view.PullToRefreshBase;
import com.quaronix.gbb.view.PullToRefreshListView2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyMsgActivity extends BaseActivity{
	private PullToRefreshListView2 contentListView;
	private ImageListAdapter contentListAdapter = null;
	private List<FirstPageMsgInfo> contentList = new ArrayList<FirstPageMsgInfo>();
	/**
	 * Created with the activity, so it is bound to the looper of the thread that builds the
	 * activity.
	 */
	private MyHandrle mHandle = new MyHandrle(this);
	static class MyHandrle extends Handler{
		private WeakReference<MyMsgActivity> mActivity;
		private MyHandrle(MyMsgActivity mMyCareFollowerActivity){
			mActivity=new WeakReference<MyMsgActivity>(mMyCareFollowerActivity);
		}
		@Override
		public void dispatchMessage(Message msg) {
			// If the activity has been collected, the message is dropped without touching any
			// views.
			MyMsgActivity mMyCareFollowerActivity = mActivity.get();
			if(mMyCareFollowerActivity!=null){
				// Runs any posted callback or handleMessage first, then the pull-specific handling
				// below.
				super.dispatchMessage(msg);
				
				switch (msg.what) {
				// Pull-down result: stops the spinner and puts back the normal transcript mode
				// that the pull disabled.
				case 101:
					mMyCareFollowerActivity.contentListView.onRefreshComplete();
					((ListView)mMyCareFollowerActivity.contentListView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					break;
				case 102:
					mMyCareFollowerActivity.contentListView.onRefreshComplete();
					((ListView)mMyCareFollowerActivity.contentListView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
					// The size is read before notifyDataSetChanged; if the list grew, for example
					// from 10 to 15 items, the selection moves to row 9, the last old item.
					// Transcript mode stays disabled during the change so the list does not jump
					// to the bottom.
					int selectLocation = mMyCareFollowerActivity.contentList.size();
					((ListView)mMyCareFollowerActivity.contentListView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					mMyCareFollowerActivity.contentListAdapter.notifyDataSetChanged();
					if(mMyCareFollowerActivity.contentList.size()>selectLocation)
						((ListView)mMyCareFollowerActivity.contentListView.getRefreshableView()).setSelection(selectLocation-1);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Debug.output(getClass().getName().toString(), Thread.currentThread().getStackTrace()[0].getMethodName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_msg);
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
		
		// Drops any 101 or 102 still waiting in the 500 ms delay so they do not run after destroy.
		mHandle.removeCallbacksAndMessages(null);
	}
	
	/**
	 * No server results are handled on this screen.
	 */
	@Override
	public void updateObs(DataForUI dataForUi) {
		
	}
	
	public void initData(){
		new TitleBarListener(findViewById(R.id.titlebar), R.drawable.back,
				getString(R.string.mymsg),0){
	
				@Override
				public void titleBarRightAction(View arg0) {
				}
	
				@Override
				public void titleBarLeftAction(View arg0) {
					finish();
					overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);	
				}	
		};
		contentListAdapter = new ImageListAdapter(this, 3, contentList);
		contentListView = (PullToRefreshListView2)findViewById(R.id.activity_my_carefollower_contentlist);
		contentListView.getRefreshableView().setDivider(null);
		// Always-scroll applies only until the first pull; after that the handler leaves the list
		// in normal mode.
		contentListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		contentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh() {
				((ListView)contentListView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				// The 500 ms delay keeps the refresh indicator visible briefly before message 101
				// closes it.
				mHandle.sendEmptyMessageDelayed(101, 500);
			}
			@Override
			public void onPullUpToRefresh() {
				((ListView)contentListView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				mHandle.sendEmptyMessageDelayed(102, 500);
			}
		});
		contentListView.getRefreshableView().setAdapter(contentListAdapter);
	}
}
