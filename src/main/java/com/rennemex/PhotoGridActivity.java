/*
 * Shows the images of one folder in a grid so the user can pick some and hand the picks back to
 * the screen that opened it. The image list is read from the static `MainActivity.mArrayList`, and
 * the folder name in the title comes from the first image's path. A `GridViewAdapter` holds the
 * selection state, capped by the `select_max_num` extra. The send button returns the selected
 * items. Results from a child screen either refresh the adapter's list and counter or are passed
 * straight back to the caller.
 */
package com.rennemex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.utils.PhoneUtil;

import java.util.ArrayList;

public class PhotoGridActivity extends Activity {

	private ArrayList<ImageInfo> mArrayList;

	private GridView photoGridView;

	private ListAdapter mAdapter;

	/**
	 * Upper bound on selections given to the adapter; stays 0 when the intent carries no
	 * `select_max_num` extra.
	 */
	private int selectMaxNum = 0;

	private Button sendBtn;

	public static String KEYINTENT_GALLERY = "keyintent_gallery";

	public static final String KEYINTENT_GALLERYSELECTMAXNUM = "keyintent_galleryselectmaxnum";
	public static final String KEYINTENT_GALLERYSELECTSUM = "keyintent_galleryselectsum";

	public static String KEYINTENT_GALLERYSELECTPOSITION = "keyintent_galleryselectposition";

	public static final int GALLERY_ACTIVITY_RESULT = 100;
	public static final int GALLERY_ACTIVITY_RESULT_SEND = 101;

	private Button showNumberBtn;

	/**
	 * Sets up the title bar: the left button leaves the screen, the centre shows the folder name,
	 * and the right button is hidden.
	 */
	private void initTitlebar(String folderName) {
		Button mButtonLeft = (Button) findViewById(R.id.title_left);
		mButtonLeft.setVisibility(View.VISIBLE);
		mButtonLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((GridViewAdapter) mAdapter).clearMerrory();
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}
		});

		TextView mTextView = (TextView) findViewById(R.id.title_center);
		// Caps the title at 200dp, converted to pixels for the current screen, so a long folder
		// name cannot fill the whole bar.
		int maxNameLen = PhoneUtil.dip2px(PhotoGridActivity.this, 200.0f);
		mTextView.setMaxWidth(maxNameLen);
		mTextView.setText(folderName);

		Button mButtonRight = (Button) findViewById(R.id.title_right);
		mButtonRight.setVisibility(View.GONE);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean mReturn = false;
		// Back mirrors the title-bar back button and returns true so the default back handling
		// does not also run; every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((GridViewAdapter) mAdapter).clearMerrory();
			finish();
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_right_out);
			mReturn = true;
		} else {
			mReturn = super.onKeyDown(keyCode, event);
		}
		return mReturn;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_grid);

		photoGridView = (GridView) findViewById(R.id.photogridview);

		showNumberBtn = (Button) findViewById(R.id.griditem_sendNumber);

		Intent mIntent = getIntent();
		if (mIntent != null) {
			// The list comes from a static field, not from the intent; the intent only supplies
			// the selection limit.
			mArrayList = MainActivity.mArrayList;
			selectMaxNum = mIntent.getIntExtra("select_max_num", 0);
		}

		// Needs a non-empty list. Taking the second-to-last segment gives the folder name:
		// "/sdcard/DCIM/a.jpg" splits into ["", "sdcard", "DCIM", "a.jpg"], and index length-2 is
		// "DCIM".
		String[] paths = mArrayList.get(0).getImagePath().split("/");

		initTitlebar(paths[paths.length - 2]);

		mAdapter = new GridViewAdapter(PhotoGridActivity.this, mArrayList, 0, 0,
				selectMaxNum);
		photoGridView.setAdapter(mAdapter);

		sendBtn = (Button) findViewById(R.id.griditem_send);
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 发送选中的图片（返回选中图片地址列表）
				ArrayList<ImageInfo> rebackArrayList = null;
				// Reads the adapter's list, not `mArrayList`, because `onActivityResult` can
				// replace the adapter's list. If nothing is selected, `rebackArrayList` stays null
				// and a null extra is returned.
				for (int i = 0; i < ((GridViewAdapter) mAdapter).mArrayList
						.size(); i++) {
					if (((GridViewAdapter) mAdapter).mArrayList.get(i)
							.isSelect()) {
						if (rebackArrayList == null) {
							rebackArrayList = new ArrayList<ImageInfo>();
						}
						rebackArrayList
								.add(((GridViewAdapter) mAdapter).mArrayList
										.get(i));
					}
				}

				Intent mIntent = new Intent();
				mIntent.putExtra(MainActivity.INTENT_KEY_PHOTOLIST,
						rebackArrayList);
				setResult(0, mIntent);
				((GridViewAdapter) mAdapter).clearMerrory();
				System.gc();
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A child screen reports back: a positive count shows the badge and turns the send text
		// white, while zero hides the badge and greys it. Either way, the adapter takes the
		// returned count and list and redraws.
		if (resultCode == GALLERY_ACTIVITY_RESULT) {
			int selectSum = data.getIntExtra("keyintent_gridselectsum", 0);
			if (selectSum > 0) {
				showNumberBtn.setVisibility(View.VISIBLE);
				showNumberBtn.setText(new StringBuilder(String.valueOf(
						data.getIntExtra("keyintent_gridselectsum", 0)))
						.toString());
				sendBtn.setTextColor(getResources().getColor(
						android.R.color.white));
			} else {
				showNumberBtn.setVisibility(View.GONE);
				sendBtn.setTextColor(getResources().getColor(
						android.R.color.darker_gray));
			}
			((GridViewAdapter) mAdapter).setsumSelected(data.getIntExtra(
					"keyintent_gridselectsum", 0));
			((GridViewAdapter) mAdapter).mArrayList = (ArrayList<ImageInfo>) data
					.getSerializableExtra("keyintent_grid");
			((GridViewAdapter) mAdapter).notifyDataSetChanged();
		} else if (resultCode == GALLERY_ACTIVITY_RESULT_SEND) {
			// The child already sent, so its data is passed through unchanged with result code 0,
			// the same code the send button uses.
			setResult(0, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
