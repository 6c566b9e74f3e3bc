/*
 * Settings screen: each row in the layout is wired to one action by its index in tabRowId, such as
 * opening a sub-screen, clearing the image cache after a delay, starting a version check, or
 * broadcasting an exit and shutting the app down. A reply comes back through updateObs, which
 * compares the server version with ConfigDatas.VERSIONNAME using compareVersion and then shows
 * either an update dialog or a notice. The activity registers itself with MyApplication in
 * onCreate and removes itself in onDestroy, so those two calls must stay paired.
 */
package com.quaronix.gbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.image.down.ImageLoader;
import com.quaronix.gbb.R;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.interfaces.TitleBarListener;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.view.BounceScrollView;
import com.quaronix.gbb.vo.BaseVo;

public class SetActivity extends BaseActivity 
{

	BounceScrollView mBounceScrollView;
	ImageView mImageView_portrait;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_set);
		initData();
	}
	
	

	@Override
	public void onResume() 
	{
		super.onResume();
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		MyApplication.getInstance().deleteActivity(this);
	}

	/**
	 * Row ids in click order: a row's index here, not its id suffix, selects the switch case in
	 * initData, so position 3 is item4 and position 6 is item00; reordering this array changes
	 * which action each row runs.
	 */
	private int[] tabRowId = 
	{
			R.id.setactivity_tablelayout_item0,
			R.id.setactivity_tablelayout_item1,
			R.id.setactivity_tablelayout_item2,
			R.id.setactivity_tablelayout_item4,
			R.id.setactivity_tablelayout_item444,
			R.id.setactivity_tablelayout_item5,
			R.id.setactivity_tablelayout_item00


	};

	private void initData() 
	{
		new TitleBarListener(findViewById(R.id.titlebar), R.drawable.back,getString(R.string.set),0) 
		{
			@Override
			public void titleBarRightAction(View mView) 
			{
				Activity mActivity = (Activity) SetActivity.this;
				Intent mIntent = new Intent(SetActivity.this, SetActivity.class);
				mActivity.startActivity(mIntent);
				mActivity.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}

			@Override
			public void titleBarLeftAction(View mView) 
			{
				// Closes the screen with the reverse of the slide pair used when opening
				// sub-screens.
				SetActivity.this.finish();
				SetActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		};

		mBounceScrollView = (BounceScrollView) findViewById(R.id.myfragment_scrollview);

		View.OnClickListener mOnClickListenertabRow = null;
		for (int i = 0; i < tabRowId.length; i++) 
		{
			LinearLayout myTblelayout = (LinearLayout) findViewById(tabRowId[i]);
			// Copied into a final local so each listener keeps its own index, because the
			// anonymous class cannot capture the changing loop variable.
			final int position = i;
			

			mOnClickListenertabRow = new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					Debug.output("点击", "myTblelayout被点击");
					Intent mIntent;
					switch (position)
					{
					case 0:// 修改密码
						mIntent = new Intent(SetActivity.this,ChangePassWordActivity.class);
						startActivity(mIntent);
						overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
						break;
					case 1:
						//清除图片缓存
						showPopupWindowPress("清理中，请稍候", true);

						// A Handler built here is tied to the UI thread's looper, so after the
						// 2000 ms wait the popup is dismissed and clearCache runs on that thread.
						Handler mHandler1 = new Handler();
						mHandler1.postDelayed(new Runnable() 
						{
							@Override
							public void run() 
							{
								disMissPopupWindowPress();
								ImageLoader mImageLoader = new ImageLoader(SetActivity.this);
								mImageLoader.clearCache();
								noticeMessage("清除成功", 0);
							}
						}, 2000);
						break;
					case 2:// 版本检测
						CommandCenter.getInstace(SetActivity.this).getLoginDatas().CmdCheckVersion(SetActivity.this.getClass().getName(), 0);
						showPopupWindowPress("版本检测中，请稍候", true);

						break;
					case 3://关于我们
						Intent mIntent1 = new Intent(SetActivity.this,AboutUsActivity.class);
						startActivity(mIntent1);
						overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
						break;
					case 4:
						Intent mIntent2 = new Intent(SetActivity.this,UserIdeaActivity.class);
						startActivity(mIntent2);
						overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
						break;
					case 5://退出公加办
						Intent intent = new Intent("intentfilter_exit");
						sendBroadcast(intent);

						// 广播发出后延时退出
						Handler mHandler2 = new Handler();
						// The 500 ms delay gives receivers of the exit broadcast time to react
						// before MyApplication.exit runs.
						mHandler2.postDelayed(new Runnable() 
						{
							@Override
							public void run() 
							{
								MyApplication.getInstance().exit();
							}
						}, 500);
						break;
					case 6:// 我的信息

						Intent mIntent4 = new Intent(SetActivity.this,MyInfoActivity.class);
						startActivity(mIntent4);
						overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
						break;
					}
				}
			};
			myTblelayout.setOnClickListener(mOnClickListenertabRow);
		}

	}

	/**
	 * Compares dotted version strings part by part and returns the first nonzero difference, or 0
	 * if there is none. A missing part counts as "0", so "1.2" equals "1.2.0". When both parts
	 * parse, they are compared as longs, so "1.10" against "1.9" compares 10 with 9 and gives a
	 * positive result, where plain string order would rank it lower. If either part fails to
	 * parse, as "2a" does, both parts are compared as strings.
	 */
	static int compareVersion(String a, String b)
	{
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++)
		{
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try
			{
				c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
			}
			catch (NumberFormatException e)
			{
				c = sa.compareTo(sb);
			}
			if (c != 0)
			{
				return c;
			}
		}
		return 0;
	}

	/**
	 * Only request type 1006 is handled. On success the payload is cast to BaseVo.UpdateInfo, and
	 * the update dialog appears only when the server version is strictly newer. On failure the
	 * wait popup is closed and the message carried in dataForUi is shown.
	 */
	@Override
	public void updateObs(DataForUI dataForUi) {
		
		boolean reqState = dataForUi.reqState;
		
		if(reqState)
		{
			switch(dataForUi.requestType){
			
			case 1006:
				// Closes the wait popup before any result is shown.
				disMissPopupWindowPress();
				BaseVo.UpdateInfo mUpdateInfo = (BaseVo.UpdateInfo)dataForUi.data;
				// Compares the version names part by part, numerically where possible.
				if(compareVersion(mUpdateInfo.getVersion(), ConfigDatas.VERSIONNAME) > 0){
					showDialog(mUpdateInfo.getMessage(),mUpdateInfo.getVersion(),mUpdateInfo.getUpdateAddress());
				}else{
					noticeMessage("当前版本已\ufe0f是最新版本", 1);
				}
				
				
				break;
			}
		}
		else
		{
			if(dataForUi.requestType == 1006)
			{
				disMissPopupWindowPress();
				noticeMessage(dataForUi.message, 1);
			}
		}
	}

};
