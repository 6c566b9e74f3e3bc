/*
 * Shows the beauty layout and closes it with a slide animation when its back button is pressed.
 */
package com.quaronix.gbb.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;

import com.quaronix.gbb.R;
import com.quaronix.gbb.adapter.BeautyAdapter;
import com.quaronix.gbb.bean.BeautyTicketInfo;

import java.util.List;

public class BeautyActivity extends Activity {
	/**
	 * Holds BeautyTicketInfo entries; onCreate does not assign it, so it is null after creation.
	 */
	private List<BeautyTicketInfo> beautyInfo;
	private BeautyAdapter mbeautyadapter;
	private Context mcontext;
	private ImageButton mbtn_back;
	private GridView mgridView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beauty);
		mbtn_back = (ImageButton) findViewById(R.id.btn_back);
		mbtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BeautyActivity.this.finish();
				// Called after finish so the exit uses the slide-left-in, slide-right-out pair.
				BeautyActivity.this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}
		});
	}

}
