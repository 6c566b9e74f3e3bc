/*
 * Shows one album's images in a Gallery, starting at a given position. The user can select or
 * unselect the image at the adapter's current position, up to a maximum count. The list, start
 * position, selection count and maximum arrive as intent extras, and selection flags are written
 * onto that list's ImageInfo objects. The return button or back key hands the whole list and count
 * back with result code 100; send returns only the selected images with code 101.
 */
package com.rennemex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;
import android.widget.Toast;

import com.quaronix.gbb.R;

import java.util.ArrayList;

public class PhotoGalleryActivity extends Activity{
	/**
	 * Result extra keys for the full list and the selection count.
	 */
	public static final String KEYINTENT_GRID="keyintent_grid";
	public static final String KEYINTENT_GRIDSELECTSUM="keyintent_gridselectsum";
	private Gallery mGallery;
    private Adapter mAdapter;
    private Button sendBtn,sendNumberBtn,mSelcetPhotoBtn,mBackBtn;
    private ArrayList<ImageInfo> mArryaArrayList=null;
    private int selectPosition=0;
    private int selectSum=0;
    /**
     * With selectMax at 0, nothing can be selected, since selectSum < selectMax then never holds.
     */
    private int selectMax=0;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_photo_gallery);
		 Intent mIntent=getIntent();
		 if (mIntent!=null) {
			 // The extra is deserialized, so flags changed here reach the caller only through a
			 // result intent.
			 mArryaArrayList=(ArrayList<ImageInfo>) mIntent.getSerializableExtra(PhotoGridActivity.KEYINTENT_GALLERY);
			 selectPosition=mIntent.getIntExtra(PhotoGridActivity.KEYINTENT_GALLERYSELECTPOSITION, 0);
			 selectSum=mIntent.getIntExtra("keyintent_galleryselectsum", 0);
			 selectMax=mIntent.getIntExtra("keyintent_galleryselectmaxnum", 0);
		}
		 mGallery=(Gallery) findViewById(R.id.photo_gallery);
		 mSelcetPhotoBtn=(Button) findViewById(R.id.galleryitem_photoselect);
		 mSelcetPhotoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Each toggle plays a 100 ms scale from 0 to 0.8 about the button's centre.
				 ScaleAnimation animation = new ScaleAnimation(0.0f, 0.8f, 0.0f, 0.8f,
		      Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		    animation.setDuration(100);
				// The current image comes from GridViewAdapter.getPosition, so mAdapter must stay
				// a GridViewAdapter.
				if (!mArryaArrayList.get(((GridViewAdapter)mAdapter).getPosition()).isSelect()) {
					// For example, with 3 of 3 already chosen, only the toast is shown and nothing
					// is selected.
					if (selectSum<selectMax) {
						selectSum++;
						mArryaArrayList.get(((GridViewAdapter) mAdapter)
								.getPosition()).setSelect(true);
						mSelcetPhotoBtn
								.setBackgroundDrawable(getResources().getDrawable(
										R.drawable.pictures_big_select));
						mSelcetPhotoBtn.startAnimation(animation);
						// sendNumberBtn and sendBtn are assigned later in onCreate; clicks arrive
						// only after onCreate returns, so both are set by then.
						sendNumberBtn.setVisibility(View.VISIBLE);
						sendNumberBtn.setText(selectSum+"");
						sendBtn.setEnabled(true);
						sendBtn.setTextColor(getResources().getColor(android.R.color.white));
						
					} else {
						sendBtn.setEnabled(true);
						Toast.makeText(PhotoGalleryActivity.this, "已达到可选择的最大张数", Toast.LENGTH_LONG).show();
					}
				} else {
					selectSum--;
					mArryaArrayList.get(((GridViewAdapter) mAdapter)
							.getPosition()).setSelect(false);
					mSelcetPhotoBtn
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.pictures_big_unselect));
					mSelcetPhotoBtn.startAnimation(animation);
					// Dropping to zero disables send, hides the counter and greys the text.
					if (selectSum > 0) {
						sendNumberBtn.setText(selectSum+"");
						sendBtn.setEnabled(true);
					} else {
						sendBtn.setEnabled(false);
						selectSum=0;
						 sendNumberBtn.setVisibility(View.GONE);
						sendBtn.setTextColor(getResources().getColor(android.R.color.darker_gray));
					}
				}
			}
		});
		 mBackBtn=(Button) findViewById(R.id.galleryitem_return);
		 mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent= new Intent();
				mIntent.putExtra(KEYINTENT_GRID, mArryaArrayList);	
				mIntent.putExtra(KEYINTENT_GRIDSELECTSUM, selectSum);
				// Code 100 marks a plain return, distinct from the 101 that send uses.
				setResult(100, mIntent);
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		 
		 mAdapter=new GridViewAdapter(PhotoGalleryActivity.this,mArryaArrayList,1,selectSum,selectMax);
		 mGallery.setAdapter((SpinnerAdapter) mAdapter);
		 mGallery.setSpacing(1);
		 mGallery.setSelection(selectPosition);
		//底部指示
		 sendNumberBtn = (Button) findViewById(R.id.griditem_sendNumber);
		 sendBtn = (Button) findViewById(R.id.griditem_send);
	 // Restores the counter for selections that were made before this screen opened.
	 if (selectSum>0){
		 sendNumberBtn.setVisibility(View.VISIBLE);
			sendNumberBtn.setText(selectSum+"");
			sendBtn.setEnabled(true);
			sendBtn.setTextColor(getResources().getColor(android.R.color.white));
	}
		 
	sendBtn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Stays null when nothing is selected, so the extra then carries null.
			ArrayList<ImageInfo> rebackArrayList =null;
			for (int i = 0; i < mArryaArrayList.size(); i++) {
				ImageInfo mImageInfo=mArryaArrayList.get(i);
				if (mImageInfo.isSelect()) {
					if (rebackArrayList==null) {
						rebackArrayList= new ArrayList<ImageInfo>();
					}
					rebackArrayList.add(mArryaArrayList.get(i));
				}
				
			}
			
			Intent mIntent = new Intent();
			mIntent.putExtra(MainActivity.INTENT_KEY_PHOTOLIST,
					rebackArrayList);
		setResult(101,
					mIntent);
			clearMerrory();
			finish();
		}
	});
	}
	public void clearMerrory(){
		((GridViewAdapter)mAdapter).mMapSoftRe.clear();
		System.gc();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Handles back like the return button and returns true, so the default back handling is
		// skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    Intent mIntent = new Intent();
		    mIntent.putExtra(KEYINTENT_GRID, mArryaArrayList);	
			mIntent.putExtra(KEYINTENT_GRIDSELECTSUM, selectSum);
			setResult(100, mIntent);
			clearMerrory();
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
		else{
			
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
}
