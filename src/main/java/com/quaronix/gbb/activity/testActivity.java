/*
 * Builds request builders filled with fixed test identifiers and with device values from
 * ConfigDatas, and reacts to results pushed through updateObs. onCreate fetches the CommandCenter
 * singleton with the application context, then inflates activity_main and finds the regist button.
 */
package com.quaronix.gbb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quaronix.gbb.R;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.vo.VOTEST;
import com.quaronix.gbb.vo.serverjob.Command;

public class testActivity extends BaseActivity {

	private CommandCenter commandCenter;
	private Command command;

	/**
	 * The later setters overwrite the first three, so the returned builder carries app series
	 * "100", user 1200 and the given commandId. The timestamp is read at call time, so two calls
	 * give different builders.
	 */
	public VOTEST.Request.Builder getRequest(int commandId) {
		VOTEST.Request.Builder request = VOTEST.Request.newBuilder();
		request.setCmdId(0);
		request.setAppSeriesId("qqq");
		request.setUserId(0);
		
		request.setAppSeriesId("100");
		request.setUserId(1200);
		request.setCmdId(commandId);
		request.setWidth(ConfigDatas.KEY_INT_SCREENWIDTH);
		request.setHeight(ConfigDatas.KEY_INT_SCREENHEIGHT);

		request.setPlatform(ConfigDatas.PLATFORM);
		request.setUdid(ConfigDatas.KEY_UDID);
		request.setSpreadWay(ConfigDatas.KEY_SPREADWAY);

		request.setTestTimestamp(System.currentTimeMillis());

		request.setVersion(ConfigDatas.VERSIONNAME);

		request.setTermToken("11223");
		return request;
	}

	private Button mRegistBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commandCenter = CommandCenter.getInstace(getApplicationContext());
		setContentView(R.layout.activity_main);
		mRegistBtn = (Button) findViewById(R.id.regist);

		mRegistBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
	}

	@Override
	public void updateObs(DataForUI dataForUi) {
		// A failed request shows its message through noticeMessage, with 0 as the second argument.
		if (dataForUi.reqState) {
			switch (dataForUi.requestType) {

			}
		} else {
			noticeMessage(dataForUi.message, 0);

		}
	}
}
