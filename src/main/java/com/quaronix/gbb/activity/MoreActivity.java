/*
 * Shows a list of MoreDetail entries in a ListView through MoreDetailAdapter, with a title-bar
 * back button that closes the screen. onCreate calls initViews before initData because the adapter
 * is built with the context and list view that initViews assigns.
 */
package com.quaronix.gbb.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import com.quaronix.gbb.R;
import com.quaronix.gbb.adapter.MoreDetailAdapter;
import com.quaronix.gbb.bean.MoreDetail;

import java.util.List;

public class MoreActivity extends Activity {
    private Context mContext;
    private ListView mListView;
    private Button mbtn_back;
    private RadioButton mrab_new,mrab_hot;
    private List<MoreDetail> mdetaildata;
    private MoreDetailAdapter mdetailadapter;
    private final int REFRESH_TEXT = 1;
    private final int NET_ERROR = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
        initViews();
        initData();
	}
	public void initViews() {
		
		mListView = (ListView) findViewById(R.id.moredetail_listview);
		mContext = this;
		mbtn_back = (Button) findViewById(R.id.title_left);
		mbtn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MoreActivity.this.finish();
				// Sets the slide animations used for this closing transition.
				MoreActivity.this.overridePendingTransition(
						R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
	}
	
	public void initData() {
		mdetailadapter = new MoreDetailAdapter(mdetaildata, mContext, mListView);
		mListView.setAdapter(mdetailadapter);
	}
}
