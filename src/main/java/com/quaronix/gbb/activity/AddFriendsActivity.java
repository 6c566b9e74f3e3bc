/*
 * Shows the add-friends layout and wires its back button to close the screen.
 */
package com.quaronix.gbb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.quaronix.gbb.R;

public class AddFriendsActivity extends Activity {
		private ImageButton mbtn_back;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_addfriends);
			initviews();
		}
		
		public void initviews(){
			mbtn_back = (ImageButton) findViewById(R.id.btn_back);
			mbtn_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AddFriendsActivity.this.finish();
					// Applies the same slide-left-in, slide-right-out pair as the other screens'
					// back actions, right after finish, so it governs this exit.
					AddFriendsActivity.this.overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
				}
			});
		}
}
