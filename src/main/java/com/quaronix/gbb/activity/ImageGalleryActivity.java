package com.quaronix.gbb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.quaronix.gbb.R;
import com.quaronix.gbb.adapter.ListAdapterImageGallery;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.ImageInfo;

import java.util.ArrayList;

/**
 * 大图浏览：一条信息的全部图片，从点中的那张开始左右滑动；点图片返回。
 * Extras: "" the ArrayList of ImageInfo, "selectposition" the picture tapped.
 */
public class ImageGalleryActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_gallery);
		initData();
	}

	@SuppressWarnings("unchecked")
	public void initData() {
		ArrayList<ImageInfo> mImageList = (ArrayList<ImageInfo>) getIntent().getSerializableExtra(KEY_CONENT_ACTIVITY);
		int position = getIntent().getIntExtra("selectposition", 0);
		Gallery mGallery = (Gallery) findViewById(R.id.photo_gallery);
		mGallery.setAdapter(new ListAdapterImageGallery(this, mImageList, ListAdapterImageGallery.UI_TYPE_WEIBO, position));
		mGallery.setSelection(position);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				finish();
				overridePendingTransition(R.anim.keep_exit, R.anim.zoomout);
			}
		});
	}

	@Override
	public void updateObs(DataForUI dataForUi) {
	}
}
