/*
 * Shows one entry of a popularity chart: a header with the user's name, vote count, department and
 * portrait; a follow toggle; a vote button; and a list of that user's photos. onCreate runs
 * initData, which reads the chart entry from the intent and builds the views. It then posts a
 * request with code 4003 for the user's photos. updateObs takes the reply, fills the list the
 * adapter renders and reveals the follow button. Images picked through the popup menu come back in
 * onActivityResult and are submitted as code 4001 commands.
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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.adapter.ListAdapterFindChartsDetail;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.ImageInfo;
import com.quaronix.gbb.data.BaseDatas;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.interfaces.TitleBarListener;
import com.quaronix.gbb.view.PullToRefreshListView2;
import com.quaronix.gbb.vo.FindVo;
import com.quaronix.gbb.vo.FindVo.ChartsPhotoInfo;
import com.quaronix.gbb.vo.FindVo.ChartsUserPhotoInfo;

import java.util.ArrayList;
import java.util.List;

public class FindCharsDetailActivity extends BaseActivity  implements OnClickListener{

	private PullToRefreshListView2 mListView;
	private ListAdapterFindChartsDetail mListviewAdapter;
	private PopupWindow popupPersonMenu;
	private LinearLayout popupContent;
	/**
	 * The adapter is built over this exact list, so it must be changed in place (cleared and
	 * refilled in updateObs), never reassigned.
	 */
	private List<ChartsUserPhotoInfo> mContentList = new ArrayList<FindVo.ChartsUserPhotoInfo>();
	public static final  int RESULT_MSGSEND = 1000;
	private int type = 0;//0：女生 1：男生
	private ChartsPhotoInfo mChartsPhotoInfo;
	ImageView mImageView;
	Button mBtnTicket;
	Button mBtnCare;
	private ImageButton mbtn_back;
	/**
	 * Holds the vote count as plain digits, because the vote click parses its text back to an int.
	 */
	TextView ticketCount;;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_chars_detail);
		initData();
		Handler handler = new Handler();
		// Posting defers the request until after onCreate returns. It relies on initData having
		// already set mChartsPhotoInfo, which supplies the target user id.
		handler.post(new Runnable() {
			@Override
			public void run() {
				FindVo.CmdChartsGetUserPhotoInfo.Builder mBuild = FindVo.CmdChartsGetUserPhotoInfo.newBuilder();
				// Code 4003 matches the case in updateObs that fills the photo list.
				mBuild.setRequest(BaseDatas.getRequest(4003));
				mBuild.setTargetUserId(mChartsPhotoInfo.getUserId());
				CommandCenter.getInstace(FindCharsDetailActivity.this).getFindDatas().cmdFindGetUserPhotoInfo(mBuild,FindCharsDetailActivity.this.getClass().getName(),0);
			}
		});
	}

	/**
	 * Keeps a second tap on the camera button from launching another MsgSendActivty before this
	 * activity resumes; onResume clears it. Only the camera button checks it.
	 */
	private boolean isStartActivity = false;
	@Override
	protected void onResume() {
		super.onResume();
		isStartActivity = false;
	}
	
	/**
	 * Rewires the three buttons of the popup built in initData on every call, then shows the popup
	 * anchored to the window's bottom centre. Each choice dismisses the popup first.
	 */
	public void  showWindow() {
		Button camera = (Button)popupContent.findViewById(R.id.camera);
		camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupPersonMenu.dismiss();
				if (!isStartActivity) {
					isStartActivity = true;
					Intent mIntent = new Intent(FindCharsDetailActivity.this,MsgSendActivty.class);
					// Names FindChartsActivity, not this class, as the sender; the extra
					// "senpicture" tells MsgSendActivty which source to open.
					mIntent.putExtra("fromclass", FindChartsActivity.class.getName());
					mIntent.putExtra("senpicture", "camera");
					startActivityForResult(mIntent,RESULT_MSGSEND);
				}
			}
		});
		Button picture = (Button)popupContent.findViewById(R.id.selectlocal);
		picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupPersonMenu.dismiss();
				Intent mIntent = new Intent(FindCharsDetailActivity.this,MsgSendActivty.class);
				mIntent.putExtra("fromclass", FindChartsActivity.class.getName());
				mIntent.putExtra("senpicture", "picture");
				startActivityForResult(mIntent,RESULT_MSGSEND);
			}
		});
		Button cacleBtn = (Button)popupContent.findViewById(R.id.cancle);
		cacleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupPersonMenu.dismiss();
			}
		});
		popupPersonMenu.setFocusable(true);
		popupPersonMenu.setTouchable(true);
		// A non-null background is set together with focusable and touchable so that touches
		// outside the popup can dismiss it.
		popupPersonMenu.setBackgroundDrawable(new BitmapDrawable());
		popupPersonMenu.showAtLocation(getWindow().getDecorView(),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Must run before anything reads mChartsPhotoInfo. The intent is expected to carry it, because
	 * its name, count, department and portrait URL are read unconditionally further down.
	 */
	private void initData() {
		mBtnTicket = (Button)this.findViewById(R.id.btn_ticket);
		mBtnCare = (Button)this.findViewById(R.id.btn_gz1);
		mBtnCare.setVisibility(View.GONE);
		if (this.getIntent() != null) {
			type = this.getIntent().getIntExtra("intent_key_type", 0);
			mChartsPhotoInfo = (ChartsPhotoInfo) this.getIntent().getSerializableExtra("intent_key_chartsinfo");
			// A ticket type of 1 hides the vote button from the start.
			if (mChartsPhotoInfo.getTicketType() == 1) {
				mBtnTicket.setVisibility(View.GONE);
			}
		}
		
		mBtnCare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				final Button mBtn = (Button) view;
				// Scales the button from 0 to 0.8 of its size about its centre over 100 ms as tap
				// feedback.
				ScaleAnimation animation = new ScaleAnimation(0, .8f, 0, .8f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(100);
				mBtn.startAnimation(animation);
				// The current label decides the action. Label "关注" becomes "取消关注" and sends type
				// 0; any other label becomes "关注" and sends type 1. This local type shadows the
				// chart-gender field.
				String title = mBtn.getText().toString();
				int type = 0;
				if (title.equals("关注")) {
					mBtn.setText("取消关注");
					type = 0;
				} else {
					mBtn.setText("关注");
					type = 1;
				}
				CommandCenter.getInstace(FindCharsDetailActivity.this).getFirstPageDatas().CmdFirstPagegFollow(mChartsPhotoInfo.getUserId(), type, FindCharsDetailActivity.this.getClass().getName(), 0);
			}
		});

		mBtnTicket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ScaleAnimation animation = new ScaleAnimation(0, .8f, 0, .8f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(100);
				((Button)view).startAnimation(animation);
				((Button)view).setVisibility(View.GONE);
				// Updates the shown count without waiting for the server: "12" becomes "13". The
				// button is hidden just before, so each screen allows one vote.
				ticketCount.setText(Integer.valueOf(ticketCount.getText().toString())+1+"");
				CommandCenter.getInstace(FindCharsDetailActivity.this).getFindDatas().CmdChartsVote(mChartsPhotoInfo.getUserId(),FindCharsDetailActivity.this.getClass().getName(),0);
			}
		});
		
		TextView usrName = (TextView)this.findViewById(R.id.text_name);
		usrName.setText(mChartsPhotoInfo.getNickName());
		this.ticketCount = (TextView)this.findViewById(R.id.text_tickcount);
		this.ticketCount.setText(mChartsPhotoInfo.getTicketCount()+"");
		TextView college = (TextView)this.findViewById(R.id.text_college);
		college.setText(mChartsPhotoInfo.getSchoolDepartment());
		
		// Inflated once here and reused by every showWindow call.
		popupContent = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popupmenu, null);
		popupPersonMenu = new PopupWindow(popupContent,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		@SuppressWarnings("unused")
		TitleBarListener titleBar = new TitleBarListener(this.findViewById(R.id.titlebar), null, R.drawable.back, type==0?"校花人气榜":"校草人气榜"
				, null ,0, type==0?this.getResources().getColor(R.color.titlebar_girlactivity_corlor):
					this.getResources().getColor(R.color.titlebar_boyactivity_corlor)) {
			@Override
			public void titleBarLeftAction(View view) {
				super.titleBarLeftAction(view);
				FindCharsDetailActivity.this.finish();
				FindCharsDetailActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			@Override
			public void titleBarRightAction(View view) {
			}
		};
		mListView = (PullToRefreshListView2)findViewById(R.id.contentlist);
		// Both pull directions end the refresh at once without reloading, and restore normal
		// transcript mode after updateObs disabled it.
		mListView.setOnRefreshListener(new com.quaronix.gbb.view.PullToRefreshBase.OnRefreshListener2(){
			@Override
			public void onPullDownToRefresh() {
				mListView.onRefreshComplete();
				((ListView) mListView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			}
			@Override
			public void onPullUpToRefresh() {
				mListView.onRefreshComplete();
				((ListView) mListView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

			}
		});
		
		// The list starts empty and is filled only when the 4003 reply arrives.
		mListviewAdapter = new ListAdapterFindChartsDetail(this, 0, this.mContentList);
		mListView.getRefreshableView().setAdapter(mListviewAdapter);
		
		mImageView = (ImageView)this.findViewById(R.id.imageview_protrait);
		// Reuses the adapter's image loader to load the header portrait.
		mListviewAdapter.imageLoader.DisplayImage(mChartsPhotoInfo.getProtraitUrl(), mImageView);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_uploadimage:
			showWindow();
			break;
		}
	}
	
	/**
	 * Acts only on a successful return from MsgSendActivty that carries a non-null image list. It
	 * builds one code 4001 submit builder per image, holding the chart type and the local image
	 * and thumbnail paths. For example, three returned images yield three builders sent in one
	 * call.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == RESULT_MSGSEND) {
				 if (data != null){
					ArrayList<ImageInfo> mImageInfoList = (ArrayList<ImageInfo>)data.getSerializableExtra("key_onresult_send");
					if (mImageInfoList != null) {
						ArrayList<FindVo.CmdChartsSubmitPhoto.Builder> mBuiderList = new ArrayList<FindVo.CmdChartsSubmitPhoto.Builder>();
						for (int i=0;i<mImageInfoList.size();i++) {
							FindVo.CmdChartsSubmitPhoto.Builder mBuilder = FindVo.CmdChartsSubmitPhoto.newBuilder();
							mBuilder.setRequest(BaseDatas.getRequest(4001));
							mBuilder.setType(type);
							mBuilder.setImageUrl(mImageInfoList.get(i).getLocal_image_path());
							mBuilder.setThumbnailUrl(mImageInfoList.get(i).getLocal_thumbnail_path());
							mBuiderList.add(mBuilder);
						}
						// An empty list sends nothing.
						if(mImageInfoList.size() > 0) {
							CommandCenter.getInstace(this).getFindDatas().cmdChartsSubmitPhoto(mBuiderList,getClass().getName(), 0);
						}
					}
				 }
			}
		}
	}
	
	@Override
	public void updateObs(DataForUI dataForUi) {
		// Any failed request only shows its message; the list and buttons stay as they are.
		if(dataForUi.reqState){
			switch(dataForUi.requestType){
			// Replaces the photo list with the reply's entries. If the reply data is of another
			// type, the list is left empty but still refreshed.
			case 4003:
				mContentList.clear();
				Object object = dataForUi.data;
				if (object instanceof FindVo.CmdChartsGetUserPhotoInfo) {
					FindVo.CmdChartsGetUserPhotoInfo cmd = (FindVo.CmdChartsGetUserPhotoInfo)object;
					List<ChartsUserPhotoInfo> mChartsUserPhotoInfoList = cmd.getChartsUserPhotoInfoList();
					mContentList.addAll(mChartsUserPhotoInfoList);
					this.mBtnCare.setVisibility(View.VISIBLE);
					// A reply type of 0 shows "关注", the label the click handler treats as not yet
					// followed.
					if (dataForUi.type == 0)
						mBtnCare.setText("关注");
					else 
						mBtnCare.setText("取消关注");
				}
				// Disabling transcript mode keeps the refresh from jumping to the bottom, and
				// setSelection(0) shows the list from its first photo.
				mListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				mListviewAdapter.notifyDataSetChanged();
				mListView.getRefreshableView().setSelection(0);
				break;
			default:
				break;
			}
		}else{
			this.noticeMessage(dataForUi.message, 0);
		}
	}
}
