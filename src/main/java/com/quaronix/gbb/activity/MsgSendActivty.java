/*
 * Lets the user compose a post, reply or activity submission from text, emoticons, label chips,
 * attached photos and an optional location, then returns it to the calling screen. initData reads
 * the fromclass and senpicture extras, wires every view and hides controls for the caller's mode.
 * The title bar's send action then builds a payload for that mode and stores it under
 * INTENT_KEY_MSGSEND. Photos arrive through onActivityResult from the camera or the album picker
 * and live in pictureAddresses, which the photo adapter and the send code both read. One
 * GalleryAdapter pages either emoticons or labels into the collapsible panel, and radioBtn must be
 * filled before that adapter is built.
 */
package com.quaronix.gbb.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennemex.MainActivity;
import com.quaronix.gbb.R;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.FirstPageMsgInfo;
import com.quaronix.gbb.bean.ImageInfo;
import com.quaronix.gbb.bean.Location;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.constant.Constants;
import com.quaronix.gbb.data.BaseDatas;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.interfaces.TitleBarListener;
import com.quaronix.gbb.utils.CommonUtils;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.utils.ExpressionUtil;
import com.quaronix.gbb.utils.HXQFUtils;
import com.quaronix.gbb.utils.ImageOperation;
import com.quaronix.gbb.utils.PhoneUtil;
import com.quaronix.gbb.utils.SDFiletools;
import com.quaronix.gbb.utils.SmileyParser;
import com.quaronix.gbb.view.CustomAutoScrollGallery;
import com.quaronix.gbb.view.MyGridView;
import com.quaronix.gbb.view.MySlipSwitch;
import com.quaronix.gbb.vo.FindVo;
import com.quaronix.gbb.vo.FirstPageVo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MsgSendActivty extends BaseActivity {
	/**
	 * Intent extra naming the caller. initData and the send action test its value with contains(),
	 * so any string that holds one of the known screen names selects that mode.
	 */
	public static final String FROMCLASS = "fromclass";
	/**
	 * Static, so every instance shares it and each run of initData overwrites it. It is null when
	 * the extra is missing, and every check then falls through to the default post mode.
	 */
	private static String fromClass = "";
	/**
	 * Result extra key. The value stored under it depends on the mode: a protobuf message, an
	 * ImageInfo list or a FirstPageMsgInfo.
	 */
	public static final String INTENT_KEY_MSGSEND = "key_onresult_send";
	/**
	 * Request code for the camera intent started in take(); the album picker uses the literal 1000
	 * instead.
	 */
	private int RESULT_CAMERA = 1;
	private int RESULT_PICTURE = 2;
	public final static String CAMERA = "camera";
	public final static String PICTURE = "picture";
	private EditText mEditText;
	private EditText mEditTextDescription;
	private LinearLayout mLinearLayout;
	private CustomAutoScrollGallery mGallery;
	private MyGridView myGridView = null;
	private MyGridView myGridViewLabel = null;

	/**
	 * Label names. A label's index here, as a string, is what Label.labelStr stores, and the
	 * default send mode reports it one-based.
	 */
	public static String labelArray[] = { "电影", "运动", "聚会", "旅行", "约会", "吐槽", "社团",
			"阅读", "时尚" };

	/**
	 * Chip backgrounds paired with labelArray by index, so both arrays must keep the same length
	 * of nine.
	 */
	public static int colorArray[] = { 	R.drawable.shape, R.drawable.shape1,
			R.drawable.shape2, R.drawable.shape3, R.drawable.shape4,
			R.drawable.shape5, R.drawable.shape6, R.drawable.shape7,
			R.drawable.shape8 };

	/**
	 * Attached photos in display order. local_thumbnail_path holds either a thumbnail file path
	 * (from the camera) or a MediaStore image id (from the album picker), and MyAdapter.getView
	 * tells them apart by the thumbnail extension.
	 */
	ArrayList<ImageInfo> pictureAddresses = new ArrayList<ImageInfo>();
	/**
	 * Kept in the saved instance state because onActivityResult needs it after the camera returns,
	 * even if the activity was recreated in the meantime.
	 */
	private String savePhotoAddress;// 拍照照片临时保存地址
	private MyAdapter myAdapter;
	private MyAdapter myAdapterLabel;
	/**
	 * SELF when photo actions start from this screen. It is CAMERA or PICTURE when the senpicture
	 * extra launched one at once, and in that case cancelling the action also closes this screen.
	 */
	private String FromWhere = SELF;
	private static final String SELF = "self";
	/**
	 * Photo limit: nine by default, set to one in the two activity modes, where only a cover or
	 * response picture is sent.
	 */
	private int MaxNum = 9;
	/**
	 * Id of the message being answered. It is parsed from the msgId extra in the two FirstPage
	 * modes and otherwise stays zero.
	 */
	private long msgId=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.output("threadid", "threadid=" + Thread.currentThread().getId());
		setContentView(R.layout.activity_msg_send_activty);
		initData();
		// Restores the camera target path after initData, so a capture that began before
		// recreation still resolves to its file.
		if (savedInstanceState != null) {
			savePhotoAddress = savedInstanceState.getString("savePhotoAddress");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("savePhotoAddress", savePhotoAddress);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so photos added there are shown here. The grid
		// stays hidden while nothing is attached.
		if (pictureAddresses.size() == 0) {
			myGridView.setVisibility(View.GONE);
		} else {
			myGridView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void updateObs(DataForUI dataForUi) {
	}

	// 按指定宽度压缩图片并保存到媒体目录，返回保存路径
	public String resizeBitmap(String path, int type) {
		// Decodes through CommonUtils.comp with type as its size argument, then JPEG-encodes at
		// quality 100 into memory. A null bitmap leaves the buffer empty, so an empty file is
		// still written and its path returned.
		Bitmap mBitmap = CommonUtils.comp(path, type);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (mBitmap != null) {
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		}
		String media_path = "";
		String cardroot = SDFiletools.getCardRoot(this);
		// Type 1 marks a thumbnail and gets IMAGE_EXTENSION_THUMBNAIL, the suffix
		// MyAdapter.getView later checks for; any other value gets IMAGE_EXTENSION. File names are
		// the current time in milliseconds.
		if (type == 1) {
			media_path = cardroot + ConfigDatas.MEDIAPATH
					+ System.currentTimeMillis()
					+ ConfigDatas.IMAGE_EXTENSION_THUMBNAIL;
		} else {
			media_path = cardroot + ConfigDatas.MEDIAPATH
					+ System.currentTimeMillis()
					+ ConfigDatas.IMAGE_EXTENSION;
		}
		FileOutputStream out = null;
		// Creates the media directory on first use so the FileOutputStream below can open the
		// path.
		File mediadir = new File(cardroot + ConfigDatas.MEDIAPATH);
		if (!mediadir.exists()) {
			mediadir.mkdirs();
		}
		try {
			out = new FileOutputStream(media_path);
			out.write(baos.toByteArray());
		} catch (Exception e) {
			Debug.output("exception", "拍照异常");
		} finally {
			// The bitmap is recycled only after its bytes are already in baos, so it must not be
			// used past this point.
			if (mBitmap != null) {
				mBitmap.recycle();
			}
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return media_path;
	}

	@Override
	public void onBackPressed() {
		// Back first collapses the emoticon or label panel. Only when the panel is already hidden
		// does it cancel and close with the slide-down animation.
		int state = mLinearLayout.getVisibility();
		if (state != View.VISIBLE) {
			setResult(RESULT_CANCELED, null);
			finish();
			overridePendingTransition(0, R.anim.push_down_out);
		} else {
			mLinearLayout.setVisibility(View.GONE);
		}

		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request 1000 is the album picker. Its result list holds that library's ImageInfo
			// type, and the image id is stored as the thumbnail path for the MediaStore lookup in
			// MyAdapter.getView.
			if (requestCode == 1000) {
				// Requires both data and the photo list extra on RESULT_OK; if either is missing,
				// this line throws.
				ArrayList<com.rennemex.ImageInfo> imageInfos = (ArrayList<com.rennemex.ImageInfo>) data.getSerializableExtra(MainActivity.INTENT_KEY_PHOTOLIST);
				for (int i = 0; i < imageInfos.size(); i++) {
					ImageInfo mImageInfo = new ImageInfo();
					mImageInfo.setLocal_image_path(imageInfos.get(i).getImagePath());
					mImageInfo.setLocal_thumbnail_path(imageInfos.get(i).getImageId());

					pictureAddresses.add(mImageInfo);
				}
				myAdapter.notifyDataSetChanged();
			} else if (requestCode == RESULT_CAMERA) {
				// The captured file is rewritten into the media directory with 800 as the comp
				// argument. That copy is then rewritten again with type 1 to make the thumbnail,
				// so both paths in the entry point into the media directory.
				String imagePah = resizeBitmap(savePhotoAddress, 800);
				ImageInfo mImageInfo = new ImageInfo();
				mImageInfo.setLocal_image_path(imagePah);
				String imagePahThumb = resizeBitmap(imagePah, 1);
				mImageInfo.setLocal_thumbnail_path(imagePahThumb);

				pictureAddresses.add(mImageInfo);

				myAdapter.notifyDataSetChanged();
			}
		} else {
			// A cancelled result closes this screen only when it was opened straight into the
			// camera or picker through the senpicture extra. Cancels started from the in-screen
			// buttons set FromWhere to SELF, so they keep the draft open.
			if (!FromWhere.equals(SELF)) {
				setResult(RESULT_CANCELED, null);
				finish();
				overridePendingTransition(0, R.anim.push_down_out);
			}
		}
		
	}

	public void initData() {
		// Reads the caller mode first, because every later branch in this method and in the send
		// action depends on it.
		fromClass = getIntent().getStringExtra(FROMCLASS);
		mEditText = (EditText) findViewById(R.id.edittext);
		TextView mTextView = (TextView) findViewById(R.id.textview_location);
		mTextView.setText(MyApplication.address);
		// Tapping the text box collapses the emoticon or label panel.
		mEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mLinearLayout.setVisibility(View.GONE);

			}
		});
		
		// Bottom bar buttons: index 0 is the camera, 1 the album, 2 emoticons and 3 labels,
		// matching the cases in MyOnClickListener. Further down, the parents of these buttons are
		// hidden per mode.
		Button[] radioButton = new Button[4];	

		// 表情面板的分页指示按钮
		for (int i = 0; i < 7; i++) {
			// Relies on the seven indicator ids following radio0 one after another in R. This
			// array must be filled before GalleryAdapter is constructed below, because that
			// constructor sets their visibility.
			radioBtn[i] = (RadioButton) findViewById(R.id.radio0 + i);
		}

		radioButton[0] = (Button) findViewById(R.id.radiobutton0);
		radioButton[0].setOnClickListener(new MyOnClickListener(0));

		radioButton[1] = (Button) findViewById(R.id.radiobutton1);
		radioButton[1].setOnClickListener(new MyOnClickListener(1));

		radioButton[2] = (Button) findViewById(R.id.radiobutton2);// 表情
		radioButton[2].setOnClickListener(new MyOnClickListener(2));

		radioButton[3] = (Button) findViewById(R.id.radiobutton3);// 标签
		radioButton[3].setOnClickListener(new MyOnClickListener(3));

		mLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_icon);
		mGallery = (CustomAutoScrollGallery) findViewById(R.id.gallery);
		LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mGallery.getLayoutParams();
		// Panel height is three sevenths of the width left after a 42 dp margin, plus 26 dp. For
		// example, on a 720 px screen where dip2px gives 84 for 42 and 52 for 26, it is 636 * 3 /
		// 7 = 272, plus 52, so 324 px.
		int height = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(this,35+7))
				* 3 / 7 + PhoneUtil.dip2px(this, 26);
		mLayoutParams.height = height;
		mGallery.setLayoutParams(mLayoutParams);
		// The panel starts in emoticon mode; MyOnClickListener switches it to labels through
		// setType.
		mGalleryAdapter = new GalleryAdapter(GalleryAdapter.TYPE_ICON);
		mGallery.setAdapter(mGalleryAdapter);
		MySlipSwitch mSlipSwitch = (MySlipSwitch) findViewById(R.id.myslipswitch);
		mSlipSwitch.setImageResource(R.drawable.zhx_bkg_switch,
				R.drawable.zhx_bkg_switch, R.drawable.zhx_btn_slip);
		// Starts switched on to match the isShareLocation default, so the location is attached
		// unless the user turns it off.
		mSlipSwitch.setSwitchState(true);
		mSlipSwitch.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				if (isSwitchOn) {
					isShareLocation = true;
				} else {
					isShareLocation = false;
				}
			}
		});
		// Title bar: the left action closes with the slide-down animation, and the right action
		// sends.
		new TitleBarListener(findViewById(R.id.titlebar), null,
				R.drawable.back, UserInfo.getInstance(false).nickName, "发送", 0,
				0) {

			@Override
			public void titleBarRightAction(View view) {
				// 判断是否首页doing里面发表的评论
				FirstPageVo.CmdFirstPageCommentWeiBo.Builder mBuilder;
				// Reply from the comment screen. It sends request 2003 through CommandCenter and
				// also returns a CommentInfo built from the local user and the current time for
				// the caller.
				if(fromClass!=null&&fromClass.contains("FirstPageCommentActivity")){
					mBuilder = FirstPageVo.CmdFirstPageCommentWeiBo.newBuilder();
					mBuilder.setRequest(BaseDatas.getRequest(2003));
					mBuilder.setContent(mEditText.getText().toString());
					mBuilder.setMsgId(msgId);
					CommandCenter.getInstace(null).getFirstPageDatas().CmdFirstPageCommentWeiBo(mBuilder,"aaabdd", 0);
					Intent mIntent = new Intent();
					FirstPageVo.CommentInfo.Builder mBuilder1 = FirstPageVo.CommentInfo.newBuilder();
					mBuilder1.setCommentContent(mEditText.getText().toString());
					mBuilder1.setCommentNickName(UserInfo.getInstance(false).nickName);
					mBuilder1.setCommentPortrait(UserInfo.getInstance(false).portrait_url);
					mBuilder1.setCommentTime(HXQFUtils.formatDate(new Date()));
					mBuilder1.setCommentUserId(UserInfo.getInstance(false).userId+"");
					// buildPartial skips the protobuf required-field check, so the message is
					// returned even if fields are unset.
					mIntent.putExtra(INTENT_KEY_MSGSEND,mBuilder1.buildPartial());
					setResult(RESULT_OK, mIntent);
				}else if(fromClass!=null&&fromClass.contains("FirstPageFragment")) {//判断是否首页share事件
					mBuilder = FirstPageVo.CmdFirstPageCommentWeiBo.newBuilder();
					mBuilder.setRequest(BaseDatas.getRequest(2003));
					mBuilder.setContent(mEditText.getText().toString());
					mBuilder.setMsgId(msgId);
					CommandCenter.getInstace(null).getFirstPageDatas().CmdFirstPageCommentWeiBo(mBuilder,"aaabdd", 0);
				}else if(fromClass!=null&&fromClass.contains("FindActivityDeatilActivity")) {//判断是否发现活动评论
					// A response needs a picture. Only the first attachment's local path is sent,
					// in the ActivityresinfoId field.
					if(pictureAddresses.size()==0){
						 noticeMessage("请插入响应活动的图片",Toast.LENGTH_SHORT);
						 return ;
					}
					FindVo.CmdActivityResponse.Builder mBuilder1 = FindVo.CmdActivityResponse.newBuilder();
					mBuilder1.setRequest(BaseDatas.getRequest(4004));
					mBuilder1.setDescription(mEditTextDescription.getText().toString());
					mBuilder1.setActivityresinfoId(pictureAddresses.get(0).getLocal_image_path());
					Intent mIntent = new Intent();
					mIntent.putExtra(INTENT_KEY_MSGSEND, mBuilder1.buildPartial());
					setResult(RESULT_OK, mIntent);
				}else if (fromClass!=null&&fromClass.contains("FindActivityActivity")) {//判断是否是发现发起宣传活动，特殊处理
					// Both a title and a cover photo are required. The cover's local path goes
					// into ActivityId, and the description box, shown only in the activity modes,
					// supplies the text.
					if(mEditText.getText()==null||mEditText.getText().toString().equals("")){
						 noticeMessage("活动标题不能为空",Toast.LENGTH_SHORT);
						 return ;
					}
					if(pictureAddresses.size()==0){
						 noticeMessage("请插入活动的封面图片",Toast.LENGTH_SHORT);
						 return ;
					}
					 FindVo.CmdActivitySubmit.Builder mBuilder1 = FindVo.CmdActivitySubmit.newBuilder();
					 mBuilder1.setRequest(BaseDatas.getRequest(4004));
					 mBuilder1.setTitle(mEditText.getText().toString());
					 mBuilder1.setDescription(mEditTextDescription.getText().toString());
					 mBuilder1.setActivityId(pictureAddresses.get(0).getLocal_image_path());
					 Intent mIntent = new Intent();
					 mIntent.putExtra(INTENT_KEY_MSGSEND, mBuilder1.buildPartial());
					 setResult(RESULT_OK, mIntent);
				}else if (fromClass!=null&&fromClass.contains("FindChartsActivity")) {
					ArrayList<ImageInfo> imageInfos = new ArrayList<ImageInfo>() ;
					for (int i=0;i<pictureAddresses.size();i++) {
						ImageInfo info = new ImageInfo();
						info.setImage_url(pictureAddresses.get(i).getLocal_image_path());
						info.setLocal_image_path(pictureAddresses.get(i).getLocal_image_path());
						info.setLocal_thumbnail_path(pictureAddresses.get(i).getLocal_thumbnail_path());
						imageInfos.add(info);
					}
					Intent mIntent = new Intent();
					mIntent.putExtra(INTENT_KEY_MSGSEND,imageInfos);
					setResult(RESULT_OK, mIntent);
				}else {
   					// Default post: a FirstPageMsgInfo carrying the text, every attached photo,
   					// the chosen labels, optional coordinates and the sender's profile fields.
   					FirstPageMsgInfo pageMsgInfo = new FirstPageMsgInfo(0);
 					pageMsgInfo.getMsgInfoDirect().setReceive_type(1);  
					pageMsgInfo.getMsgInfoDirect().setSend_user_id(UserInfo.getInstance(false).userId);	
					pageMsgInfo.getMsgInfoDirect().setContent(mEditText.getText().toString());
					List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();
					for (int i=0;i<pictureAddresses.size();i++) {
						ImageInfo info = new ImageInfo();
						info.setImage_url(pictureAddresses.get(i).getLocal_image_path());
						info.setLocal_image_path(pictureAddresses.get(i).getLocal_image_path());
						info.setLocal_thumbnail_path(pictureAddresses.get(i).getLocal_thumbnail_path());
						imageInfos.add(info);
					}
					pageMsgInfo.getMsgInfoDirect().setImageInfoList(imageInfos);

					ArrayList<String> mListLable = new ArrayList<String>();
					// Labels are reported one-based: a chip whose labelStr is "0" (the first entry
					// of labelArray) is sent as "1".
					for(int i=0;i<myAdapterLabel.mLabelList.size();i++){
						int lableId = Integer.valueOf(myAdapterLabel.mLabelList.get(i).labelStr);
						mListLable.add((lableId+1)+"");
					}
					pageMsgInfo.getMsgInfoDirect().setLabel_type(mListLable);
					// Only coordinates are attached, with an empty address string, and only while
					// the switch is on.
					if (isShareLocation) {
						Location mLocation = new Location();
						mLocation.setLat(MyApplication.lat);;
						mLocation.setLon(MyApplication.lon);
						 mLocation.setAddress("");
						pageMsgInfo.getMsgInfoDirect().setLocation(mLocation );
					}
					pageMsgInfo.getMsgInfoDirect().setSend_user_id(UserInfo.getInstance(false).userId);
					pageMsgInfo.getMsgInfoDirect().setSexuality(UserInfo.getInstance(false).sexuality);
					pageMsgInfo.getMsgInfoDirect().setNick_name(UserInfo.getInstance(false).nickName);
					pageMsgInfo.getMsgInfoDirect().setPortrait_url(UserInfo.getInstance(false).portrait_url);
					pageMsgInfo.getMsgInfoDirect().setSchoolDepartment(UserInfo.getInstance(false).school+UserInfo.getInstance(false).schoolDepart);
					Intent mIntent = new Intent();
					mIntent.putExtra(INTENT_KEY_MSGSEND, pageMsgInfo);
					setResult(RESULT_OK, mIntent);
				}

				// Every branch that did not return early reaches this line, so a failed check
				// keeps the screen open with the draft intact.
				finish();

			}

			@Override
			public void titleBarLeftAction(View view) {
				finish();
				overridePendingTransition(0, R.anim.push_down_out);
			}

			// 标签位图
		};
		// Grid of chosen label chips. Clicks in the label panel add to this adapter through
		// addData.
		myGridViewLabel = (MyGridView) findViewById(R.id.gridview_label);
		myAdapterLabel = new MyAdapter(1);
		myGridViewLabel.setAdapter(myAdapterLabel);
		myGridViewLabel.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int postition, long arg3) {
				// A long press offers a single delete item. The pressed position is captured final
				// and is the index removed in the dialog callback.
				if (postition == myAdapterLabel.mLabelList.size()) {

				} else {
					final AlertDialog.Builder build = new AlertDialog.Builder(
							MsgSendActivty.this);
					String items[] = { "删除" };
					build.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							myAdapterLabel.mLabelList.remove(postition);
							myAdapterLabel.notifyDataSetChanged();

						}
					}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							}).show();
				}
				return true;
			}
		});
		// 图片位图
		myGridView = (MyGridView) findViewById(R.id.gridviewphoto);
		// The two activity modes show one large picture per row instead of the three-column
		// thumbnail grid.
		if(fromClass!=null&&(fromClass.contains("FindActivityActivity")||fromClass.contains("FindActivityDeatilActivity"))){
			myGridView.setNumColumns(1);
		}
		myAdapter = new MyAdapter();
		myGridView.setAdapter(myAdapter);
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (pictureAddresses.size() == 0) {
				} else {
					FromWhere = SELF;
					// Cells below the list size open the full picture. The cell after the last
					// photo is the add button, which opens the picker with the remaining quota:
					// for example, six when three of nine are attached.
					if (position < pictureAddresses.size()) {// 进入大图状态
						Intent i = new Intent(MsgSendActivty.this,
								PhotoActivity.class);
						i.putExtra("imagepath",pictureAddresses.get(position).getLocal_image_path());
						startActivity(i);
						overridePendingTransition(R.anim.zoomin, 0);
					
					}else
						if (pictureAddresses.size() >= (MaxNum + 1)) {
							Toast.makeText(getApplicationContext(),"已达到可选图片的最大上限",Toast.LENGTH_SHORT).show();
					} else {
							// 调用相册选择图片
							Intent intent = new Intent(MsgSendActivty.this,MainActivity.class);
							intent.putExtra("select_max_num",MaxNum - pictureAddresses.size());
							startActivityForResult(intent, 1000);
					}
				
				}
			}
		});
		myGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {

				// A position equal to the list size is the add cell, which has nothing to delete.
				if (position == pictureAddresses.size()) {

				} else {
					final AlertDialog.Builder build = new AlertDialog.Builder(
							MsgSendActivty.this);
					String items[] = { "删除" };
					build.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Hides the grid once the last photo is removed.
							pictureAddresses.remove(position);
							if (pictureAddresses.size() == 0) {
								myGridView.setVisibility(View.GONE);
							}
							myAdapter.notifyDataSetChanged();

						}
					}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							}).show();

				}
				return true;
			}
		});
		// senpicture opens the camera or the picker at once and records that in FromWhere, so a
		// cancel there also finishes this screen.
		String transStr = getIntent().getStringExtra("senpicture");
		if (transStr != null) {
			if (transStr.equals(CAMERA)) {
				FromWhere = CAMERA;
				if (pictureAddresses.size() >= (MaxNum + 1)) {
					Toast.makeText(getApplicationContext(), "已达到可选图片的最大上限",
							Toast.LENGTH_SHORT).show();
					return;
				}
				take();
			} else if (transStr.equals(PICTURE)) {
				FromWhere = PICTURE;
				if (pictureAddresses.size() >= (MaxNum + 1)) {
					Toast.makeText(getApplicationContext(), "已达到可选图片的最大上限",Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("select_max_num", MaxNum- pictureAddresses.size());
				startActivityForResult(intent, 1000);
			}
		}
		// Per-mode layout. The photo-only mode hides location, emoticons, labels and the text box.
		// The activity modes hide location and labels, show the description box and allow one
		// picture. The two reply modes keep only text and emoticons.
		if(fromClass!=null&&fromClass.contains("FindChartsActivity")){
			findViewById(R.id.linearlayout_location).setVisibility(View.GONE);
			View parent = (View) radioButton[2].getParent();
			parent.setVisibility(View.GONE);
			View parent1 = (View) radioButton[3].getParent();
			parent1.setVisibility(View.GONE);
			mEditText.setVisibility(View.GONE);
		}else if (fromClass!=null&&fromClass.contains("FindActivityActivity")) {
			findViewById(R.id.linearlayout_location).setVisibility(View.GONE);
			View parent1 = (View) radioButton[3].getParent();//隐藏标签
			parent1.setVisibility(View.GONE);
			mEditText.setHint("请输入活动的标题");
			mEditText.setMaxWidth(Constants.FORM_SCREEN_WIDTH);
			mEditTextDescription=(EditText) findViewById(R.id.edittext_description);
			mEditTextDescription.setVisibility(View.VISIBLE);
			MaxNum=1;
		}else if (fromClass!=null&&fromClass.contains("FindActivityDeatilActivity")) {//隐藏定位信息
			findViewById(R.id.linearlayout_location).setVisibility(View.GONE);
			View parent1 = (View) radioButton[3].getParent();//隐藏标签
			parent1.setVisibility(View.GONE);
			mEditText.setVisibility(View.GONE);
			mEditTextDescription=(EditText) findViewById(R.id.edittext_description);
			mEditTextDescription.setVisibility(View.VISIBLE);
			MaxNum=1;
		}else if (fromClass!=null&&fromClass.contains("FirstPageFragment")) {
			// Requires a numeric msgId string extra; a missing or non-numeric value makes
			// Long.valueOf throw.
			msgId = Long.valueOf(getIntent().getStringExtra("msgId"));
			mEditText.setHint("请输入回复内容");
			findViewById(R.id.linearlayout_location).setVisibility(View.GONE);
			View parent1 = (View) radioButton[0].getParent();
			parent1.setVisibility(View.GONE);
			View parent02 = (View) radioButton[1].getParent();
			parent02.setVisibility(View.GONE);
			View parent3 = (View) radioButton[3].getParent();
			parent3.setVisibility(View.GONE);
		}else if (fromClass!=null&&fromClass.contains("FirstPageCommentActivity")) {
			msgId = Long.valueOf(getIntent().getStringExtra("msgId"));
			mEditText.setHint("请输入回复内容");
			findViewById(R.id.linearlayout_location).setVisibility(View.GONE);
			View parent1 = (View) radioButton[0].getParent();
			parent1.setVisibility(View.GONE);
			View parent02 = (View) radioButton[1].getParent();
			parent02.setVisibility(View.GONE);
			View parent3 = (View) radioButton[3].getParent();
			parent3.setVisibility(View.GONE);
		}

	}

	public void take() {
		// Captures into a Camera directory under the card root and names the file by the current
		// time. The path is stored in savePhotoAddress before the intent starts, because
		// onActivityResult reads it from there rather than from the returned intent.
		String dir_str = SDFiletools.getCardRoot(this) + "Camera/";
		savePhotoAddress = dir_str + System.currentTimeMillis() + ".djpg";// 原尺寸照片
		File dir = new File(dir_str);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String string = savePhotoAddress;
		// EXTRA_OUTPUT asks the camera app to write the full-size image to that file.
		Uri imageUri = Uri.fromFile(new File(string));
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// 指定使用照相机照相
		startActivityForResult(it, RESULT_CAMERA);

	}

	/**
	 * Serves two grids, the photo grid (default type) and the chosen-label grid (TYPE_LABEL), and
	 * branches on type in getCount and getView.
	 */
	class MyAdapter extends BaseAdapter {
		public static final int TYPE_PHOTO = 0;
		public static final int TYPE_LABEL = 1;

		int type = 0;
		public MyAdapter() {
		};

		public MyAdapter(int type) {
			this.type = type;
		};

		/**
		 * Chosen labels. Only the label-type instance fills it, through addData, and the delete
		 * dialogs remove from it by position.
		 */
		public List<GalleryAdapter.Label> mLabelList = new ArrayList<MsgSendActivty.GalleryAdapter.Label>();

		/**
		 * Rejects, with a toast, a label whose labelStr is already present, so each label index
		 * appears at most once; otherwise it appends and refreshes.
		 */
		public void addData(int type, GalleryAdapter.Label mLabel) {
			this.type = type;
			for (int i = 0; i < mLabelList.size(); i++) {
				if (mLabelList.get(i).getLabelStr()
						.equals(mLabel.getLabelStr())) {
					Toast.makeText(MsgSendActivty.this, "此标签已添加", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			mLabelList.add(mLabel);
			notifyDataSetChanged();
			Toast.makeText(MsgSendActivty.this, "标签添加成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public int getCount() {
			// Label mode shows exactly the chosen labels. Photo mode adds one add cell while the
			// list is non-empty and below MaxNum: three of nine photos give four cells, nine give
			// nine and none give zero.
			if (type == TYPE_LABEL)
				return mLabelList.size();
			else {// 获取gridview的个数，当添加的照片数目大于0张且未达上限时，要显示一个添加按钮
				return (pictureAddresses.size() == 0 || pictureAddresses.size() == MaxNum) ? pictureAddresses
						.size() : pictureAddresses.size() + 1;
			}
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		private class ViewholderGrid1 {
			Button mImageView;
			

		}

		public View getView1(final int position, View convertView,
				ViewGroup parent) {
			final ViewholderGrid1 viewholder1;
			if (convertView == null) {
				viewholder1 = new ViewholderGrid1();

				convertView = getLayoutInflater().inflate(
						R.layout.griditemlabel, null, false);
				viewholder1.mImageView = (Button) convertView
						.findViewById(R.id.griditem_image);
				convertView.setTag(viewholder1);
			} else {
				Log.d("gridview", "postition=" + position + "复用");
				viewholder1 = (ViewholderGrid1) convertView.getTag();

			}

			// Chip height is a fourteenth and width a sixth of the screen width minus margins. The
			// size is set on every bind, including recycled views.
			int height = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(MsgSendActivty.this,17 * 2))/14;
			int width = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(MsgSendActivty.this,19 * 2))/6;
			RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) viewholder1.mImageView.getLayoutParams();
			mParams.height = height;
			mParams.width = width;
			viewholder1.mImageView.setLayoutParams(mParams);
			viewholder1.mImageView
					.setBackgroundResource(mLabelList.get(position).getLableColor());
			// labelStr must parse as an index into labelArray.
			viewholder1.mImageView.setText(labelArray[Integer.valueOf(mLabelList.get(position).getLabelStr())]);
			viewholder1.mImageView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					// A long press on the chip itself offers the same delete dialog as the grid's
					// long-click listener.
					if (position == myAdapterLabel.mLabelList.size()) {

					} else {
						final AlertDialog.Builder build = new AlertDialog.Builder(
								MsgSendActivty.this);
						String items[] = { "删除" };
						build.setItems(items,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										
										myAdapterLabel.mLabelList.remove(position);
										myAdapterLabel.notifyDataSetChanged();

									}
								})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();

											}
										}).show();

					}
					return true;
				}
			});
			return convertView;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Label cells go to getView1. Photo cells decode an image on every bind.
			if (type == TYPE_LABEL) {
				return getView1( position, convertView, parent);
			}
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Drawable pictureDrawable = null;
			if (position < pictureAddresses.size()) {

				// A path with the thumbnail suffix came from the camera and is decoded from that
				// file at 160. Otherwise the value is parsed as a MediaStore image id, and a
				// system micro thumbnail is fetched and rotated by the degree ImageOperation
				// reports for the full image.
				if (pictureAddresses.get(position).getLocal_thumbnail_path()
						.contains(ConfigDatas.IMAGE_EXTENSION_THUMBNAIL)) {
					// The activity modes skip thumbnails here; position 0 is decoded from the full
					// image further down.
					if(fromClass!=null&&(fromClass.contains("FindActivityActivity")||fromClass.contains("FindActivityDeatilActivity"))){
					}else{
						pictureDrawable = new BitmapDrawable(
								CommonUtils.comp(pictureAddresses.get(position)
										.getLocal_thumbnail_path(),
										160.0F));
					}
				} else {
					if(fromClass!=null&&(fromClass.contains("FindActivityActivity")||fromClass.contains("FindActivityDeatilActivity"))){
					}else {
						Bitmap bm = null;
						// A non-numeric id (from Long.parseLong) or an out-of-memory error is
						// caught, and the cell is left without an image instead of the bind
						// failing.
						try {
							bm = MediaStore.Images.Thumbnails.getThumbnail(
									getContentResolver(),
									Long.parseLong(pictureAddresses.get(position)
											.getLocal_thumbnail_path()),
									MediaStore.Images.Thumbnails.MICRO_KIND, null);

							if (bm != null) {
								int degree = ImageOperation.judgeDegree(pictureAddresses
										.get(position).getLocal_image_path());

								if (degree != 0) {
									bm = ImageOperation.rotaingImageView(degree, bm);
								}
							}
						} catch (OutOfMemoryError ex) {
							Log.d("shineyuerror", "OutOfMemoryErrordoInbackground");
							System.gc();
							bm = null;
						} catch (Exception ex) {
							bm = null;
						}
						if (bm != null) {
							pictureDrawable = new BitmapDrawable(bm);
						}
					}

				}
			} else {
				// The add cell shows the add drawable only when more than one picture is allowed.
				if (MaxNum > 1) {
					pictureDrawable = getResources().getDrawable(
							R.drawable.add_picture_for);
				}
			}

			// Size is set only when a view is inflated: square cells a third of the width minus 42
			// dp, or full width by 200 dp in the activity modes. Recycled views keep the size they
			// already have.
			if (convertView == null) {

				convertView = (FrameLayout) mInflater.inflate(
						R.layout.image_gridview_item, null);
				ImageView mImageView = (ImageView) convertView.findViewById(R.id.image);
				int width;
				int height ;
				if(fromClass!=null&&(fromClass.contains("FindActivityActivity")||fromClass.contains("FindActivityDeatilActivity"))){
					 width = ViewGroup.LayoutParams.FILL_PARENT;
					 height = PhoneUtil.dip2px(MsgSendActivty.this, 200);
				}else{
					 width = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(MsgSendActivty.this, 42))/ 3;
					 height = width;
				}
				FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
				layoutparams.width = width;
				layoutparams.height = height;
				mImageView.setLayoutParams(layoutparams);
			}

			if (pictureAddresses.size() == 0) {

				((ImageView) convertView.findViewById(R.id.image))
						.setBackgroundColor(getResources().getColor(R.color.transparent));
			} else {
				((ImageView) convertView.findViewById(R.id.image))
						.setImageDrawable(pictureDrawable);
			}
			// In the activity modes the single picture is decoded from its full local path with
			// 300 as the decodeFile argument, replacing the null drawable set above.
			if(fromClass!=null&&(fromClass.contains("FindActivityActivity")||fromClass.contains("FindActivityDeatilActivity"))&&position==0){
				 ImageView mImageView = (ImageView) convertView.findViewById(R.id.image);
				 final int i = position;
				 Handler mHandler = new Handler(getMainLooper());
				 Drawable mDraw = new BitmapDrawable(CommonUtils.decodeFile(pictureAddresses
							.get(i).getLocal_image_path(),300));
				 mImageView.setImageDrawable(mDraw);
			}
			return convertView;
		
		
		}

	}

	/**
	 * Emoticon drawables in panel order, 21 per page with each page ending in the delete icon, 118
	 * in all. The panel therefore has six pages, and the last holds 13 entries. An icon's position
	 * here becomes the number in its inserted text code.
	 */
	private int[] iconArray = { R.drawable.expression1, R.drawable.expression2,
			R.drawable.expression3, R.drawable.expression4,
			R.drawable.expression5, R.drawable.expression6,
			R.drawable.expression7, R.drawable.expression8,
			R.drawable.expression9, R.drawable.expression10,
			R.drawable.expression11, R.drawable.expression12,
			R.drawable.expression13, R.drawable.expression14,
			R.drawable.expression15, R.drawable.expression16,
			R.drawable.expression17, R.drawable.expression18,
			R.drawable.expression19, R.drawable.expression20,
			R.drawable.expressiondel, R.drawable.expression21,
			R.drawable.expression22, R.drawable.expression23,
			R.drawable.expression24, R.drawable.expression25,
			R.drawable.expression26, R.drawable.expression27,
			R.drawable.expression28, R.drawable.expression29,
			R.drawable.expression30, R.drawable.expression31,
			R.drawable.expression32, R.drawable.expression33,
			R.drawable.expression34, R.drawable.expression35,
			R.drawable.expression36, R.drawable.expression37,
			R.drawable.expression38, R.drawable.expression39,
			R.drawable.expression40, R.drawable.expressiondel,
			R.drawable.expression41, R.drawable.expression42,
			R.drawable.expression43, R.drawable.expression44,
			R.drawable.expression45, R.drawable.expression46,
			R.drawable.expression47, R.drawable.expression48,
			R.drawable.expression49, R.drawable.expression50,
			R.drawable.expression51, R.drawable.expression52,
			R.drawable.expression53, R.drawable.expression54,
			R.drawable.expression55, R.drawable.expression56,
			R.drawable.expression57, R.drawable.expression58,
			R.drawable.expression59, R.drawable.expression60,
			R.drawable.expressiondel, R.drawable.expression61,
			R.drawable.expression62, R.drawable.expression63,
			R.drawable.expression64, R.drawable.expression65,
			R.drawable.expression66, R.drawable.expression67,
			R.drawable.expression68, R.drawable.expression69,
			R.drawable.expression70, R.drawable.expression71,
			R.drawable.expression72, R.drawable.expression73,
			R.drawable.expression74, R.drawable.expression75,
			R.drawable.expression76, R.drawable.expression77,
			R.drawable.expression78, R.drawable.expression79,
			R.drawable.expression80, R.drawable.expressiondel,
			R.drawable.expression81, R.drawable.expression82,
			R.drawable.expression83, R.drawable.expression84,
			R.drawable.expression85, R.drawable.expression86,
			R.drawable.expression87, R.drawable.expression88,
			R.drawable.expression89, R.drawable.expression90,
			R.drawable.expression91, R.drawable.expression92,
			R.drawable.expression93, R.drawable.expression94,
			R.drawable.expression95, R.drawable.expression96,
			R.drawable.expression97, R.drawable.expression98,
			R.drawable.expression99, R.drawable.expression100,
			R.drawable.expressiondel, R.drawable.expression101,
			R.drawable.expression102, R.drawable.expression103,
			R.drawable.expression104, R.drawable.expression105,
			R.drawable.expression106, R.drawable.expression107,
			R.drawable.expression108, R.drawable.expression109,
			R.drawable.expression110, R.drawable.expression111,
			R.drawable.expression112, R.drawable.expressiondel };
	/**
	 * Pages the collapsible panel. TYPE_ICON splits iconArray into pages of 21 and TYPE_LABEL
	 * splits labelArray into pages of nine; each page is a GridView fed by a GridViewAdapter with
	 * a start offset.
	 */
	class GalleryAdapter extends BaseAdapter {
		public static final int TYPE_ICON = 0;
		public static final int TYPE_LABEL = 1;
		public int type = 0;// 是图标还是标签

		public void setType(int type) {

			// Only a change of type rebuilds. The first six indicators are shown for existing
			// pages and hidden otherwise: six for icons, one for labels. radioBtn[6] is not
			// touched here.
			if (this.type != type) {
				this.type = type;
				for (int i = 0; i < 6; i++) {
					if (i < getCount()) {
						radioBtn[i].setVisibility(View.VISIBLE);
					} else {
						radioBtn[i].setVisibility(View.GONE);
					}
				}
				notifyDataSetChanged();
			}
		}

		GalleryAdapter(int type) {
			this.type = type;
			for (int i = 0; i < 6; i++) {
				if (i < getCount()) {
					radioBtn[i].setVisibility(View.VISIBLE);
				} else {
					radioBtn[i].setVisibility(View.GONE);
				}
			}
		}

		@Override
		public int getCount() {
			int count;
			if (type == TYPE_LABEL) {
				// Ceiling division. Nine labels give one page; 118 icons give 118 / 21 = 5, plus
				// one for the remainder of 13, so six pages.
				count = labelArray.length / 9 + ((labelArray.length % 9) != 0 ? 1 : 0);
			} else {
				count = iconArray.length / 21 + ((iconArray.length % 21) != 0 ? 1 : 0);
			}
			return count;
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		public View getView1(final int position, View convertView,
				ViewGroup parent) {
			// Checks the indicator for the page being built.
			radioBtn[position].setChecked(true);
			ViewHolder viewholder;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = ((LayoutInflater) getSystemService("layout_inflater"))
						.inflate(R.layout.galleryitem_label, null);

				viewholder.mGridView = (GridView) convertView
						.findViewById(R.id.gridviewphoto);
				convertView.setTag(R.id.tag_hold_type1, viewholder);
			} else {
				viewholder = (ViewHolder) convertView
						.getTag(R.id.tag_hold_type1);
			}

			// Each label page starts at position * 9 in labelArray.
			viewholder.mGridView.setAdapter(new GridViewAdapter(labelArray,
					position * 9));

			viewholder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int index, long arg3) {
					// index is the cell within the page; colorArray and labelStr both use it
					// directly.
					int color = colorArray[index];
					Label mLabel = new Label(index + "", color);
					myAdapterLabel.addData(MyAdapter.TYPE_LABEL, mLabel);

				}
			});
			return convertView;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (type == TYPE_LABEL)
				return getView1(position, convertView, parent);
			radioBtn[position].setChecked(true);
			ViewHolder viewholder;
			final int pos = position;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = ((LayoutInflater) getSystemService("layout_inflater"))
						.inflate(R.layout.galleryitem_icon, null);

				viewholder.mGridView = (GridView) convertView
						.findViewById(R.id.gridviewphoto);
				convertView.setTag(R.id.tag_hold_type0, viewholder);
			} else {
				viewholder = (ViewHolder) convertView
						.getTag(R.id.tag_hold_type0);
			}

			// Each icon page starts at position * 21 in iconArray.
			viewholder.mGridView.setAdapter(new GridViewAdapter(iconArray,
					position * 21));
			viewholder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int postition, long arg3) {
					// Converts the page-local cell into an iconArray index: cell 3 on the second
					// page is 3 + 1 * 21 = 24.
					postition = postition + pos * 21;
					if (mEditText.isFocused()) {
						// The delete icon removes text before the cursor. If the text from the
						// last "ffff" up to the cursor is an emoticon code according to
						// SmileyParser, the whole code goes; otherwise one character goes. With
						// "hiffff024" and the cursor at 9, "ffff024" is removed and "hi" remains.
						if (iconArray[postition] == R.drawable.expressiondel) {
							int selectstart = mEditText.getSelectionStart();
							if (selectstart > 0) {
								String body = mEditText.getText().toString();
								if (!TextUtils.isEmpty(body)) {
									String tempStr = body.substring(0,
											selectstart);
									int i = tempStr.lastIndexOf("ffff");
									if (i != -1) {
										CharSequence cs = tempStr.subSequence(
												i, selectstart);
										if (SmileyParser
												.getInstance().isIcon(
														cs.toString())) {
											mEditText.getEditableText()
													.delete(i, selectstart);
											return;
										}
									}
									mEditText
											.getEditableText()
											.delete(tempStr.length() - 1,
													selectstart);
								}
							}
							return;
						}
					} else {
						// Same deletion for the description box, which exists only in the activity
						// modes. If neither box has focus, nothing is inserted below either.
						if (mEditTextDescription!=null&&mEditTextDescription.isFocused()) {
							if (iconArray[postition] == R.drawable.expressiondel) {
								int selectstart = mEditTextDescription.getSelectionStart();
								if (selectstart > 0) {
									String body = mEditTextDescription.getText().toString();
									if (!TextUtils.isEmpty(body)) {
										String tempStr = body.substring(0,selectstart);
										int i = tempStr.lastIndexOf("ffff");
										if (i != -1) {
											CharSequence cs = tempStr.subSequence(
													i, selectstart);
											if (SmileyParser.getInstance().isIcon(cs.toString())) {
												mEditTextDescription.getEditableText().delete(i, selectstart);
												return;
											}
										}
										mEditTextDescription.getEditableText().delete(tempStr.length() - 1,selectstart);
									}
								}
								return;
							}
						}
					}
					Drawable mDrawable = getResources().getDrawable(iconArray[postition]);
					mDrawable.setBounds(0, 0, ExpressionUtil.width,ExpressionUtil.width);
					ImageSpan mImageSpan = new ImageSpan(mDrawable);
					String name = "ffff";
					// Codes are "ffff" plus a three-digit index, so all 118 icons give seven
					// characters: 5 becomes "ffff005", 24 becomes "ffff024" and 117 becomes
					// "ffff117". The span covers all seven, so the picture replaces the text.
					if (postition < 10) {
						name = name + "00" + postition;
					} else if (postition < 100) {
						name = name + "0" + postition;
					} else if (postition < 1000) {
						name = name + postition;
					}
					
					SpannableString spannableStr = new SpannableString(name);
					spannableStr.setSpan(mImageSpan, 0, 7,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Appends the code at the end of the focused box, not at the cursor.
					if (mEditText.isFocused()) {
						mEditText.append(spannableStr);
					} else {
						if (mEditTextDescription!=null&&mEditTextDescription.isFocused()) {
							mEditTextDescription.append(spannableStr);
						}							
					}

				}
			});
			// MYGestureListener turns horizontal flings over the icon grid into gallery key
			// presses.
			viewholder.mGridView.setOnTouchListener(new MYGestureListener(MsgSendActivty.this ));

			return convertView;
		}

		private class ViewHolder {
			GridView mGridView;
		}

		/**
		 * A chosen label. labelStr is the labelArray index as a string and labelColor a colorArray
		 * drawable id; addData compares labelStr to reject duplicates.
		 */
		public class Label {
			String labelStr;
			int labelColor;

			public Label(String labelStr, int labelColor) {
				this.labelStr = labelStr;
				this.labelColor = labelColor;
			}

			public String getLabelStr() {
				return labelStr;
			}

			public void setLabelStr(String labelStr) {
				this.labelStr = labelStr;
			}

			public int getLableColor() {
				return labelColor;
			}

			public void setLableColor(int lableColor) {
				this.labelColor = lableColor;
			}

		}

		/**
		 * Fills one page. start is the page's offset into whichever array the constructor
		 * received, and the outer adapter's type picks both the array and the page size.
		 */
		class GridViewAdapter extends BaseAdapter {

			int[] intArry;
			String[] strArray;
			int start;

			GridViewAdapter(String[] strings, int start) {
				strArray = strings;
				this.start = start;
			}

			GridViewAdapter(int[] ints, int start) {

				intArry = ints;
				this.start = start;

			}

			@Override
			public int getCount() {
				int count = 0;
				if (type == TYPE_LABEL) {

					// Cells are whatever remains from start, capped at nine labels or 21 icons:
					// the last icon page starts at 105 and shows 118 - 105 = 13.
					count = strArray.length - start;
					count = count > 9 ? 9 : count;
				} else {

					count = intArry.length - start;
					count = count > 21 ? 21 : count;
				}
				return count;

			}

			@Override
			public Object getItem(int arg0) {

				return null;
			}

			@Override
			public long getItemId(int arg0) {

				return 0;
			}

			private class ViewholderGrid {
				ImageView mImageView;

			}

			private class ViewholderGrid1 {
				Button mImageView;
				

			}

			public View getView1(final int position, View convertView,
					ViewGroup parent) {
				final ViewholderGrid1 viewholder1;
				if (convertView == null) {
					viewholder1 = new ViewholderGrid1();

					convertView = getLayoutInflater().inflate(
							R.layout.griditemlabel, null, false);
					viewholder1.mImageView = (Button) convertView
							.findViewById(R.id.griditem_image);
					convertView.setTag(viewholder1);
				} else {
					Log.d("gridview", "postition=" + position + "复用");
					viewholder1 = (ViewholderGrid1) convertView.getTag();

				}
				int height = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(MsgSendActivty.this,17 * 2))/7;
				int width = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(MsgSendActivty.this,17 * 2))/3;
				RelativeLayout.LayoutParams mParams =(RelativeLayout.LayoutParams) viewholder1.mImageView.getLayoutParams();
				mParams.height = height;
				mParams.width = width;
				viewholder1.mImageView.setLayoutParams(mParams);
				viewholder1.mImageView
						.setBackgroundResource(colorArray[position + start]);
				viewholder1.mImageView.setText(strArray[position + start]);
				final int pos = position;
				viewholder1.mImageView
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// pos is page-local; with a single page of nine labels it equals the
						// labelArray index.
						Label mLabel = new Label(pos + "",
								colorArray[pos]);
						myAdapterLabel.addData(MyAdapter.TYPE_LABEL,
								mLabel);
					}
				});

				return convertView;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				if (type == TYPE_LABEL)
					return getView1(position, convertView, parent);

				final ViewholderGrid viewholder;

				if (convertView == null) {
					viewholder = new ViewholderGrid();

					convertView = getLayoutInflater().inflate(
							R.layout.griditemicon, null, false);
					viewholder.mImageView = (ImageView) convertView
							.findViewById(R.id.griditem_image);
					convertView.setTag(viewholder);
				} else {
					Log.d("gridview", "postition=" + position + "复用");
					viewholder = (ViewholderGrid) convertView.getTag();
				}

				// Square icon cells, a seventh of the width left after a 34 dp margin. The size is
				// reapplied on every bind.
				int width = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(MsgSendActivty.this,17 * 2))/7;
				RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) viewholder.mImageView
						.getLayoutParams();
				layoutparams.width = width;
				layoutparams.height = width;
				viewholder.mImageView.setLayoutParams(layoutparams);

				viewholder.mImageView.setImageResource(iconArray[start
						+ position]);

				return convertView;
			}

		}

	}// -gallery

	/**
	 * Seven page indicators, filled by initData from consecutive ids and shown or hidden by
	 * GalleryAdapter.
	 */
	RadioButton[] radioBtn = new RadioButton[7];// 表情面板分页指示按钮

	GalleryAdapter mGalleryAdapter;

	/**
	 * Read by the default send branch. The slip switch keeps it in step and starts switched on.
	 */
	boolean isShareLocation = true;

	public class MyOnClickListener implements View.OnClickListener {// 为底部按钮添加监听事件
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// Photo actions set FromWhere to SELF so a cancelled capture keeps this screen open.
			// Both actions refuse once MaxNum photos are attached, for example after one cover
			// photo in the activity modes.
			switch (index) {
			case 0:
				FromWhere = SELF;
				// The limit is reached at MaxNum photos.
				if(MaxNum==1&&pictureAddresses.size() >= (MaxNum )){
					Toast.makeText(getApplicationContext(), "已达到可选图片的最大上限",Toast.LENGTH_SHORT).show();
				}else
				if (pictureAddresses.size() >= MaxNum) {
					Toast.makeText(getApplicationContext(), "已达到可选图片的最大上限",Toast.LENGTH_SHORT).show();
				} else {
					controlInputKeyboard(mEditText, false);

					take();
				}
				break;
			case 1:
				controlInputKeyboard(mEditText, false);
				FromWhere = SELF;
				if(MaxNum==1&&pictureAddresses.size() >= (MaxNum )){
					Toast.makeText(getApplicationContext(), "已达到可选图片的最大上限",Toast.LENGTH_SHORT).show();
				}else
				if (pictureAddresses.size() >= MaxNum) {
					Toast.makeText(getApplicationContext(), "已达到可选图片的最大上限",Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(MsgSendActivty.this,MainActivity.class);
					intent.putExtra("select_max_num",MaxNum - pictureAddresses.size());
					// Tells the picker how many more photos it may return: MaxNum minus the
					// current count.
					startActivityForResult(intent, 1000);
				}
				break;
			case 3://标签
			case 2://表情
				int flag = index==3?GalleryAdapter.TYPE_LABEL:GalleryAdapter.TYPE_ICON;
				Debug.output("threadid", "onclick=" + Thread.currentThread().getId());
				int state = mLinearLayout.getVisibility();
				// Pressing the button of the type already shown toggles the panel, while pressing
				// the other type always shows it. The keyboard is hidden while the panel is open
				// and shown when it closes, and setType then rebuilds the pages only if the type
				// changed.
				if (flag == mGalleryAdapter.type) {
					mLinearLayout
							.setVisibility(state == View.GONE ? View.VISIBLE
									: View.GONE);
				} else {
					mLinearLayout.setVisibility(View.VISIBLE);
				}
				if (mLinearLayout.getVisibility() == View.VISIBLE) {// 隐藏键盘
					controlInputKeyboard(mEditText, false);
				} else {
					controlInputKeyboard(mEditText, true);
				}
				mGalleryAdapter.setType(flag);
				break;

			}
		}
	}

	/**
	 * Forwards touches to a GestureDetector and sends key presses to the gallery on flings. Only
	 * the Context constructor creates the detector that onTouch uses.
	 */
	public class MYGestureListener extends GestureDetector.SimpleOnGestureListener implements
			View.OnTouchListener {

		private GestureDetector m_gestureDetector;

		public MYGestureListener() {

		}

		public MYGestureListener(Context con) {
			m_gestureDetector = new GestureDetector(con, this);
		}

		public GestureDetector getGestureDector() {
			return m_gestureDetector;
		}

		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			return m_gestureDetector.onTouchEvent(ev);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A drag of more than 50 px to the left sends DPAD_RIGHT to the gallery; a drag of
			// more than 50 px to the right sends DPAD_LEFT.
			if ((e1.getX() - e2.getX()) > 50) {

				mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			} else if ((e2.getX() - e1.getX()) > 50) {

				mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			}

			// Returns false, so the fling is not reported as consumed.
			return false;
		}
	}
	
	
}
