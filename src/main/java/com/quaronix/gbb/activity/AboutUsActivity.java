/*
 * Shows an about screen. onCreate inflates the layout, then initData fills the version label from
 * ConfigDatas and builds the title bar, whose left action closes the screen. The hardware back key
 * and the title-bar back action both finish with the same slide-left-in, slide-right-out animation
 * pair.
 */
package com.quaronix.gbb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.interfaces.TitleBarListener;

public class AboutUsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initData();
	}
	public void initData(){
		TextView mVersion = (TextView) findViewById(R.id.textview_version);
		// Prefixes the version name with "Ver" directly, with no space between them.
		mVersion.setText("Ver"+ConfigDatas.VERSIONNAME);
		new TitleBarListener(findViewById(R.id.titlebar),R.drawable.back,"关于我们",0) {
			
			// The right title-bar action does nothing on this screen.
			@Override
			public void titleBarRightAction(View mView) {
				
				
			}
			
			@Override
			public void titleBarLeftAction(View mView) {
				AboutUsActivity.this.finish();
				// overridePendingTransition is called right after finish so that the closing
				// transition uses these slides.
				AboutUsActivity.this
						.overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_right_out);
				
			}
		};
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			this.overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about_us, menu);
		return true;
	}

}
