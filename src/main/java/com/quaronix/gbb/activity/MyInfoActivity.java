/*
 * Shows the signed-in user's profile in editable fields and sends nickname and real-name edits to
 * the server through CommandCenter. The button handler validates the input, fetches the full
 * record from UserDao, overwrites the two names and sends it. The server's answer comes back
 * through updateObs as request type 1004, which closes the progress popup and, on success, writes
 * the names through UserDao. The birthday, place and city fields are looked up but not filled
 * here.
 */
package com.quaronix.gbb.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quaronix.gbb.R;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.dbutil.UserDao;
import com.quaronix.gbb.interfaces.TitleBarListener;

import java.io.IOException;

public class MyInfoActivity extends BaseActivity{
	
	EditText edit_landusername;
	EditText edit_name;
	EditText edit_nick;
	EditText edit_sex;
	EditText edit_birthday;
	EditText edit_place;
	EditText edit_city;
	EditText edit_school;
	EditText edit_schoolpart;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		initData();
	}

	public void initData(){
		
		edit_landusername=(EditText)findViewById(R.id.edit_landusername);
		edit_landusername.setText(UserInfo.getInstance(false).landUsername);
		edit_name=(EditText)findViewById(R.id.edit_name);
		edit_name.setText(UserInfo.getInstance(false).realName);
		edit_nick=(EditText)findViewById(R.id.edit_nick);
		edit_nick.setText(UserInfo.getInstance(false).nickName);
		edit_sex=(EditText)findViewById(R.id.edit_sex);
		// A sexuality of 0 shows the first label; any other value shows the second.
		edit_sex.setText((UserInfo.getInstance(false).sexuality==0)?"女":"男");
		edit_birthday=(EditText)findViewById(R.id.edit_birthday);
		edit_place=(EditText)findViewById(R.id.edit_place);
		edit_city=(EditText)findViewById(R.id.edit_city);
		edit_school=(EditText)findViewById(R.id.edit_school);
		edit_school.setText(UserInfo.getInstance(false).school);
		edit_schoolpart=(EditText)findViewById(R.id.edit_schoolpart);
		edit_schoolpart.setText(UserInfo.getInstance(false).schoolDepart);
		
		// Keeps the soft keyboard closed when the screen opens, even though the first field could
		// take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Button button_updateuser=(Button)findViewById(R.id.button_updateuser);
		button_updateuser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断EDITTEXT是否为空
				if (TextUtils.isEmpty((edit_nick.getText().toString()))) {
					noticeMessage("昵称不能为空", Toast.LENGTH_LONG);				
				}else if (UserInfo.getInstance(false).nickName.equals(edit_nick.getText().toString())&&UserInfo.getInstance(false).realName.equals(edit_name.getText().toString())) {
					//如果未做修改直接显示修改错误
					noticeMessage("没有信息被修改", Toast.LENGTH_LONG);
				}else{
					// The popup shown here stays up until updateObs handles type 1004.
					showPopupWindowPress("资料更新中", true);
					UserInfo mUserInfo = null;
					try {
						// The request starts from the record returned by UserDao, so every field
						// except the two names is sent as stored.
						mUserInfo = new UserDao().findByLandUsername();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mUserInfo.nickName=edit_nick.getText().toString();
					mUserInfo.realName=edit_name.getText().toString();
					// The outcome is handled in updateObs under request type 1004.
					CommandCenter.getInstace(MyInfoActivity.this).getLoginDatas().CmdChangeUserInfo(mUserInfo,MyInfoActivity.this.getClass().getName(), 0);
				}
				
			}
		});

		// The left action closes the screen with the same slide used for the back key; the right
		// action does nothing.
		new TitleBarListener(findViewById(R.id.titlebar),
				R.drawable.back, "我的资料", 0) {

			@Override
			public void titleBarRightAction(View mView) {

			}

			@Override
			public void titleBarLeftAction(View mView) {
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		};
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			ret=true;
		}else{
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_info, menu);
		return true;
	}


	@Override
	public void updateObs(DataForUI dataForUi) {
		// Only type 1004 is handled; all other replies are ignored.
		switch (dataForUi.requestType) {
		// user info change result
		case 1004:
			disMissPopupWindowPress();
			if (dataForUi.reqState) {
				UserDao userDao=new UserDao();
				userDao.setNickName(edit_nick.getText().toString());
				// The nickname is always stored on success, but the real name only when non-empty,
				// so clearing the field keeps the old stored name.
				if (!TextUtils.isEmpty(edit_name.getText().toString())) {
					userDao.setRealName(edit_name.getText().toString());
				}
				
				// Asked for with true after the names are written; the returned instance is not
				// used here.
				UserInfo.getInstance(true);
				noticeMessage("资料更新成功", 0);
			}else{
				noticeMessage(dataForUi.message, 0);
			}
		    break;
		}
	}
}
