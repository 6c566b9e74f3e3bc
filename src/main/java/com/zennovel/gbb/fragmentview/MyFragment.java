package com.zennovel.gbb.fragmentview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.image.down.ImageLoader;
import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.BaseActivity;
import com.quaronix.gbb.activity.MyActionActivity;
import com.quaronix.gbb.activity.MyCareFollowerActivity;
import com.quaronix.gbb.activity.MyMsgActivity;
import com.quaronix.gbb.activity.MyPhotoActivity;
import com.quaronix.gbb.activity.SetActivity;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.data.BaseDatas;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.interfaces.TitleBarListener;
import com.quaronix.gbb.utils.CommonUtils;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.utils.SDFiletools;
import com.quaronix.gbb.vo.ExternalVo;

import java.io.File;

/**
 * 我的页：头像、昵称、学校，换头像（1005），以及我的消息、我的动态、我的相册、关注、粉丝、设置。
 * Pictures are asked for through the activity, so the request codes 1001-1003 come back to
 * MainMenuActivityRadioBtn unchanged and it hands them on to onActivityResult here.
 */
public class MyFragment extends BaseFragment {

	private ImageView mImageViewPortrait;
	private TextView mTextViewUserName, mTextViewDescription, mTextViewNews;
	private ImageLoader mImageLoader;
	/** 拍照时相片的保存路径 */
	private String savePhotoAddress;

	public MyFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			initData();
		} catch (Exception e) {
			Debug.output("shineerror", e.toString());
		}
		if (savedInstanceState != null) {
			savePhotoAddress = savedInstanceState.getString("savePhotoAddress");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("savePhotoAddress", savePhotoAddress);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			showUserInfo();
			setNews();
		}
	}

	/** Shown when the main menu resumes (or first shown, or back from my profile), the tab is refreshed as on a tab switch. */
	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			showUserInfo();
			setNews();
		}
	}

	/**
	 * Row ids in the order of the switch in initData.
	 */
	private int[] tabRowId = {
			R.id.myfragment_tablelayout_item00,
			R.id.myfragment_tablelayout_item1,
			R.id.myfragment_tablelayout_item2,
			R.id.myfragment_tablelayout_item3,
			R.id.myfragment_tablelayout_item4,
			R.id.myfragment_tablelayout_item5
	};

	public void initData() {
		new TitleBarListener(getActivity().findViewById(R.id.myfragment_titlebar), 0, "我的", 0) {
			@Override
			public void titleBarRightAction(View v) {
			}
		};
		mImageLoader = new ImageLoader(getActivity());
		mImageViewPortrait = (ImageView) getActivity().findViewById(R.id.myfragment_portrait);
		mTextViewUserName = (TextView) getActivity().findViewById(R.id.myfragment_username);
		mTextViewDescription = (TextView) getActivity().findViewById(R.id.myfragment_destription);
		mTextViewNews = (TextView) getActivity().findViewById(R.id.text_news);
		mImageViewPortrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPortraitDialog();
			}
		});
		for (int i = 0; i < tabRowId.length; i++) {
			final int position = i;
			getActivity().findViewById(tabRowId[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = null;
					switch (position) {
					case 0:// 我的消息
						mIntent = new Intent(getActivity(), MyMsgActivity.class);
						break;
					case 1:// 我的动态
						mIntent = new Intent(getActivity(), MyActionActivity.class);
						break;
					case 2:// 我的相册
						mIntent = new Intent(getActivity(), MyPhotoActivity.class);
						break;
					case 3:// MyCareFollowerActivity picks the followed list by this exact title
						mIntent = new Intent(getActivity(), MyCareFollowerActivity.class);
						mIntent.putExtra("title", "关注的人");
						break;
					case 4:// any other title lists the followers
						mIntent = new Intent(getActivity(), MyCareFollowerActivity.class);
						mIntent.putExtra("title", "关注我的人");
						break;
					case 5:// 设置
						mIntent = new Intent(getActivity(), SetActivity.class);
						break;
					}
					getActivity().startActivity(mIntent);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			});
		}
	}

	private void showUserInfo() {
		if (mTextViewUserName == null) {
			return;
		}
		UserInfo mUserInfo = UserInfo.getInstance(false);
		mTextViewUserName.setText(mUserInfo.nickName);
		mTextViewDescription.setText((mUserInfo.school + " " + mUserInfo.schoolDepart).trim());
		if (!TextUtils.isEmpty(mUserInfo.portrait_url)) {
			mImageLoader.DisplayImage(mUserInfo.portrait_url, mImageViewPortrait);
		} else {
			mImageViewPortrait.setImageResource(R.drawable.testmyprotrait);
		}
	}

	/**
	 * 未读消息数，同 MainMenuActivityRadioBtn.setNews 取自 getMsgNumber()
	 */
	public void setNews() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				try {
					long number = ((BaseActivity) getActivity()).getMsgNumber();
					if (number > 0) {
						mTextViewNews.setText(number + "");
						mTextViewNews.setVisibility(View.VISIBLE);
					} else {
						mTextViewNews.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	private void showPortraitDialog() {
		new AlertDialog.Builder(getActivity()).setTitle("更换头像")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							take();
						} else {
							pick();
						}
					}
				}).create().show();
	}

	private void take() {
		String dir_str = SDFiletools.getCardRoot(getActivity()) + "Camera/";
		savePhotoAddress = dir_str + System.currentTimeMillis() + ".jpg";
		File dir = new File(dir_str);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(savePhotoAddress)));
		getActivity().startActivityForResult(it, BaseActivity.REQUESTCOE_MYFRAGMENT_CAMERA);
	}

	/**
	 * From 4.4 on the picker may hand back a document uri, so its result comes under its own code.
	 */
	private void pick() {
		Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		getActivity().startActivityForResult(it, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				? BaseActivity.REQUESTCOE_MYFRAGMENT_44 : BaseActivity.REQUESTCOE_MYFRAGMENT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		String path = null;
		if (requestCode == BaseActivity.REQUESTCOE_MYFRAGMENT_CAMERA) {
			path = savePhotoAddress;
		} else if (data != null && data.getData() != null) {
			path = getPath(requestCode, data.getData());
		}
		if (path == null || !new File(path).exists()) {
			((BaseActivity) getActivity()).noticeMessage("没有找到图片", 0);
			return;
		}
		uploadPortrait(path);
	}

	private String getPath(int requestCode, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String selection = null;
		String[] selectionArgs = null;
		if (requestCode == BaseActivity.REQUESTCOE_MYFRAGMENT_44 && DocumentsContract.isDocumentUri(getActivity(), uri)) {
			// 文档 id 形如 "image:12"
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			selection = MediaStore.Images.Media._ID + "=?";
			selectionArgs = new String[] { split[split.length - 1] };
		}
		String path = null;
		Cursor cursor = getActivity().getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, selection, selectionArgs, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	private void uploadPortrait(String path) {
		byte[] bytes = CommonUtils.compressImageByPath(path);
		if (bytes == null) {
			((BaseActivity) getActivity()).noticeMessage("没有找到图片", 0);
			return;
		}
		ExternalVo.CmdUploadPortrait.Builder mBuilder = ExternalVo.CmdUploadPortrait.newBuilder();
		mBuilder.setRequest(BaseDatas.getRequest(1005));
		mBuilder.setFileContent(ByteString.copyFrom(bytes));
		((BaseActivity) getActivity()).showPopupWindowPress("头像上传中，请稍候", true);
		CommandCenter.getInstace(getActivity()).getLoginDatas().cmdUploadPortrait(mBuilder, getActivity().getClass().getName(), 0);
	}

	@Override
	public void update(Object msg) {
		if (!(msg instanceof DataForUI)) {
			return;
		}
		DataForUI dataForUi = (DataForUI) msg;
		if (dataForUi.requestType == 1005) {
			((BaseActivity) getActivity()).disMissPopupWindowPress();
			if (dataForUi.reqState) {
				mImageLoader.DisplayImage((String) dataForUi.data, mImageViewPortrait);
				((BaseActivity) getActivity()).noticeMessage("头像上传成功", 0);
			} else {
				((BaseActivity) getActivity()).noticeMessage(dataForUi.message, 0);
			}
		}
	}
}
