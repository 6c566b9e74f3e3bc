package com.quaronix.gbb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.quaronix.gbb.R;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.data.CommandCenter;

/**
 * 登录页，应用的入口。登录成功（1001）后同注册成功一样进入主菜单。
 */
public class LoginActivity extends BaseActivity {

	/**
	 * The password typed last; UserDao stores it with the user the server sends back, and
	 * RegistActivity and ChangePassWordActivity set it before their own requests.
	 */
	public static String passWordSta;

	private EditText mEditTextUserName, mEditTextPassWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initData();
	}

	public void initData() {
		mEditTextUserName = (EditText) findViewById(R.id.EditText_UserName);
		mEditTextPassWord = (EditText) findViewById(R.id.EditText_PassWord);
		// 本地已有用户时填入登录名
		String landUsername = UserInfo.getInstance(false).landUsername;
		if (!TextUtils.isEmpty(landUsername)) {
			mEditTextUserName.setText(landUsername);
		}
		Button mButtonLand = (Button) findViewById(R.id.login_land_btn);
		mButtonLand.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = mEditTextUserName.getText().toString();
				String passWord = mEditTextPassWord.getText().toString();
				if (TextUtils.isEmpty(userName)) {
					noticeMessage("登录名不能为空", 0);
				} else if (TextUtils.isEmpty(passWord)) {
					noticeMessage("密码不能为空", 0);
				} else {
					controlInputKeyboard(mEditTextPassWord, false);
					passWordSta = passWord;
					showPopupWindowPress("登录中，请稍候", true);
					CommandCenter.getInstace(LoginActivity.this).getLoginDatas()
							.Login(userName, passWord, LoginActivity.this.getClass().getName(), 0);
				}
			}
		});
		Button mButtonRegist = (Button) findViewById(R.id.login_regist_btn);
		mButtonRegist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// RegistActivity's back opens a new LoginActivity, so this one closes.
				Intent mIntent = new Intent(LoginActivity.this, RegistActivity.class);
				startActivity(mIntent);
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
	}

	@Override
	public void updateObs(DataForUI dataForUi) {
		switch (dataForUi.requestType) {
		case 1001:// 登录
			disMissPopupWindowPress();
			if (dataForUi.reqState) {
				ImService.isLoginOther = false;
				Intent intent1 = new Intent("intentfilte_webscoket_reconnect");
				sendBroadcast(intent1);
				Intent mIntent = new Intent(LoginActivity.this, MainMenuActivityRadioBtn.class);
				startActivity(mIntent);
				finish();
				overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
			} else {
				noticeMessage(dataForUi.message, 0);
			}
			break;
		default:
			break;
		}
	}
}
