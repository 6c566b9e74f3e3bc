/*
 * Shake-to-match screen: a ShakeListener fires onShake, which plays the split-panel animation,
 * stops listening, vibrates, closes any previous result popup and, 2000 ms later, sends the
 * current MyApplication location to CommandCenter. The reply arrives in updateObs as request type
 * 5004. A non-empty user list replaces contentListUserCare and resultNotice(true) shows the first
 * user in a popup, while an empty list or a failed request leads to a toast. resultNotice cancels
 * the vibration and restarts the listener, so one shake yields one request until a reply comes
 * back. The observer is removed when the back handler runs and when the screen is destroyed.
 */
package com.quaronix.gbb.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.image.down.ImageLoader;
import com.quaronix.gbb.R;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.constant.Constants;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.utils.PhoneUtil;
import com.quaronix.gbb.vo.BaseVo;

import java.util.ArrayList;
import java.util.List;

public class ShakeActivity extends BaseActivity{
	Vibrator mVibrator;
    ShakeListener mShakeListener = null;
	private RelativeLayout mTitle;
	private RelativeLayout mImgUp;
	private RelativeLayout mImgDn;
	private SlidingDrawer mDrawer;
	private Button mDrawerBtn;
	private PopupWindow popPress;
	/**
	 * Users from the latest reply. The result popup and its click handler both read element 0, so
	 * the list must be filled before resultNotice(true) or a popup click.
	 */
	public ArrayList<BaseVo.UserInfo> contentListUserCare = new ArrayList<BaseVo.UserInfo>();
	private ImageLoader mImageLoader = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_activity);
		mImageLoader = new ImageLoader(getApplicationContext());
		
		
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		mImgUp = (RelativeLayout)findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout)findViewById(R.id.shakeImgDown);
		mTitle = (RelativeLayout)findViewById(R.id.shake_title_bar);
		
		
		mDrawer = (SlidingDrawer)findViewById(R.id.slidingDrawer1);
		mDrawerBtn = (Button)findViewById(R.id.handle);
		// Opening the drawer slides the title bar up by its own height over 200 ms, and fillAfter
		// keeps it there. Closing slides it back from that spot and lets it settle at its layout
		// position.
		mDrawer.setOnDrawerOpenListener(
				new SlidingDrawer.OnDrawerOpenListener(){
					public void onDrawerOpened(){
						mDrawerBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shake_report_dragger_down));
						TranslateAnimation titleup = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF,0.0f,
								Animation.RELATIVE_TO_SELF,0.0f,
								Animation.RELATIVE_TO_SELF,0.0f,
								Animation.RELATIVE_TO_SELF,-1.0f);
						titleup.setDuration(200);
						titleup.setFillAfter(true);
						mTitle.startAnimation(titleup);

					}
				}
		);
		mDrawer.setOnDrawerCloseListener(
				new SlidingDrawer.OnDrawerCloseListener(){
					public void onDrawerClosed(){
						mDrawerBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shake_report_dragger_up));
						TranslateAnimation titledn = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF,0.0f,
								Animation.RELATIVE_TO_SELF,0.0f,
								Animation.RELATIVE_TO_SELF,-1.0f,
								Animation.RELATIVE_TO_SELF,0.0f);
						titledn.setDuration(200);
						titledn.setFillAfter(false);
						mTitle.startAnimation(titledn);
					}
				}
		);

		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() 
			{
				startAnim();
				// Listening is stopped so that further shakes send no request until resultNotice
				// restarts it.
				mShakeListener.stop();
				startVibrato();
				if(popPress!=null)
					popPress.dismiss();//消除对话框
	             // After 2000 ms, the time the panel animation takes, the latitude and longitude
	             // held in MyApplication are wrapped in a Location builder and sent to
	             // CommandCenter.
	             Handler mHandler1 = new Handler();
	        	 mHandler1.postDelayed(new Runnable()
	        	 {
					@Override
					public void run() 
					{
						//加载摇一摇数据
						BaseVo.Location.Builder location = BaseVo.Location.newBuilder();
						location.setLat(MyApplication.lat);
						location.setLon(MyApplication.lon);
			    		
			    		CommandCenter.getInstace(ShakeActivity.this).getFirstPageDatas().CmdSameTimePerson(location,getClass().getName(),0);
					}

	        	  }, 2000);
			}});

	}
	
	 /**
	  * Builds the result popup but does not show it. Name and distance are set only when non-null,
	  * and the portrait loads only for a non-empty url. A click opens UserinfoActivity with
	  * key_CMID 5004 and the first user of contentListUserCare. isLockedScreen picks a full-screen
	  * window with a translucent background; otherwise the window wraps its content. An
	  * animationStyle of 0 keeps the default animation.
	  */
	 public PopupWindow getPopupWindowNoticeResult(String name,String distance,String url,boolean isLockedScreen,int animationStyle)
		{
			LayoutInflater inflater = getLayoutInflater();
			
			LinearLayout mRelativeLayout = (LinearLayout)(LayoutInflater.from(
					this.getApplicationContext()).inflate(
					R.layout.shakenotice, null));
			
			TextView mTextView = (TextView)mRelativeLayout.findViewById(R.id.textview_name);
			TextView mTextView1 = (TextView)mRelativeLayout.findViewById(R.id.textview_schoolDepartMent);
			
			if(name!=null)
				mTextView.setText(name);
			
			if(distance!=null)
				mTextView1.setText(distance);
	       ImageView imageview_protrait = (ImageView) mRelativeLayout.findViewById(R.id.imageview_protrait);
			if (!TextUtils.isEmpty(url)) 
			{
				mImageLoader.DisplayImage(url, imageview_protrait);
			}
			mRelativeLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view) 
				{
					Intent mIntent = new Intent(ShakeActivity.this,UserinfoActivity.class);
		    	     mIntent.putExtra("key_CMID", 5004);

		 		       // 把摇到的第一个用户信息放进去
		 		    mIntent.putExtra("", contentListUserCare.get(0));
		 			startActivity(mIntent);
		 			overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
					
				}
				
			});
			PopupWindow mPopupWindow = null;
			if(isLockedScreen)
			{
				//全屏
				mRelativeLayout.setBackgroundColor(getResources().getColor(R.color.transparent_background_login));
				mPopupWindow = new PopupWindow(mRelativeLayout, LayoutParams.MATCH_PARENT,   
						   LayoutParams.MATCH_PARENT);
			}
			else
			{
				//尺寸是包裹内容
				mPopupWindow = new PopupWindow(mRelativeLayout,
						LayoutParams.WRAP_CONTENT,   
						LayoutParams.WRAP_CONTENT);   
				
				  //设置可获取焦点    
				mPopupWindow.setFocusable(true);     
				// A background drawable is set so the focusable popup can be dismissed by touching
				// outside it or by pressing back.
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				
			}
	       
	        if(animationStyle!=0)
	        {
	        	
	         	mPopupWindow.setAnimationStyle(animationStyle);
	        }
			return mPopupWindow;
		}
	/**
	 * Restarts shake detection after a reply. A success with an empty list only cancels the
	 * vibration and restarts the listener. A success with users shows the popup near the bottom,
	 * raised by a fifth of Constants.FORM_SCREEN_HIGHT, and a failure shows a toast. popPress
	 * keeps the popup so the next shake can dismiss it.
	 */
	public void resultNotice(boolean isSuccess){
		try{
			if(isSuccess){
				if (contentListUserCare.size()==0) {
					mVibrator.cancel();
					mShakeListener.start();
					return;
				}
				popPress =getPopupWindowNoticeResult(contentListUserCare.get(0).getNickName(),"相距"+contentListUserCare.get(0).getDistance()+"米"
						,
						contentListUserCare.get(0).getPortraitUrl(),false,R.style.PopupAnimationXunlei);
				popPress.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, LayoutParams.WRAP_CONTENT, Constants.FORM_SCREEN_HIGHT/5);
			}else{
				Toast toast=Toast.makeText(getApplicationContext(), "抱歉，暂时没有找到\n在同一时刻摇一摇的人。\n再试一次吧！", 10);
				toast.show();
			}
			mVibrator.cancel();
			mShakeListener.start();
		}catch(Exception e){
			
		}
	}

	/**
	 * Each half of the shake image first moves by half its own height for 1000 ms, the upper half
	 * up and the lower half down. A second translation, starting at 1000 ms, moves it back the
	 * other way, so the halves part and close again within 2000 ms. PhoneUtil then adds vibration
	 * and the glass sound.
	 */
	public void startAnim(){   //定义摇一摇动画动画
		
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);
		
		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,0.0f,
				Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
		
		PhoneUtil.useVibrator(this);
		
		PhoneUtil.ring(this, R.raw.glass);

		
	}
    public void startVibrato(){  //定义震动
		// In the pattern the first value is a delay, so this waits 500 ms, vibrates 200 ms, waits
		// 500 ms and vibrates 200 ms, 1400 ms in all.
		mVibrator.vibrate( new long[]{500,200,500,200}, -1); //第一个参数是节奏数组，第二个参数是重复的起始下标，-1为不重复	
	}
    
    
    
	public void shake_activity_back(View v){
		
		// The observer is removed before finishing so no later reply reaches this activity; the
		// back slide reverses the opening animation.
		CommandCenter.getInstace(null).deleteObserver(this);
		this.finish();
		overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
	   }
	/**
	 * Replays the animation, vibration and sound without sending a request.
	 */
	public void linshi(View v){
		startAnim();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from CommandCenter and stops shake detection; the null check covers a
		// listener that was never created.
		CommandCenter.getInstace(null).deleteObserver(this);
		if (mShakeListener != null)
		{
			mShakeListener.stop();
		}
		
	}

	/**
	 * Only when Debug.getOpenReayData() is true, replaces the list with a single sample user; the
	 * loop runs once. buildPartial builds the user without checking for unset required fields.
	 */
	public void addTestData()
	{
		if (Debug.getOpenReayData()) 
		{
			contentListUserCare.clear();
			List<BaseVo.UserInfo> mList = new ArrayList<BaseVo.UserInfo>();
			
			for (int i = 0; i < 1; i++) 
			{
				BaseVo.UserInfo.Builder mUserInfo = BaseVo.UserInfo.newBuilder();
				mUserInfo.setNickName("测试用户");
				mUserInfo.setSchool("临沂大学");
				mUserInfo.setSchoolDepartment("信息工程大学");
				mUserInfo.setLandUserName("13800000000");
				mList.add(mUserInfo.buildPartial());
			}
			contentListUserCare.addAll(mList);
		}

	}
	/**
	 * Handles only request type 5004. A non-empty List replaces contentListUserCare, which is
	 * cleared first so old results never mix in, and reports success. An empty list or a failed
	 * request reports failure. Data that is not a List leaves everything as it was.
	 */
	@Override
	public void updateObs(DataForUI dataForUi) 
	{
		boolean reqState = dataForUi.reqState;
		int requset = dataForUi.requestType;
		
		if(reqState)
		{
			switch (requset) 
			{
			  
		     	case 5004:
					
					Object data = dataForUi.data;

					if (data instanceof List) {
				
						List<BaseVo.UserInfo> mList = (List<BaseVo.UserInfo>)data;
						if (mList != null && mList.size() > 0) {
							
							contentListUserCare.clear();   //刷新前清空
							contentListUserCare.addAll(mList);
							resultNotice(true);
						} else 
						{
							resultNotice(false);
						}
				}
				
		        	break;
		        default:
				  		break;
			}
		}
		else
		{
			if(dataForUi.requestType == 5004)
			{
				resultNotice(false);
			}
		}
	}
}
