package com.quaronix.gbb.activity;

import android.os.Bundle;
import android.view.View;

import com.quaronix.gbb.R;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.interfaces.TitleBarListener;

/**
 * 使用条款和隐私政策，从注册页打开。
 */
public class DutyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duty);
		new TitleBarListener(findViewById(R.id.titlebar), R.drawable.back, "使用条款和隐私政策", 0) {
			@Override
			public void titleBarRightAction(View v) {
			}

			@Override
			public void titleBarLeftAction(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		};
	}

	@Override
	public void updateObs(DataForUI dataForUi) {
	}
}
