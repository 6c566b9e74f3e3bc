/*
 * Lets the user change their password: a button click validates the three fields in order, shows a
 * progress popup and sends a change-password command through CommandCenter. The result comes back
 * through updateObs, which on success closes the screen and on failure hides the popup and shows
 * the returned message. The activity registers itself with MyApplication in onCreate and removes
 * itself in onDestroy.
 */
package com.quaronix.gbb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quaronix.gbb.R;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.interfaces.TitleBarListener;

public class ChangePassWordActivity extends BaseActivity {
	EditText oldPwd;
	EditText newPwd;
	EditText confrimPwd;
	Button mButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before the layout is set; deleteActivity in onDestroy undoes this.
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_changepassword);
		initData();
	}


	@Override
	public void onResume() {
		
		super.onResume();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().deleteActivity(this);
	}

	private void initData() {

		oldPwd = (EditText) findViewById(R.id.edit_oldpwd);
		newPwd = (EditText) findViewById(R.id.edit_pwd);
		confrimPwd = (EditText) findViewById(R.id.edit_pwdconfirm);
		mButton = (Button) findViewById(R.id.button_fix);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Button button = (Button) view;
				button.startAnimation(getButtonAnimation());

				// The checks run in order and stop at the first failure: old password empty, new
				// password under 6 characters, new password empty, then confirmation empty or
				// different from the new password.
				if (TextUtils.isEmpty(oldPwd.getText().toString())) {

					noticeMessage("旧密码不能为空", 1);

				} else if (newPwd.getText().toString().length() < 6) {

					noticeMessage("密码至少6位", 1);

				}

				else if (TextUtils.isEmpty(newPwd.getText().toString())) {

					noticeMessage("新密码不能为空", 1);

				} else if (TextUtils.isEmpty(confrimPwd.getText().toString())  || !newPwd.getText().toString()
						.equals(confrimPwd.getText().toString())) {

					noticeMessage("新密码与确认密码不一致", 1);

				} else {
					
					showPopupWindowPress("密码修改中，请稍候", true);
					// The new password is stored on LoginActivity before the request is sent, not
					// after the server confirms it.
					LoginActivity.passWordSta = newPwd.getText().toString();
					// Passes the new password first and the old one second, followed by this
					// activity's class name and 0.
					CommandCenter.getInstace(ChangePassWordActivity.this)
							.getLoginDatas()
							.CmdChangePassword(newPwd.getText().toString(),
									oldPwd.getText().toString(),
									ChangePassWordActivity.this.getClass().getName(),0);

				}
			}
		});
		new TitleBarListener(findViewById(R.id.titlebar),R.drawable.back,"修改密码",0) {
			
			@Override
			public void titleBarRightAction(View mView) {
				Activity mActivity =ChangePassWordActivity.this;
					Intent mIntent = new Intent(ChangePassWordActivity.this, ChangePassWordActivity.class);
				mActivity.startActivity(mIntent);
				mActivity.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}
			
			@Override
			public void titleBarLeftAction(View mView) {
				ChangePassWordActivity.this.finish();
				ChangePassWordActivity.this
						.overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_right_out);
				
			}
		};
	}

	@Override
	public void updateObs(DataForUI dataForUi) {

		// Only results of type REQUESTCOE_MYFRAGMENT_44 are handled; other request types are
		// ignored in both branches.
		boolean bl = dataForUi.reqState;
		if (bl) {

			switch (dataForUi.requestType) {
			case REQUESTCOE_MYFRAGMENT_44:
				if (bl) {
					noticeMessage("密码修改成功", 1);
					disMissPopupWindowPress();
					finish();
					this.overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_right_out);
				}
				break;
			}
		} else {
			if (dataForUi.requestType ==REQUESTCOE_MYFRAGMENT_44) {
				disMissPopupWindowPress();
				// On failure the popup is dismissed before the exception message is shown, and the
				// screen stays open for another try.
				noticeExceptionMessage(dataForUi.message, 1);
			}
		}

	}
}
