package com.quaronix.gbb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.interfaces.TitleBarListener;
import com.quaronix.gbb.utils.SDFiletools;

import java.io.File;
import java.util.Arrays;

/**
 * 日志：显示 CustomCrashHandler 写在 gbb/log 下的运行日志和 gbb/crash 下的崩溃记录（UserIdeaActivity 从 gbb/crash 取文件随反馈发送）。
 * Opened from a long press on the friends tab (extra "my" = true).
 */
public class LogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log);
		initData();
	}

	public void initData() {
		new TitleBarListener(findViewById(R.id.titlebar), R.drawable.back, "日志", 0) {
			@Override
			public void titleBarRightAction(View v) {
			}

			@Override
			public void titleBarLeftAction(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		};
		TextView mTextView = (TextView) findViewById(R.id.textview_opteration);
		StringBuilder mLog = new StringBuilder();
		for (String path : new String[] { CustomCrashHandler.getLogPath(), CustomCrashHandler.getCrashPath() }) {
			File[] listFile = new File(path).listFiles();
			if (listFile != null) {
				Arrays.sort(listFile);
				for (File file : listFile) {
					String content = SDFiletools.readFileDataFromAll(path, file.getName());
					mLog.append(file.getName()).append("\n").append(content == null ? "" : content).append("\n");
				}
			}
		}
		mTextView.setText(mLog.length() > 0 ? mLog.toString() : "没有日志");
	}

	@Override
	public void updateObs(DataForUI dataForUi) {
	}
}
