/*
 * Feedback screen: the submit button sends the typed text prefixed with the contents of the first
 * file found in the external-storage crash folder, followed by the user name and that file's name.
 * updateObs handles the reply as request type 1008, closing the progress popup and then either
 * finishing or showing the error.
 */
package com.quaronix.gbb.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quaronix.gbb.R;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.interfaces.TitleBarListener;
import com.quaronix.gbb.utils.SDFiletools;

import java.io.File;

/**
 * 用户反馈
 */
public class UserIdeaActivity extends BaseActivity {

	EditText mEditText = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_idea);
		initData();
	}
	
	public void initData() {
		mEditText = (EditText) findViewById(R.id.edit_idea);
		Button button_updateuser = (Button) findViewById(R.id.button_updateuser);
		button_updateuser.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Stays empty when the crash folder is missing or holds no files, so only the
				// typed text is sent.
				String mStr = "";
				showPopupWindowPress("意见提交中", true);
				String path = Environment.getExternalStorageDirectory().toString()+ File.separator +"gbb" +File.separator + "crash" + File.separator;
				File patternsFile = new File(path);
				if(patternsFile.exists()){
					File[] listFile = patternsFile.listFiles();
					if(listFile != null && listFile.length > 0){
						// Only the first entry from listFiles is read, and File.listFiles returns
						// entries in no guaranteed order.
						mStr = SDFiletools.readFileDataFromAll(path, listFile[0].getName());
						mStr += UserInfo.getInstance(false).landUsername + listFile[0].getName();
					}
				}
				CommandCenter.getInstace(UserIdeaActivity.this).getLoginDatas().CmdInformationCollection(mStr + mEditText.getText().toString(), UserIdeaActivity.this.getClass().getName(), 0);
				}
		});

		new TitleBarListener(findViewById(R.id.titlebar), R.drawable.back, "用户反馈", 0){

			@Override
			public void titleBarRightAction(View mView) {
			}

			@Override
			public void titleBarLeftAction(View mView) {
				UserIdeaActivity.this.finish();
				UserIdeaActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same slide animation as the title-bar back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_info, menu);
		return true;
	}

	@Override
	public void updateObs(DataForUI dataForUi) {

		int requset = dataForUi.requestType;
		switch (requset) {
		case 1008:

			disMissPopupWindowPress();
			// The popup is dismissed on both outcomes; on failure the screen stays open and shows
			// the server's message.
			if (dataForUi.reqState) {
				noticeMessage("感谢您的宝贵意见", 0);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}else {
				noticeMessage(dataForUi.message, 0);
			}
			break;
		}
	}
}
