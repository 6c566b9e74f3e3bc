/*
 * Runs the app's main screen: a bottom row of five radio buttons, four of which switch between
 * fragments kept in one container, plus an arc menu of four compose actions, an opening "door"
 * animation and a broadcast receiver. Fragments are created only on their first tab click and then
 * hidden or shown, so each keeps its state while another tab is visible. Results pushed to
 * updateObs are routed by request type to the fragment at a fixed index (0 first page, 1 find, 2
 * friend, 3 my). onCreate must run initData before initDataRadioBtn, because the latter fills the
 * arrays the former allocates.
 */
package com.quaronix.gbb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.shootmenu.ArcMenu;
import com.zennovel.gbb.fragmentview.BaseFragment;
import com.zennovel.gbb.fragmentview.FindFragment;
import com.zennovel.gbb.fragmentview.FirstPageFragment;
import com.zennovel.gbb.fragmentview.FriendFragment;
import com.zennovel.gbb.fragmentview.MyFragment;
import com.quaronix.gbb.R;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.FirstPageMsgInfo;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.utils.ShareSample;
import com.quaronix.gbb.vo.BaseVo;

@SuppressLint("NewApi")
public class MainMenuActivityRadioBtn extends BaseActivity {
	/**
	 * Four fragment slots indexed 0..3; a null slot means that tab has never been opened, which is
	 * why updateObs checks each slot before forwarding.
	 */
	public BaseFragment[] arrayFm = null;
	LinearLayout fragContainer = null;
	/**
	 * Five buttons, but only four fragments: the button at index 2 gets no click listener.
	 */
	private RadioButton mRadioButton[] = null;

	/**
	 * Set when the camera item launches the compose screen so a second tap cannot launch it again;
	 * cleared in onResume.
	 */
	private boolean isStartActivity = false;
	/**
	 * Array position is the case number in initArcMenu's click switch, so reordering these changes
	 * which action each icon runs.
	 */
	private static final int[] ITEM_DRAWABLES = {
			R.drawable.composer_thought
			, R.drawable.composer_camera
			, R.drawable.composer_photo
			, R.drawable.composer_place
	};
	public ImageView imageNews;
	BroadcastReceiver menuReceiver;
	/**
	 * True when this instance was started by the recreate path in onCreate; initStartDoor then
	 * skips the door animation and clears it.
	 */
	boolean isSelf = false;
	
	private PopupWindow popPress;

	/**
	 * Each call builds a new popup and replaces popPress, so dismissPress reaches only the most
	 * recent one.
	 */
	public void showPress(String noticeStr) {
		popPress = getPopupWindowProgressBar(noticeStr, true, 0);
		popPress.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY, -2, -2);
	}

	public void dismissPress() {
		if (popPress != null && popPress.isShowing()) {
			popPress.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("quite","退出onDestroy");
		Log.d("kill","被杀死");
		CustomCrashHandler.savaInfoToSD("MainMenuActivity被杀死 \n",false);
		MyApplication.getInstance().deleteActivity(this);
		// An instance recreated by the system finishes before initData, so it registered none.
		if (menuReceiver != null) {
			unregisterReceiver(menuReceiver);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		CustomCrashHandler.savaInfoToSD("MainMenuActivity onStop \n",false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Fragment index (0..3) of the tab now shown, or -1 before the first click; saved in
	 * onSaveInstanceState.
	 */
	public int preRadioBtnIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null){
			// Recreated by the system: restart the activity fresh and close the old ones
			preRadioBtnIndex = savedInstanceState.getInt("preRadioBtnIndex");
			Intent mIntent = getIntent();
			mIntent.putExtra("self", true);
			Log.d("quite","isExit1");
			startActivity(mIntent);
			finish();
			MyApplication.getInstance().closeActivity();
		}else{
			if(getIntent()!=null){
				isSelf = getIntent().getBooleanExtra("self", false);
			}
			CustomCrashHandler.savaInfoToSD("MainMenuActivity被创建进程id="+android.os.Process.myPid()+"线程id= "+Thread.currentThread().getId() +"\n",false);
			MyApplication.getInstance().addActivity(this);
			// The handler is bound to the main thread, so the version check runs on it two seconds
			// after creation.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() { 
					CommandCenter.getInstace(MainMenuActivityRadioBtn.this).getLoginDatas().CmdCheckVersion(MainMenuActivityRadioBtn.this.getClass().getName(), 0);
				}
			}, 2000);
			// The layout must be set before initData, which looks up its views.
			setContentView(R.layout.activity_main_menu_radiobtn);
			initData();
			initDataRadioBtn();
			Debug.outputDeviceOption();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both services are started on every resume; any exception here is swallowed so resume
		// still completes.
		try{
			isStartActivity = false;
			Intent mWebScoketService = new Intent(this, ImService.class);
			startService(mWebScoketService);
			Intent connectServiceIntent1 = new Intent(this, ImCmdService.class);
			connectServiceIntent1.putExtra("isFirst", true);
			startService(connectServiceIntent1);
			setNews();
		}catch(Exception e){
		}
	}

	/**
	 * Clicking the first button creates and shows fragment 0 if needed, so the cast and call below
	 * act on a live fragment.
	 */
	public void serchLabelWeibo(int labelId) {
		mRadioButton[0].performClick();
		((FirstPageFragment) arrayFm[0]).getMsgInfoPullDown(labelId);
	}
	
	public void setNews(){
		Debug.output("线程id", Thread.currentThread().getId()+"");
		// Posting defers the badge update to the main thread; the badge shows when the count is
		// above zero and hides at zero.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				try{
					Debug.output("线程id", Thread.currentThread().getId()+"");
					if(getMsgNumber()>0){
						imageNews.setVisibility(View.VISIBLE);
					}else{
						imageNews.setVisibility(View.GONE);
					}
				}catch(Exception e){
				}
			}
		});
	}

	public void initReceiver() {
		// The update action refreshes this badge and, if fragment 3 exists, its badge too; the
		// exit action finishes this activity.
		menuReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					if(intent.getAction().equals("com.yjr.communicate.updatemenu")){
						Debug.output("线程id", Thread.currentThread().getId()+"");
						setNews();
						if(arrayFm!=null&&arrayFm[3]!=null){
							((MyFragment)arrayFm[3]).setNews();
						}
					}else if(intent.getAction().equals("intentfilter_exit")){
						Log.d("quite","notice");
						finish();
					}
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.yjr.communicate.updatemenu");
		mFilter.addAction("intentfilter_exit");
		// Registered on every initData call; onDestroy unregisters it.
		registerReceiver(menuReceiver, mFilter);
	}

	public void initData() {
		Debug.output("线程id", Thread.currentThread().getId()+"");
		initReceiver();
		imageNews = (ImageView) findViewById(R.id.image_news);
		// Only the arrays are allocated here; the fragments themselves are created by
		// MyOnClickListener on first click.
		arrayFm = new BaseFragment[4];
		mRadioButton = new RadioButton[5];
		ArcMenu arcMenu2 = (ArcMenu) findViewById(R.id.arc_menu_2);
		initArcMenu(arcMenu2, ITEM_DRAWABLES);
		fragContainer = (LinearLayout)findViewById(R.id.fragment);
		initStartDoor();
	}

	/**
	 * Without the "self" flag, the left image slides one width left over 2000 ms and the right one
	 * slides one width right over 1500 ms, both after an 800 ms offset, while the text scales to
	 * 3x and fades.
	 */
	private void initStartDoor() {
		final ImageView mLeft = (ImageView)findViewById(R.id.imageLeft);
		final ImageView mRight = (ImageView)findViewById(R.id.imageRight);
		final TextView mText = (TextView)findViewById(R.id.anim_text);
		if(isSelf){
			mLeft.setVisibility(View.GONE);
			mRight.setVisibility(View.GONE);
			mText.setVisibility(View.GONE);
			isSelf = false;
		}else{
			AnimationSet anim = new AnimationSet(true);
	        TranslateAnimation mytranslateanim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 
					0.0f,Animation.RELATIVE_TO_SELF,-1.0f,
					Animation.RELATIVE_TO_SELF,0.0f,
					Animation.RELATIVE_TO_SELF,0.0f);  
			mytranslateanim.setDuration(2000);
			anim.setStartOffset(800);
	        anim.addAnimation(mytranslateanim);// 给AnimationSet添加动画   
	        // Fill-after keeps each view at its end position instead of snapping back when the
	        // animation ends.
	        anim.setFillAfter(true);
	        mLeft.startAnimation(anim);
	        
	        AnimationSet anim1 = new AnimationSet(true);
	        TranslateAnimation mytranslateanim1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 
					0.0f,Animation.RELATIVE_TO_SELF,1.0f,
					Animation.RELATIVE_TO_SELF,0.0f,
					Animation.RELATIVE_TO_SELF,0.0f);  
			mytranslateanim1.setDuration(1500);
	        anim1.addAnimation(mytranslateanim1);// 给AnimationSet添加动画   
	        anim1.setStartOffset(800);
	        anim1.setFillAfter(true);
	        mRight.startAnimation(anim1);
	        
	        AnimationSet anim2 = new AnimationSet(true);
	        ScaleAnimation myscaleanim = new ScaleAnimation(1.0f, 3f, 1.0f, 3f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
	        myscaleanim.setDuration(1000);
	        AlphaAnimation myalphaanim = new AlphaAnimation(1.0f, 0.0001f);
			myalphaanim.setDuration(1500);
	        anim2.addAnimation(myscaleanim);
	        anim2.addAnimation(myalphaanim);
	        anim2.setFillAfter(true);
	        mText.startAnimation(anim2);
	        // 2300 ms equals the right panel's 800 ms offset plus its 1500 ms run, when the whole
	        // door layout is removed.
	        new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					((RelativeLayout)findViewById(R.id.relative_door)).setVisibility(View.GONE);
				}
			},2300);
		}
	}

	private void initArcMenu(ArcMenu menu, int[] itemDrawables) {
		final int itemCount = itemDrawables.length;
		// Each item starts invisible; the final copy of i lets every listener know which action it
		// stands for.
		for (int i = 0; i < itemCount; i++) {
			ImageView item = new ImageView(this);
			item.setImageResource(itemDrawables[i]);
			item.setVisibility(View.INVISIBLE);
			final int position = i;
			menu.addItem(item, new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cases 0 to 2 open the compose screen with request code 1000 (plain, camera,
					// picture); case 3 asks fragment 0 to send the location.
					switch (position) {
					case 0:
						Intent mIntent = new Intent(MainMenuActivityRadioBtn.this, MsgSendActivty.class);
						MainMenuActivityRadioBtn.this.startActivityForResult(mIntent, 1000);
						MainMenuActivityRadioBtn.this.overridePendingTransition(
								R.anim.push_down_in,
								R.anim.keep_exit);
						// The tapped item is hidden once its action has been launched.
						v.setVisibility(View.GONE);
						break;
					case 1:
						if (!isStartActivity) {
							isStartActivity = true;
							Intent mIntent1 = new Intent(MainMenuActivityRadioBtn.this, MsgSendActivty.class);
							mIntent1.putExtra("senpicture", "camera");
							MainMenuActivityRadioBtn.this.startActivityForResult(mIntent1, 1000);
							v.setVisibility(View.GONE);
						}
						break;
					case 2:
						Intent mIntent2 = new Intent(MainMenuActivityRadioBtn.this, MsgSendActivty.class);
						mIntent2.putExtra("senpicture", "picture");
						MainMenuActivityRadioBtn.this.startActivityForResult(mIntent2, 1000);
						v.setVisibility(View.GONE);
						break;
					case 3:
						Toast.makeText(MyApplication.getInstance().getApplicationContext(), "正在签到", Toast.LENGTH_SHORT).show();
						((FirstPageFragment) arrayFm[0]).sendLocation();
						v.setVisibility(View.GONE);
						break;
					}
				}

			});

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1000 comes from the compose screen: fragment 0 is updated even with a null result,
		// but the message is sent only when one is present.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1000) {
				if (data != null) {
					FirstPageMsgInfo firstPageMsgInfo = (FirstPageMsgInfo) data.getSerializableExtra("key_onresult_send");
					arrayFm[0].update(firstPageMsgInfo);
					if (firstPageMsgInfo != null) {
						CommandCenter.getInstace(this).getFirstPageDatas().sendMsgInfo(firstPageMsgInfo, this.getClass().getName(), 0);
					}
				}
			} else if (requestCode == 1001
					|| requestCode == 1003
					|| requestCode == 1002) {
				((MyFragment) arrayFm[3]).onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public void updateObs(DataForUI dataForUi) {
		boolean reqState = dataForUi.reqState;
		int requestType = dataForUi.requestType;
		// Request types map to fragments: 2001, 2002 and 2009 to index 0; 4006 to 1; 2008, 5001
		// and 5006 to 2; 1005 to 3; any other type is ignored.
		switch (requestType) {
		case 2001:
		case 2002:
		case 2009:
			if (arrayFm != null && arrayFm[0] != null) {
				arrayFm[0].update(dataForUi);
			}
			break;
		case 4006:
			if (arrayFm != null && arrayFm[1] != null) {
				arrayFm[1].update(dataForUi);
			}
			break;
		case 2008:
		case 5001:
		case 5006:
			if (arrayFm != null && arrayFm[2] != null) {
				arrayFm[2].update(dataForUi);
			}
			break;
		case 1005:
			if (arrayFm != null && arrayFm[3] != null) {
				arrayFm[3].update(dataForUi);
			}
			break;
		case 1006:
			disMissPopupWindowPress();
			BaseVo.UpdateInfo mUpdateInfo = (BaseVo.UpdateInfo) dataForUi.data;
			// Versions are compared part by part, so "1.10" is above "1.9"; the update dialog
			// appears only when the server version is non-empty and greater.
			if(mUpdateInfo!=null&&!TextUtils.isEmpty(mUpdateInfo.getVersion())&&SetActivity.compareVersion(mUpdateInfo.getVersion(), ConfigDatas.VERSIONNAME)>0){
				showDialog(mUpdateInfo.getMessage(),mUpdateInfo.getVersion(),mUpdateInfo.getUpdateAddress());
			}
			break;
		}
	}

	/**
	 * index is a fragment index, not a button index; initDataRadioBtn maps buttons 3 and 4 to 2
	 * and 3.
	 */
	public class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
			switch (index) {
			case 0:
				// First visit creates the fragment and adds it to the container; later visits
				// reuse it.
				if (arrayFm[index] == null) {
					arrayFm[index] = new FirstPageFragment();
					mFragmentTransaction.add(R.id.fragment, arrayFm[index]);
				}
				break;
			case 1:
				if (arrayFm[index] == null) {
					arrayFm[index] = new FindFragment();
					mFragmentTransaction.add(R.id.fragment, arrayFm[index]);
				}
				break;
			case 2:
				if (arrayFm[index] == null) {
					arrayFm[index] = new FriendFragment();
					mFragmentTransaction.add(R.id.fragment, arrayFm[index]);
				}
				break;
			case 3:
				if (arrayFm[index] == null) {
					arrayFm[index] = new MyFragment();
					mFragmentTransaction.add(R.id.fragment, arrayFm[index]);
				}
				break;
			}

			// Only the previously shown fragment is hidden, and not when the same tab is clicked
			// again.
			if(preRadioBtnIndex!=-1&&preRadioBtnIndex!=index){
				mFragmentTransaction.hide(arrayFm[preRadioBtnIndex]);
			}
			mFragmentTransaction.show(arrayFm[index]);
			mFragmentTransaction.commit();
			
			// Recorded after commit so the next click knows which fragment to hide.
			preRadioBtnIndex = index;
		}
	};

	public void initDataRadioBtn() {
		for (int i = 0; i < mRadioButton.length; i++) {
			// Relies on the five button ids being consecutive integers starting at radioButton0.
			mRadioButton[i] = (RadioButton) findViewById(R.id.radioButton0 + i);
			// The middle button (index 2) has no fragment; later buttons map one index down
			if (i != 2) {
				mRadioButton[i].setOnClickListener(new MyOnClickListener(i > 2 ? i - 1 : i));
			}
		}
		// Long press on the first button opens a share chooser only for one fixed username;
		// returning false otherwise lets the press fall through to default handling.
		mRadioButton[0].setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				if (UserInfo.getInstance(false).landUsername.equals("10000000001")){
					try {
						ShareSample mShareSample = new ShareSample();
						mShareSample.CreateShare("选择分享", "这软件真棒，大家赶紧来下载吧！http://download.example:8081/app/app.apk",
										MainMenuActivityRadioBtn.this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				} else {
					return false;
				}
			}
		});
		// Long press on button 3 opens LogActivity with the "my" extra, again only for that fixed
		// username.
		mRadioButton[3].setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View paramView) {
				if (UserInfo.getInstance(false).landUsername.equals("10000000001")) {
					Intent mIntent = new Intent(MainMenuActivityRadioBtn.this,
							LogActivity.class);
					mIntent.putExtra("my", true);
					MainMenuActivityRadioBtn.this.startActivity(mIntent);
					return true;
				} else {
					return false;
				}
			}
		});
		// The stored index is used here as a button index.
		if(preRadioBtnIndex != -1){
			mRadioButton[preRadioBtnIndex].performClick();
		}else{
			mRadioButton[0].performClick();
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stored before super so the value is in the bundle the system keeps.
		savedInstanceState.putInt("preRadioBtnIndex", preRadioBtnIndex);
		CustomCrashHandler.savaInfoToSD("onSaveInstanceState",false);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		CustomCrashHandler.savaInfoToSD("onRestoreInstanceState",false);
		preRadioBtnIndex = savedInstanceState.getInt("preRadioBtnIndex");
	}
	
	/**
	 * Handler named in the layout; it is passed straight to fragment 0.
	 */
	public void xmlOnclick(View view){
		((FirstPageFragment)arrayFm[0]).xmlOnclick(view);
	}
	
	// Back key sends the app to the home screen instead of closing this activity
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	Intent intent= new Intent(Intent.ACTION_MAIN);  
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);  
            startActivity(intent);
            // Returning true consumes the Back key, so the default finish never runs.
            return true;
        }  
        return super.onKeyDown(keyCode, event);  
    }  
}
