package com.quaronix.gbb.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.adapter.ListAdapterContact;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.interfaces.TitleBarListener;

import java.util.ArrayList;

/**
 * 通讯录加好友：列出手机联系人，每行的“添加”按手机号发好友请求（5002，见 ListAdapterContact）。
 */
public class ContactActivity extends BaseActivity {

	public static class ContactPersionInfo {
		public String name;
		public String phoneNumber;
		/** 0 能添加，1 已添加，2 等待验证 */
		public int state;
	}

	private ArrayList<ContactPersionInfo> mContactList = new ArrayList<ContactPersionInfo>();
	private ListAdapterContact mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		// Registers this screen, so the 5002 replies of the rows come here.
		CommandCenter.getInstace(this);
		initData();
	}

	public void initData() {
		new TitleBarListener(findViewById(R.id.titlebar), R.drawable.back, getIntent().getStringExtra("title"), 0) {
			@Override
			public void titleBarRightAction(View v) {
			}

			@Override
			public void titleBarLeftAction(View v) {
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		};
		mAdapter = new ListAdapterContact(this, mContactList);
		ListView mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		readContacts();
	}

	private void readContacts() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		} catch (SecurityException e) {
			noticeMessage("无法读取通讯录", 0);
		}
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			ContactPersionInfo mInfo = new ContactPersionInfo();
			mInfo.name = cursor.getString(0);
			// 登录名是 11 位手机号：去掉空格、横线和 +86
			String number = cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("[^0-9]", "");
			if (number.length() == 13 && number.startsWith("86")) {
				number = number.substring(2);
			}
			mInfo.phoneNumber = number;
			mInfo.state = 0;
			mContactList.add(mInfo);
		}
		cursor.close();
		mAdapter.notifyDataSetChanged();
		if (mContactList.size() == 0) {
			noticeMessage("通讯录中没有联系人", 0);
		}
	}

	@Override
	public void updateObs(DataForUI dataForUi) {
		if (dataForUi.requestType == 5002) {
			if (dataForUi.reqState) {
				noticeMessage("好友请求已发送", 0);
			} else {
				noticeMessage(dataForUi.message, 0);
			}
		}
	}
}
