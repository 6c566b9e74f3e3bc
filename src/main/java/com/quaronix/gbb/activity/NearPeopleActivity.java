/*
 * Shows the nearby-people layout with only its back button wired. Tapping the button closes the
 * screen with the same left-in, right-out slide the other screens use.
 */
package com.quaronix.gbb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.quaronix.gbb.R;

public class NearPeopleActivity extends Activity{

	private	ImageButton mbtn_back;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearpeople);
		initviews();
		
	}
	
	public void initviews(){
		mbtn_back=(ImageButton)findViewById(R.id.btn_back);
		mbtn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// The slide makes the closing screen leave to the right as the previous one
				// returns.
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});
	}
	

}
