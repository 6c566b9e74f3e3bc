/*
 * Screen that shows the activity_moving layout and closes itself when its back button is tapped;
 * onCreate wires the button through initviews.
 */
package com.quaronix.gbb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.quaronix.gbb.R;

public class YaoyiyaoActivity extends Activity{
	
	private ImageButton mbtn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moving);
		// findViewById only finds btn_back after setContentView has run, so initviews must come
		// after it.
		initviews();
	}
	public void initviews(){
		mbtn_back = (ImageButton) findViewById(R.id.btn_back);
		mbtn_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

}
