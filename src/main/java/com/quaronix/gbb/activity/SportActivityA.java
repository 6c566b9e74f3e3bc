/*
 * Shows the activity_sport layout with a back button that finishes the screen.
 */
package com.quaronix.gbb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.quaronix.gbb.R;

public class SportActivityA extends Activity {
	
	private ImageButton mbtn_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport);
		initviews();
	}
	
    public void initviews()
     {
    	mbtn_back=(ImageButton)findViewById(R.id.btn_back);
    	// The back button only finishes the activity and returns to the previous screen with no
    	// custom transition.
    	mbtn_back.setOnClickListener(new View.OnClickListener() 
		{  	
			@Override
			public void onClick(View v) 
			{
				SportActivityA.this.finish();
				
			}
		});
    	
	}
	

}
