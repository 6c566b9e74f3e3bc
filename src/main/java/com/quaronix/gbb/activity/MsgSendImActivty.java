/*
 * Runs a one-to-one chat screen with the target passed in the KEY_TARGETINFO extra. It loads that
 * conversation from a local database into a pull-to-refresh list, asks the server through
 * CommandCenter for newer and older records, and sends text, emoji-coded text, photos and recorded
 * voice clips. Text and voice messages are handed to delayHandler (published as the static
 * staticHandler), which shows them in hxqsessionInfos and submits them; photos go through
 * sendPhoto. Server replies arrive in updateObs, which clears the pending flag and merges history
 * batches. startIndex counts the rows already loaded, so local paging continues from the right
 * offset.
 */
package com.quaronix.gbb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.protobuf.ByteString;
import com.rennemex.MainActivity;
import com.quaronix.gbb.R;
import com.quaronix.gbb.adapter.CommunicateTargetAdapter;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.HFSessionInfo;
import com.quaronix.gbb.bean.HFUserInfoObj;
import com.quaronix.gbb.bean.ImageInfo;
import com.quaronix.gbb.bean.PersonInfo;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.constant.Constants;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.data.ConfigDatas;
import com.quaronix.gbb.dbutil.CommunicateDao;
import com.quaronix.gbb.interfaces.TitleBarListener;
import com.quaronix.gbb.utils.CommonUtils;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.utils.ExpressionUtil;
import com.quaronix.gbb.utils.NetworkUtil;
import com.quaronix.gbb.utils.PhoneUtil;
import com.quaronix.gbb.utils.SDFiletools;
import com.quaronix.gbb.utils.SmileyParser;
import com.quaronix.gbb.view.CancleImageView;
import com.quaronix.gbb.view.CustomAutoScrollGallery;
import com.quaronix.gbb.view.PullToRefreshBase;
import com.quaronix.gbb.view.PullToRefreshListView2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MsgSendImActivty extends BaseActivity {

	public static final String CAMERA = "camera";
	public static final String PICTURE = "picture";

	public static final String KEY_TARGETINFO = "key_targetinfo";
	String activityName;
	BroadcastReceiver mCommunicateTargetReceiver;
	PullToRefreshListView2 contentList;
	List<HFSessionInfo> hxqsessionInfos;
	CommunicateTargetAdapter myAdapter;
	Button sharePicture, speak, sendButton;
	TextView viewTitleText;
	EditText sendText;
	LinearLayout sendtextlayout, selectwayofpicture, commentlayout;
	private TextView alertNotice;
	private LinearLayout speakLayout;
	private ImageView alertImage;
	private CancleImageView cancel;
	/**
	 * Seconds left in the current voice recording. It is set to 60 on press and lowered once per
	 * second by handler message 1, so 60 minus its value at stop gives the clip length.
	 */
	private int time;
	TextView myTextViewTimeCount;
	private LinearLayout myLayoutBottomButton;
	HFUserInfoObj obj;

	/**
	 * Holds the delayHandler of the most recently created instance, so the send button, stopRec
	 * and the broadcast receiver can all post to it. Being static, the reference stays after that
	 * instance is destroyed until initData replaces it.
	 */
	public static Handler staticHandler;
	private CommunicateDao dao;

	public static final String INTENT_KEY_MSGSEND = "key_onresult_send";

	/**
	 * File the camera app writes into. It is saved and restored through the instance state because
	 * the camera result may be delivered to a recreated instance.
	 */
	private String savePhotoAddress;
	/**
	 * Request code for the camera capture, kept apart from the 1000 that onActivityResult uses for
	 * the multi-image picker.
	 */
	private int RESULT_CAMERA = 0x01;
	/**
	 * Countdown used only by message 100 of handler, separate from time.
	 */
	int timeCount;
	private ProgressBar loadBar;
	ProgressBar loadIngBar;
	View loadItem;
	MediaRecorder mRecorder;
	File mRecAudioFile;
	boolean isRecordTimeout;
	ArrayList<ImageInfo> pictureAddresses = new ArrayList<ImageInfo>();
	public static final String FROMCLASS = "fromclass";
	private String FromWhere = "self";
	/**
	 * Upper bound for picked images: the picker is offered MaxNum minus the size of
	 * pictureAddresses, and the buttons refuse once that size reaches MaxNum + 1.
	 */
	private int MaxNum = 9;
	String targetId, targetName;
	int targettype = 1;
	private static final String SELF = "self";
	boolean isSendText = true;
	private ImageView speakImg;
	private CustomAutoScrollGallery mGallery;
	private LinearLayout mLinearLayout;
	GalleryAdapter mGalleryAdapter;
	/**
	 * Six emoji pages of 3 rows by 7 columns. Each of the first five pages holds 20 faces followed
	 * by the delete key at slot 20, and the last page holds 12 faces and the delete key, 118
	 * entries in all. An entry's index here is the number written into its text token, so
	 * inserting or reordering entries shifts the code of every later face.
	 */
	private int[] iconArray = new int[] { R.drawable.expression1,
			R.drawable.expression2, R.drawable.expression3,
			R.drawable.expression4, R.drawable.expression5,
			R.drawable.expression6, R.drawable.expression7,
			R.drawable.expression8, R.drawable.expression9,
			R.drawable.expression10, R.drawable.expression11,
			R.drawable.expression12, R.drawable.expression13,
			R.drawable.expression14, R.drawable.expression15,
			R.drawable.expression16, R.drawable.expression17,
			R.drawable.expression18, R.drawable.expression19,
			R.drawable.expression20, R.drawable.expressiondel,

			R.drawable.expression21, R.drawable.expression22,
			R.drawable.expression23, R.drawable.expression24,
			R.drawable.expression25, R.drawable.expression26,
			R.drawable.expression27, R.drawable.expression28,
			R.drawable.expression29, R.drawable.expression30,
			R.drawable.expression31, R.drawable.expression32,
			R.drawable.expression33, R.drawable.expression34,
			R.drawable.expression35, R.drawable.expression36,
			R.drawable.expression37, R.drawable.expression38,
			R.drawable.expression39, R.drawable.expression40,
			R.drawable.expressiondel,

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
			R.drawable.expressiondel,

			R.drawable.expression61, R.drawable.expression62,
			R.drawable.expression63, R.drawable.expression64,
			R.drawable.expression65, R.drawable.expression66,
			R.drawable.expression67, R.drawable.expression68,
			R.drawable.expression69, R.drawable.expression70,
			R.drawable.expression71, R.drawable.expression72,
			R.drawable.expression73, R.drawable.expression74,
			R.drawable.expression75, R.drawable.expression76,
			R.drawable.expression77, R.drawable.expression78,
			R.drawable.expression79, R.drawable.expression80,
			R.drawable.expressiondel,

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
			R.drawable.expressiondel,

			R.drawable.expression101, R.drawable.expression102,
			R.drawable.expression103, R.drawable.expression104,
			R.drawable.expression105, R.drawable.expression106,
			R.drawable.expression107, R.drawable.expression108,
			R.drawable.expression109, R.drawable.expression110,
			R.drawable.expression111, R.drawable.expression112,
			R.drawable.expressiondel };
	/**
	 * Number of sends in flight: raised whenever a message is submitted and lowered by the 6001
	 * reply for this target.
	 */
	int submitCount = 0;
	/**
	 * Page indicators for the emoji gallery. Only indices 0 to 5 are bound, which covers the six
	 * pages GalleryAdapter reports.
	 */
	RadioButton[] radioBtn = new RadioButton[7];
	boolean isShareLocation = true;
	/**
	 * Offset for the next local page: the number of rows loaded so far, advanced by one for each
	 * 6001 reply.
	 */
	int startIndex = 0;
	private PersonInfo targetInfo = null;
	boolean isPressHold;
	boolean isRecordError;
	/**
	 * Set once a local page returns fewer than 10 rows, or none. After that, a pull-down no longer
	 * disables transcript mode.
	 */
	boolean isAllEnd = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.output("threadid", "threadid=" + Thread.currentThread().getId());
		setContentView(R.layout.activity_msg_send_im_activty);
		// initData runs first so the views and handlers exist before anything else.
		// savePhotoAddress is restored afterwards because initData never touches it.
		initData();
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
		// Without a network the loading footer is removed, but the refresh request below is still
		// posted.
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "当前网络不可用",
					Toast.LENGTH_LONG).show();
			contentList.getRefreshableView().removeFooterView(loadItem);
		}
		// Message 0 asks the server for records after the stored sequence, so returning to the
		// screen picks up what arrived while it was hidden.
		staticHandler.sendEmptyMessage(0);
		myAdapter.resumePlaySound();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending refresh and paging messages are dropped so that none reaches a destroyed screen.
		// The receiver is unregistered only if it is non-null.
		staticHandler.removeMessages(0);
		staticHandler.removeMessages(1);
		staticHandler.removeMessages(2);
		myAdapter.stopMedia();
		if (mCommunicateTargetReceiver != null) {
			unregisterReceiver(mCommunicateTargetReceiver);
		}

	}

	/**
	 * Main-thread timer for voice recording. Message 1 ticks time down once per second and stops
	 * the recorder at zero. Message 5 hides the too-short alert one second after stopRec shows it.
	 * Message 100 runs a separate countdown on timeCount while isPressHold is set.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				Log.i("LHSK", "Handler handler = new Handler()1");
				// Message 1 is first sent on press with time at 60: it shows 60 and leaves 59.
				// Each later tick shows one less, so after the tick that shows 1, time is 0 and
				// the next tick ends the recording as a 60-second clip.
				if (time >= 1) {
					myTextViewTimeCount.setText(new StringBuilder()
							.append(time).append("秒").toString());
					time = time - 1;
					handler.sendEmptyMessageDelayed(1, 1000);

				} else {
					myTextViewTimeCount.setText("录音时间到");
					stopRec();
				}
				break;
			case 2:
				Log.i("CLICK", "handler---------------------------");

				handler.removeMessages(2);
				break;
			case 5:
				alertImage.setVisibility(View.GONE);
				alertNotice.setVisibility(View.GONE);
				break;
			case 6:
				handler.removeMessages(6);
				break;
			case 100:
				if (isPressHold) {
					if (timeCount > 0) {
						myTextViewTimeCount
								.setText(new StringBuilder().append(timeCount)
										.toString());

						timeCount--;
						handler.sendEmptyMessageDelayed(100, 1000);
					} else {
						isRecordTimeout = true;
					}
				} else {
					// Outside a hold, the countdown resets to 60 and clears the timeout flag
					// instead of rescheduling.
					timeCount = 60;
					isRecordTimeout = false;
				}
				break;
			default:
				break;

			}
			super.handleMessage(msg);
		}
	};
	List<HFSessionInfo> tempSessionInfo = null;
	/**
	 * Main-thread handler for the conversation list, reached through staticHandler. Message 0
	 * fetches newer records from the server, message 1 shows and submits an outgoing message, and
	 * message 2 loads an older local page for pull-down.
	 */
	Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// A fresh copy of obj is sent so that per-request flags such as isPollUp do not
				// stick to the shared target descriptor.
				HFUserInfoObj mObj = new HFUserInfoObj();
				mObj.userID = obj.userID;
				mObj.userType = obj.userType;
				mObj.userName = obj.userName;
				mObj.type = obj.type;
				HashMap<Long, Long> mHashMap = new HashMap<Long, Long>();
				mHashMap = dao.getMaxmsgseqByTargetIdSpace(Long
						.valueOf(targetId), UserInfo.getInstance(false).userId,
						targettype);

				// The dao map here is keyed by Long, hence get(0L). A zero value leads to the
				// first-page request 0 to 10; any other value starts a poll-up request at that
				// value, with 10000 as the last argument.
				if (mHashMap.get(0L).intValue() == 0) {

					CommandCenter.getInstace(MsgSendImActivty.this)
							.getCommunicateInfoDatas()
							.getDetailInformationSegment(
									this.getClass().toString(), targettype,
									Long.valueOf(targetId), mObj, 0, 10);
				} else {
					mObj.isPollUp = true;
					CommandCenter
							.getInstace(MsgSendImActivty.this)
							.getCommunicateInfoDatas()
							.getDetailInformationSegment(
									this.getClass().toString(), targettype,
									Long.valueOf(targetId), mObj,
									mHashMap.get(0L), 10000);
				}

				break;
			case 1:
				HFSessionInfo sessionInfo = (HFSessionInfo) msg.obj;
				// Always-scroll mode makes the list jump to the new bottom row.
				contentList.getRefreshableView().setTranscriptMode(
						AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				if (sessionInfo.localpath != null) {
					Log.d("kestrelphoto", "图片路径=" + sessionInfo.localpath);
				}
				// A negative msgId leaves the list untouched and, for image (1) or voice (2)
				// messages, reloads the file at localpath into contentbytes. A zero or positive
				// msgId appends the message. Either way it is counted and submitted.
				if (sessionInfo.msgId <= 0 && sessionInfo.msgId != 0) {
					byte[] byteFile = null;
					if (sessionInfo.msgType == 1 || sessionInfo.msgType == 2) {

						try {
							FileInputStream in = new FileInputStream(new File(
									sessionInfo.localpath));
							// available() is taken as the file length, so the whole file is read
							// in a single call.
							int len = in.available();
							byteFile = new byte[len];
							in.read(byteFile);
							in.close();
						} catch (Exception e) {
							e.printStackTrace();
							Log.d("kestrelerror", "Handler case1"
									+ sessionInfo.localpath);
						} catch (OutOfMemoryError e) {

						}
						try {
							sessionInfo.contentbytes = ByteString
									.copyFrom(byteFile);
						} catch (Exception e) {
							Log.d("kestrel", "tao ran to add");
						} catch (OutOfMemoryError e) {

						}
					}
				} else {
					hxqsessionInfos.add(sessionInfo);
				}
				submitCount++;
				// The adapter is refreshed before the submit, so the new row is drawn with
				// isNowSend still at 1.
				myAdapter.notifyDataSetChanged();
				CommandCenter
						.getInstace(MsgSendImActivty.this)
						.getCommunicateInfoDatas()
						.submitUserMsg(sessionInfo, this.getClass().toString());
				break;
			case 2:
				// Only targettype 1 reads from the dao. The field starts at 1, and no other line
				// in this class assigns it.
				if (targettype == 1) {
					tempSessionInfo = dao.getMsgByTargetID(
							Long.valueOf(targetId),
							UserInfo.getInstance(false).userId, startIndex);
				}
				int size = tempSessionInfo.size();
				if (size != 0) {
					// A page shorter than 10 rows marks the local history as used up. Selecting
					// size - 1 after prepending keeps the view on the row just above the old top;
					// for example, a 10-row page selects row 9. An empty page instead asks the
					// server via getDetailMessage(true).
					if (size < 10) {
						isAllEnd = true;
					}
					Log.d("finddata", "hxqsessionInfos1 初始化");
					hxqsessionInfos.addAll(0, tempSessionInfo);
					contentList.onRefreshComplete();
					// startIndex follows the list size, so the next local page starts after every
					// row now shown.
					startIndex = hxqsessionInfos.size();
					contentList.getRefreshableView().setTranscriptMode(
							AbsListView.TRANSCRIPT_MODE_NORMAL);
					myAdapter.notifyDataSetChanged();
					contentList.getRefreshableView().setSelection(size - 1);
				} else {
					isAllEnd = true;
					getDetailMessage(true);
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Writes the bitmap from CommonUtils.comp as a quality-100 JPEG into a new timestamped file
	 * under the card root's media folder, and returns that path. A newWidth of 1 selects the
	 * thumbnail extension: onActivityResult calls this with 800 for the image to send, then with 1
	 * on that result for its thumbnail. The path is returned even if the write throws, and a null
	 * bitmap produces an empty file.
	 */
	public String resizeBitmap(String filePath, int newWidth) {

		Bitmap bitmap = CommonUtils.comp(filePath, newWidth);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (null != bitmap)
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		String root = SDFiletools.getCardRoot(MsgSendImActivty.this);
		String media_path = null;

		if (newWidth == 1) {
			media_path = root + ConfigDatas.MEDIAPATH
					+ System.currentTimeMillis()
					+ ConfigDatas.IMAGE_EXTENSION_THUMBNAIL;
		} else {
			media_path = root + ConfigDatas.MEDIAPATH
					+ System.currentTimeMillis() + ConfigDatas.IMAGE_EXTENSION;
		}

		String imageAddress = media_path;

		FileOutputStream fos = null;
		File dirFile = new File(root + ConfigDatas.MEDIAPATH);
		// The folder is created first because FileOutputStream cannot open a file in a missing
		// directory.
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		try {
			fos = new FileOutputStream(media_path);
			fos.write(baos.toByteArray());
		} catch (Exception e) {
			Debug.output("exception", "拍照异常");
		} finally {

			// The bitmap is recycled only after its JPEG bytes are in baos, so the return value
			// never depends on it.
			if (null != bitmap)
				bitmap.recycle();
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != baos) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return imageAddress;
	}

	@Override
	public void onBackPressed() {
		// Back first closes the emoji panel if it is showing. Only a press with the panel hidden
		// leaves with RESULT_CANCELED and the slide-down exit animation.
		int state = mLinearLayout.getVisibility();
		if (state != View.VISIBLE) {
			setResult(RESULT_CANCELED, null);
			finish();
			overridePendingTransition(0, R.anim.push_down_out);
		} else {
			mLinearLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Fills in an image message (type 1) around the given local path and appends it when msgId is
	 * not negative. It then submits through submitUserMsg1 rather than through delayHandler. resId
	 * takes the current time in milliseconds as a per-send index.
	 */
	private synchronized void sendPhoto(HFSessionInfo sessionInfo, Intent data,
			String path, int postiton) {
		sessionInfo.msgContent = "";
		sessionInfo.senderId = UserInfo.getInstance(false).userId;
		sessionInfo.msgType = 1;
		sessionInfo.receiverType = targettype;
		sessionInfo.isNowSend = 1;
		long onlyIndex = System.currentTimeMillis();
		sessionInfo.resId = onlyIndex;
		sessionInfo.receiverId = targetId;
		sessionInfo.receiverName = targetName;
		sessionInfo.localpath = path;
		contentList.getRefreshableView().setTranscriptMode(
				AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		if (sessionInfo.msgId > 0 || sessionInfo.msgId == 0) {
			hxqsessionInfos.add(sessionInfo);
		}

		submitCount++;
		myAdapter.notifyDataSetChanged();
		CommandCenter
				.getInstace(MsgSendImActivty.this)
				.getCommunicateInfoDatas()
				.submitUserMsg1(sessionInfo, MsgSendImActivty.this.getClass().toString());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request 1000 returns the picker's list. Each entry becomes its own message, with the
			// image id as localPathSmall and the image path as the full path.
			if (requestCode == 1000) {
				@SuppressWarnings("unchecked")
				ArrayList<com.rennemex.ImageInfo> imagePath = (ArrayList<com.rennemex.ImageInfo>) data
						.getSerializableExtra(MainActivity.INTENT_KEY_PHOTOLIST);
				for (int i = 0; i < imagePath.size(); i++) {
					int position = i;
					HFSessionInfo sessionInfo = new HFSessionInfo();
					sessionInfo.localPathSmall = imagePath.get(i).getImageId();
					sendPhoto(sessionInfo, null,
							imagePath.get(position).getImagePath(), position);
				}

			} else if (requestCode == RESULT_CAMERA) {
				// The captured file is shrunk to width 800, and the thumbnail is derived from that
				// smaller copy rather than from the original.
				String imagePah = resizeBitmap(savePhotoAddress, 800);
				String imagePahThumb = resizeBitmap(imagePah, 1);
				HFSessionInfo sessionInfo = new HFSessionInfo();
				sessionInfo.localPathSmall = imagePahThumb;
				sendPhoto(sessionInfo, null, imagePah, 0);

			}
		} else {
			// A non-OK result closes the screen only when FromWhere is not SELF. Both picker
			// buttons set it to SELF before launching, and it also starts as "self".
			if (!FromWhere.equals(SELF)) {
				setResult(RESULT_CANCELED, null);
				finish();
				overridePendingTransition(0, R.anim.push_down_out);
			}
		}

	}

	/**
	 * Binds every view and listener, loads the first local page, builds the emoji gallery and
	 * registers the refresh receiver. The title bar reads targetInfo.nickName, so the screen needs
	 * the KEY_TARGETINFO extra to start.
	 */
	public void initData() {
		Intent mIntent = getIntent();
		if (mIntent != null) {
			PersonInfo mPersionInfo = (PersonInfo) mIntent
					.getSerializableExtra(KEY_TARGETINFO);
			if (mPersionInfo != null) {
				targetInfo = mPersionInfo;
				obj = new HFUserInfoObj();
				obj.userID = targetInfo.userId+"";
				obj.userType = targetInfo.userType;
				obj.type = 1;
			}
		}
		// staticHandler is set before any listener can fire, so the send paths and the receiver
		// reach this instance's delayHandler.
		staticHandler = delayHandler;
		dao = new CommunicateDao();
		myTextViewTimeCount = (TextView) findViewById(R.id.speak_count);
		myTextViewTimeCount.setText("");
		isRecordTimeout = false;
		isPressHold = false;
		timeCount = 0;
		loadItem = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.loaditen, null);
		sendtextlayout = (LinearLayout) findViewById(R.id.sendtextlayout);

		sendText = (EditText) findViewById(R.id.comment_content);
		sendText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Drawable index 2 is the right one, so a touch whose x lies within its width of
				// the right edge counts as the emoji toggle. DOWN is consumed so the matching UP
				// comes back here. UP toggles the icon panel and hides the keyboard when the panel
				// ends up visible, or shows it otherwise. A touch elsewhere closes the panel,
				// opens the keyboard and returns false, so the EditText still handles it.
				boolean ret = false;
				if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_DOWN) {
					// touch on the right-hand drawable toggles the emoji panel
					if (event.getX() >= (sendText.getRight() - sendText
							.getCompoundDrawables()[2].getBounds().width())) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							ret = true;
						} else {
							int type = GalleryAdapter.TYPE_ICON;
							Debug.output("threadid", "onclick="
									+ Thread.currentThread().getId());
							int state = mLinearLayout.getVisibility();
							// If the gallery already shows icons, the panel toggles. If it showed
							// labels, the panel is simply opened and setType then switches it to
							// icons.
							if (type == mGalleryAdapter.type) {
								mLinearLayout
										.setVisibility(state != View.VISIBLE ? View.VISIBLE
												: View.GONE);
							} else {
								mLinearLayout.setVisibility(View.VISIBLE);
							}
							state = mLinearLayout.getVisibility();

							sendText.requestFocus();
							if (state == View.VISIBLE) {
								controlInputKeyboard(sendText, false);
							} else {
								controlInputKeyboard(sendText, true);
							}

							mGalleryAdapter.setType(type);
							ret = true;
						}
					}

					else {
						mLinearLayout.setVisibility(View.GONE);
						controlInputKeyboard(sendText, true);
					}

				}
				return ret;
			}

		});
		sendText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text shows the picture button in place of send, so exactly one
				// of the two is visible. sendButton is bound further down, which is in time
				// because this runs only on later edits.
				String snacktxt = s.toString();

				if (snacktxt.trim().equals("")) {
					sendButton.setVisibility(View.GONE);
					sharePicture.setVisibility(View.VISIBLE);

				} else {
					sendButton.setVisibility(View.VISIBLE);
					sharePicture.setVisibility(View.GONE);
				}
			}
		});
		sendButton = (Button) findViewById(R.id.sendtext);
		commentlayout = (LinearLayout) findViewById(R.id.commentlayout);
		speakLayout = (LinearLayout) findViewById(R.id.speaklayout);

		cancel = (CancleImageView) findViewById(R.id.cancel);
		alertImage = (ImageView) findViewById(R.id.alert);
		alertNotice = (TextView) findViewById(R.id.alert_notice);

		this.speak = (Button) findViewById(R.id.speak);
		this.speak.setClickable(true);
		this.speak.setFocusable(true);
		this.speak.setLongClickable(true);
		contentList = (PullToRefreshListView2) findViewById(R.id.contentlist);

		contentList.getRefreshableView().setCacheColorHint(0);

		if (targetInfo != null) {
			targetId = targetInfo.userId+"";
		}

		// An empty targetId queries with 0. startIndex is still 0 here, so this reads the newest
		// local page.
		hxqsessionInfos = dao.getMsgByTargetID(TextUtils.isEmpty(targetId) ? 0
				: Long.valueOf(targetId), UserInfo.getInstance(false).userId,
				startIndex);

		myAdapter = new CommunicateTargetAdapter(hxqsessionInfos,
				(targetInfo != null) ? targetInfo : null, MsgSendImActivty.this, 0);
		startIndex = hxqsessionInfos.size();
		contentList.getRefreshableView().setAdapter(myAdapter);
		contentList.getRefreshableView().setDivider(null);
		contentList.getRefreshableView().setTranscriptMode(
				AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// The list jumps to the last row only when there are at least two rows.
		int select = hxqsessionInfos.size() - 1;
		if (select > 0) {
			contentList.getRefreshableView().setSelection(select);
		}
		contentList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh() {

						// Transcript mode is disabled during a pull so that prepended rows do not
						// scroll the list to the bottom. Message 2 is posted after 100 ms whether
						// or not isAllEnd is set.
						if (!isAllEnd) {
							contentList
									.getRefreshableView()
									.setTranscriptMode(
											AbsListView.TRANSCRIPT_MODE_DISABLED);
						}
						staticHandler.sendEmptyMessageDelayed(2, 100);

					}

					@Override
					public void onPullUpToRefresh() {

					}
				});
		// 对按钮的相关操作，按住说话效果，取消说话、、、、

		final Button speak = (Button) findViewById(R.id.speak);
		final Button textToRecord = (Button) findViewById(R.id.chang_to_text);
		textToRecord.setBackgroundResource(R.drawable.voiceselect);
		textToRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches between the text row and the hold-to-talk button, swapping the toggle's
				// icon to match.
				if (isSendText) {
					sendtextlayout.setVisibility(View.GONE);
					speak.setVisibility(View.VISIBLE);
					textToRecord.setBackgroundResource(R.drawable.writeselect);
					isSendText = false;
				} else {

					sendtextlayout.setVisibility(View.VISIBLE);
					speak.setVisibility(View.GONE);
					textToRecord.setBackgroundResource(R.drawable.voiceselect);
					isSendText = true;
				}

			}
		});

		speak.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// startY is a local variable, so it is 0 again on every event, including the MOVE
				// events below.
				float startY = 0;
				if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按下
					speak.setBackgroundResource(R.drawable.touchdown1);
					// 记住现在的y位置
					startY = event.getY();
					// Pressing starts a fresh 60-second recording and sends message 1 at once,
					// which shows 60 and begins the countdown. isRecordError is cleared first
					// because recording() sets it on any failure.
					time = 60;
					isRecordError = false;// 标志录音错误
					recording();
					speakLayout.setVisibility(View.VISIBLE);
					myTextViewTimeCount.setText("");
					handler.sendEmptyMessage(1);

					Log.i("LHSK", "MotionEvent.ACTION_DOWN");

				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) { // 滑动事件

					float currenty = event.getY();
					// Since startY is 0 here, this compares against the button's top edge: a
					// finger more than 10 pixels above it shows the cancel view and marks the
					// release as a cancel.
					if (startY - currenty > 10) {

						cancel.setVisibility(View.VISIBLE);
						speakLayout.setVisibility(View.GONE);
						cancel.isInChangeZone = true;
					} else {

						speakLayout.setVisibility(View.VISIBLE);
						cancel.setVisibility(View.GONE);
						cancel.isInChangeZone = false;

					}
				}

				if (event.getAction() == MotionEvent.ACTION_UP) { // 抬起事件
					// On a normal release, the clip is stopped and sent only while time is at
					// least 1, because at zero message 1 has already called stopRec. A release in
					// the cancel zone stops and releases the recorder without sending.
					cancel.onTouchEvent(event);
					speak.setBackgroundResource(R.drawable.touchdown);
					// 判断现在是要取消操作
					if (!cancel.isInChangeZone) {
						if (time >= 1) {
							Log.i("HXQF", "ACTION_UP________________");
							handler.removeMessages(1);
							stopRec();
						}
					} else {
						Log.i("HXQF", "ACTION_UP________________未成功");
						handler.removeMessages(1);
						mRecorder.stop();
						mRecorder.release();
						mRecorder = null;
						Toast.makeText(getApplicationContext(), "取消录音",
								Toast.LENGTH_LONG).show();

					}
					speakLayout.setVisibility(View.GONE);

					cancel.isInChangeZone = false;

				}

				return true;
			}

		});

		sharePicture = (Button) findViewById(R.id.sharepicture);
		// 添加点击图片弹出下面的选项框
		myLayoutBottomButton = (LinearLayout) findViewById(R.id.bottomButton_layout);

		// Opening the bottom picture buttons hides the keyboard; closing them also hides the emoji
		// panel.
		sharePicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myLayoutBottomButton.getVisibility() == View.VISIBLE) {
					myLayoutBottomButton.setVisibility(View.GONE);
					if (mLinearLayout != null) {
						mLinearLayout.setVisibility(View.GONE);
					}
				} else {
					controlInputKeyboard(sendText, false);
					myLayoutBottomButton.setVisibility(View.VISIBLE);
				}
			}
		});
		// 添加发送消息的方法
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String sendTextContent = sendText.getText().toString();
				// A non-blank entry becomes a text message (type 0). The field is cleared first,
				// then dispatchMessage runs delayHandler's case 1 right away on this thread
				// instead of queueing it, so the row is added and submitted before the click
				// returns.
				if (!sendTextContent.trim().equals("")) {
					HFSessionInfo sessionInfo = new HFSessionInfo();
					sessionInfo.msgContent = sendTextContent;
					sessionInfo.senderId = UserInfo.getInstance(false).userId;
					sessionInfo.msgType = 0;
					sessionInfo.receiverType = targettype;
					sessionInfo.receiverName = targetName;
					sessionInfo.isNowSend = 1;
					sessionInfo.contentbytes = ByteString.copyFrom(new byte[20]);
					sessionInfo.receiverId = targetId;
					sessionInfo.receiverName = targetName;
					System.out.println("click:" + sessionInfo.toString());
					sendText.setText("");
					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj = sessionInfo;
					staticHandler.dispatchMessage(msg);
				}

			}
		});

		// Relies on the six indicator ids being consecutive integers starting at radiobutton0.
		// This must run before GalleryAdapter is built, because its constructor sets their
		// visibility. The first four of these ids also get the MyOnClickListener actions below.
		for (int i = 0; i < 6; i++) {
			radioBtn[i] = (RadioButton) findViewById(R.id.radiobutton0 + i);

		}
		Button[] radioButton = new Button[4];
		radioButton[0] = (Button) findViewById(R.id.radiobutton0);
		radioButton[0].setOnClickListener(new MyOnClickListener(0));
		radioButton[1] = (Button) findViewById(R.id.radiobutton1);
		radioButton[1].setOnClickListener(new MyOnClickListener(1));
		radioButton[2] = (Button) findViewById(R.id.radiobutton2);
		radioButton[2].setOnClickListener(new MyOnClickListener(2));
		radioButton[3] = (Button) findViewById(R.id.radiobutton3);
		radioButton[3].setOnClickListener(new MyOnClickListener(3));

		mLinearLayout = (LinearLayout) findViewById(R.id.linearlayout_icon);
		mGallery = (CustomAutoScrollGallery) findViewById(R.id.gallery);
		LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mGallery.getLayoutParams();
		// Three rows of roughly screen-width-over-seven cells plus padding. For example, with a
		// width of 720 and dip2px returning 84 and 52, this gives (720 - 84) * 3 / 7 + 52 = 272 +
		// 52 = 324.
		int height = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(this, 42))
				* 3 / 7 + PhoneUtil.dip2px(this, 26);
		mLayoutParams.height = height;
		mGallery.setLayoutParams(mLayoutParams);
		mGalleryAdapter = new GalleryAdapter(GalleryAdapter.TYPE_ICON);
		mGallery.setAdapter(mGalleryAdapter);

		new TitleBarListener(findViewById(R.id.titlebar), null,
				R.drawable.back, targetInfo.nickName, " ", 0, 0) {

			@Override
			public void titleBarRightAction(View v) {

			}

			@Override
			public void titleBarLeftAction(View v) {
				// The back arrow leaves with the same exit animation as onBackPressed, but without
				// calling setResult.
				MsgSendImActivty.this.finish();
				MsgSendImActivty.this.overridePendingTransition(0, R.anim.push_down_out);
			}

		};

		// When the broadcast's sendid equals this target, message 0 is posted to fetch newer
		// records. targetId is parsed on every broadcast, so it must hold a number.
		mCommunicateTargetReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					if (intent.getAction().equals(
							"com.yjr.communicate.dispatchcmd")) {
						long targetId = intent.getLongExtra(
								"sendid", 0);

						if (targetId == Long
								.valueOf(MsgSendImActivty.this.targetId)) {
							if (MsgSendImActivty.staticHandler != null) {// 当前是否处于联聊界面
								MsgSendImActivty.staticHandler.sendEmptyMessage(0);
							}

						}

					}
				}
			}
		};

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.yjr.communicate.dispatchcmd");
		registerReceiver(mCommunicateTargetReceiver, mFilter);

	}

	/**
	 * Creates a temporary .amr file in the card's DISCUSS folder and starts an AMR narrow-band
	 * recorder from the microphone into it. A failure to create the file, prepare or start only
	 * sets isRecordError, which stopRec checks before sending. If createTempFile fails,
	 * mRecAudioFile is still the folder.
	 */
	public void recording() {
		String SDPath = SDFiletools.getCardRoot(MsgSendImActivty.this)
				+ ConfigDatas.DISCUSS;

		File fPath = new File(SDPath);

		fPath.mkdirs();

		mRecAudioFile = fPath;

		try {
			mRecAudioFile = File.createTempFile(
					String.valueOf("tmp_record"), ".amr",
					mRecAudioFile);

		} catch (IOException e) {
			Log.e("Jarvis", "mRec", e);
			isRecordError = true;
		}

		mRecorder = new MediaRecorder();// 创建MediaRecorder
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 音频来源为微机
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		// 输出格式为AMR_NB，即AMR的窄带模式
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
		Log.i("HXQF", "输出文件路径:" + mRecAudioFile.getAbsolutePath());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			isRecordError = true;
		} catch (IOException e) {
			e.printStackTrace();
			isRecordError = true;
		}

	}

	/**
	 * Builds a timestamped target under the card root's Camera folder, creating the folder if
	 * needed, and asks a camera app to write there via EXTRA_OUTPUT. The result returns to
	 * onActivityResult under RESULT_CAMERA, which reads savePhotoAddress.
	 */
	public void take() {
		String dir_str = SDFiletools.getCardRoot(MsgSendImActivty.this)
				+ "Camera/";
		savePhotoAddress = dir_str + System.currentTimeMillis() + ".djpg";
		File dirFile = new File(dir_str);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		Uri imageUri = Uri.fromFile(new File(savePhotoAddress));

		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		it.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		startActivityForResult(it, RESULT_CAMERA);

	}

	/**
	 * Stops and releases the recorder, treating a stop failure as a recording error. Nothing
	 * happens if no recorder is active, so a second call after a timeout does no harm.
	 */
	public void stopRec() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
				isRecordError = true;
			}
			mRecorder.release();
			mRecorder = null;

			// With time still at 59 or more, less than one tick has passed. The alert is shown,
			// and message 5 hides it a second later.
			if (time >= 59) {
				alertImage.setVisibility(View.VISIBLE);
				alertNotice.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(5, 1000);
			} else {
				// A clip is sent only if the countdown text has been set and no recording error
				// occurred; otherwise the too-short notice is shown.
				if (!myTextViewTimeCount.getText().equals("")
						&& !isRecordError) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(mRecAudioFile);
						if (fis != null) {
							int len = fis.available();
							byte[] byteFile = new byte[len];
							fis.read(byteFile);
							HFSessionInfo sessionInfo = new HFSessionInfo();
							sessionInfo.msgContent = "";
							sessionInfo.senderId = UserInfo.getInstance(false).userId;
							sessionInfo.msgType = 2;
							sessionInfo.receiverType = targettype;
							sessionInfo.contentbytes = ByteString
									.copyFrom(byteFile);
							sessionInfo.isNowSend = 1;
							sessionInfo.receiverId = targetId;
							sessionInfo.receiverName = targetName;
							sessionInfo.localpath = mRecAudioFile.getAbsolutePath();
							// Duration is the seconds used: a release when time is 54 gives 6, and
							// a full timeout at 0 gives 60.
							sessionInfo.play_duration = 60 - time;
							Message msg = Message.obtain();
							msg.what = 1;
							msg.obj = sessionInfo;
							// Like the text send, this runs delayHandler's case 1 on the spot,
							// which appends the voice row and submits it.
							staticHandler.dispatchMessage(msg);
							fis.close();
						}
					} catch (Exception e) {
						try {
							fis.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						e.printStackTrace();
					}

				} else {
					Toast.makeText(getApplicationContext(), "录音时间太短，请重试",
							Toast.LENGTH_LONG).show();
				}
				Log.i("HXQF", "Name:" + mRecAudioFile.getName() + "~"
						+ mRecAudioFile.getAbsolutePath());
			}
		}
	}

	/**
	 * Sends a history request for this target, flagged isPollDown when isAlldata is true. The dao
	 * map is keyed by Integer here. A zero value under key 0 requests records 0 to 10; otherwise
	 * the request starts at the negated key-0 value, so 250 becomes -250, with 10 as the last
	 * argument.
	 */
	private void getDetailMessage(boolean isAlldata) {
		HashMap<Integer, Long> mHashMap = new HashMap<Integer, Long>();
		mHashMap = dao.getMinmsgseqByTargetId(Long.valueOf(targetId),
				UserInfo.getInstance(false).userId, targettype);
		HFUserInfoObj mObj = new HFUserInfoObj();
		mObj.userID = obj.userID;
		mObj.userType = obj.userType;
		mObj.userName = obj.userName;
		mObj.type = obj.type;

		if (isAlldata) {
			mObj.isPollDown = true;
		} 
		
		if (mHashMap.get(0).intValue() == 0) {
			// 6002 获取聊天记录的第一页 从startmsgid 0 到endmsgid 10个记录

			CommandCenter
					.getInstace(MsgSendImActivty.this)
					.getCommunicateInfoDatas()
					.getDetailInformationSegment(this.getClass().toString(),
							targettype, Long.valueOf(targetId), mObj, 0, 10);

		} else {

			if (mHashMap.get(2).intValue() < 100) {
				CommandCenter
						.getInstace(MsgSendImActivty.this)
						.getCommunicateInfoDatas()
						.getDetailInformationSegment(this.getClass().toString(),
								targettype, Long.valueOf(targetId), mObj,
								0 - mHashMap.get(0), 10);

			} else {

				CommandCenter
						.getInstace(MsgSendImActivty.this)
						.getCommunicateInfoDatas()
						.getDetailInformationSegment(this.getClass().toString(),
								targettype, Long.valueOf(targetId), mObj,
								0 - mHashMap.get(0), 10);

			}
		}

	}

	/**
	 * Handles server replies. 6001 is the outcome of a submitted message; 6002 carries a batch of
	 * history records in appendixMsgs.
	 */
	@Override
	public void updateObs(DataForUI data) {
		if (data instanceof DataForUI) {
			DataForUI dataUI = (DataForUI) data;
			boolean state = dataUI.reqState;
			Log.d("网络请求", "ubdateCTC收到" + dataUI.reqState);
			switch (dataUI.requestType) {
			case 6001:
				HFSessionInfo sessionInfo = (HFSessionInfo) dataUI.data;

				// Only replies for this target lower submitCount. isNowSend is cleared on both
				// outcomes, so the row stops showing as pending.
				if (sessionInfo.receiverId.equals(targetId)) {
					submitCount--;
				}
				if (state) {
					sessionInfo.isNowSend = 0;
					// With at least three rows, if the last row's nonzero msgId equals that of the
					// row before it, the earlier copy is removed; for example, ids 40, 41, 41
					// become 40, 41.
					if (hxqsessionInfos.size() > 2) {
						long m = hxqsessionInfos.get(hxqsessionInfos.size() - 2).msgId;
						long n = hxqsessionInfos.get(hxqsessionInfos.size() - 1).msgId;
						if (m == n && m != 0 && n != 0) {
							hxqsessionInfos.remove(hxqsessionInfos.size() - 2);
							Log.d("数据重复", "901返回数据重复被删除");
						}
					}
					myAdapter.notifyDataSetChanged();
					// startIndex grows by one per reply, so the local paging offset also counts
					// the sent row.
					startIndex = startIndex + 1;
					if (targettype != 3) {
						Toast.makeText(
								getApplicationContext(),
								this.getResources().getString(
										R.string.send_info_succes),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								getApplicationContext(),
								this.getResources().getString(
										R.string.send_info_succes),
								Toast.LENGTH_SHORT).show();
					}

				} else {
					sessionInfo.isNowSend = 0;
					myAdapter.notifyDataSetChanged();
					startIndex = startIndex + 1;
					Toast.makeText(
							getApplicationContext(),
							this.getResources().getString(
									R.string.send_info_fail),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 6002:// 聊天记录
				List<HFSessionInfo> tempInfos;
				if (state) {
					HFUserInfoObj obj = (HFUserInfoObj) dataUI.data;

					tempInfos = obj.appendixMsgs;

					if (tempInfos.size() > 0) {
						// The batch is reversed before the checks below, so its order is flipped
						// from the order the reply holds.
						Collections.reverse(tempInfos);
						// only the first record is checked; the inner loops drop duplicates
						for (int i = 0; i < tempInfos.size(); i = tempInfos.size()) {

							// A batch for another receiver type, or one whose first record is
							// neither to nor from this target while the list is non-empty, is
							// discarded whole.
							if (tempInfos.get(i).receiverType != targettype) {
								tempInfos.clear();
								break;
							} else if (hxqsessionInfos != null
									&& hxqsessionInfos.size() > 0
									&& !targetId
											.equals(tempInfos.get(i).receiverId)
									&& !targetId.equals(Long
											.toString(tempInfos.get(i).senderId))) {

								tempInfos.clear();
								break;
							} else {
								if (tempInfos.size() > 0
										&& hxqsessionInfos.size() > 0) {
									for (int j = 0; j < tempInfos.size(); j++) {

										for (int m = hxqsessionInfos.size() - 1; m >= 0; m--) {

											// Each incoming record whose msgId already appears
											// anywhere in hxqsessionInfos is removed. j steps back
											// so that the record which slides into its slot is
											// checked next.
											if (tempInfos.get(j).msgId == hxqsessionInfos
													.get(m).msgId) {
												Log.d("数据重复", "910数据重复被删除"
														+ tempInfos.get(j).msgContent);
												tempInfos.remove(j);
												j--;
												break;
											}
										}
									}

								}

							}

						}

						// If nothing new is left, this break leaves the switch, so the isPollDown
						// clean-up below does not run.
						if (tempInfos.size() == 0) {
							break;
						}
						if (dataUI.isPollDown) {// 假如是下拉
							// A pull-down prepends the batch and selects its last row to keep the
							// old top in view. Any other reply appends the batch and scrolls to
							// the bottom.
							hxqsessionInfos.addAll(0, tempInfos);
							contentList.onRefreshComplete();
							startIndex = hxqsessionInfos.size();
							contentList
									.getRefreshableView()
									.setTranscriptMode(
											AbsListView.TRANSCRIPT_MODE_NORMAL);
							myAdapter.notifyDataSetChanged();
							contentList.getRefreshableView().setSelection(
									tempInfos.size() - 1);
							break;

						} else {
							hxqsessionInfos.addAll(tempInfos);
							contentList
									.getRefreshableView()
									.setTranscriptMode(
											AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
							myAdapter.notifyDataSetChanged();
							startIndex = hxqsessionInfos.size();

						}

					}

				} else {
					Log.d("网络返回 ", activityName + "910state is false");
				}
				// Ends the refresh spinner and restores normal transcript mode for a pull-down
				// reply, whether it failed or came back empty.
				if (dataUI.isPollDown) {// 假如是下拉
					contentList.onRefreshComplete();
					contentList
							.getRefreshableView()
							.setTranscriptMode(
									AbsListView.TRANSCRIPT_MODE_NORMAL);
					myAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Pages of the emoji panel. Each page is a 3 by 7 GridView over a 21-entry slice of iconArray,
	 * and indicator buttons beyond the page count are hidden.
	 */
	class GalleryAdapter extends BaseAdapter {
		public final static int TYPE_ICON = 0;
		public final static int TYPE_LABEL = 1;
		public int type = TYPE_ICON;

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

		/**
		 * Changing the type recomputes which indicators show and redraws the pages. Setting the
		 * same type again does nothing.
		 */
		public void setType(int type) {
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

		@Override
		public int getCount() {
			// 3 rows x 7 columns per page
			int num = 3 * 7;
			// With 118 entries at 21 per page, this gives 5 full pages plus one for the remaining
			// 13, so 6.
			return iconArray.length / num + (iconArray.length % num == 0 ? 0
					: 1);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Building a page checks its indicator button, which marks it as the current page.
			radioBtn[position].setChecked(true);
			ViewHolder holder;
			if (null == convertView) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.galleryitem_icon, null);
				holder = new ViewHolder();
				holder.mGridView = (GridView) convertView
						.findViewById(R.id.gridviewphoto);
				convertView.setTag(R.id.tag_hold_type0, holder);
			} else {
				holder = (ViewHolder) convertView
						.getTag(R.id.tag_hold_type0);
			}
			// Page position p shows entries p * 21 onwards; for example, page 2 starts at entry
			// 42.
			holder.mGridView.setAdapter(new GridViewAdapter(iconArray,
					position * 21));
			final int pos = position;
			holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int itemPosition, long id) {
					// Maps a cell back to its iconArray index; for example, cell 3 on page 1 is
					// index 24.
					int i = itemPosition + pos * 21;
					if (iconArray[i] == R.drawable.expressiondel) {

						// Delete removes a whole face token when the text before the cursor
						// contains "ffff" and the part from its last occurrence to the cursor is
						// recognised by SmileyParser. Nothing is deleted when the cursor is at 0.
						int selectionStart = sendText.getSelectionStart();
						if (selectionStart > 0) {
							String body = sendText.getText().toString();
							if (!TextUtils.isEmpty(body)) {

								String tempStr = body.substring(0,
										selectionStart);
								int i1 = tempStr.lastIndexOf("ffff");
								if (i1 != -1) {
									CharSequence cs = tempStr.subSequence(i1,
											selectionStart);
									if (SmileyParser.getInstance().isIcon(
											cs.toString())) {
										sendText.getEditableText().delete(i1,
												selectionStart);
										return;
									}
								}
								// Otherwise a single character is removed. tempStr.length() equals
								// selectionStart, so the range is selectionStart - 1 to
								// selectionStart.
								sendText.getEditableText().delete(
										tempStr.length() - 1, selectionStart);
							}
						}

					} else {
						Drawable drawable = getResources().getDrawable(
								iconArray[i]);
						drawable.setBounds(0, 0, ExpressionUtil.width,
								ExpressionUtil.width);

						ImageSpan imageSpan = new ImageSpan(drawable);
						// The token is "ffff" followed by the index padded to three digits, so
						// index 7 gives "ffff007" and 24 gives "ffff024". The image span covers
						// exactly those 7 characters.
						String str = "ffff" + i;
						if (i < 10) {
							str = "ffff00" + i;
						} else if (i < 100) {
							str = "ffff0" + i;
						} else if (i < 1000) {
							str = "ffff" + i;
						}
						SpannableString spannableStr = new SpannableString(str);
						spannableStr.setSpan(imageSpan, 0, 7,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						// A face is appended to the end of the text, not at the cursor, and only
						// while the input field has focus.
						if (sendText.isFocused()) {
							sendText.append(spannableStr);
						}
					}
				}
			});
		
			// Touches on the grid go through MYGestureListener, so horizontal swipes on a page
			// move the gallery.
			holder.mGridView
					.setOnTouchListener(new MYGestureListener(MsgSendImActivty.this));
			return convertView;
		}

		private class ViewHolder {
			GridView mGridView;

		}

		class GridViewAdapter extends BaseAdapter {
			int[] intArry;
			String[] strArray;
			int start = 0;

			GridViewAdapter(int[] iconArry, int start) {
				this.intArry = iconArry;
				this.start = start;
			}

			GridViewAdapter(String[] labelArry, int start) {
				this.strArray = labelArry;
				this.start = start;
			}

			@Override
			public int getCount() {
				// Icon pages hold at most 21 cells; the last page, starting at 105, gets 118 - 105
				// = 13. The label branch, capped at 9, applies only when a label array was
				// supplied.
				int count = 0;
				if (type == TYPE_LABEL && strArray != null) {
					count = strArray.length - start;
					return count > 9 ? 9 : count;

				} else {
					count = intArry.length - start;
				}
				return count > 21 ? 21 : count;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				ViewholderGrid holder;

				if (convertView == null) {
					holder = new ViewholderGrid();
					convertView = getLayoutInflater().inflate(
							R.layout.griditemicon, null, false);
					holder.mImageView = (ImageView) convertView
							.findViewById(R.id.griditem_image);
					convertView.setTag(holder);
				} else {
					Log.d("gridview", "postition=" + position + "复用");
					holder = (ViewholderGrid) convertView.getTag();

				}
				// Cells are a seventh of the screen width after a fixed margin; for example, (720
				// - 68) / 7 = 93 when dip2px returns 68.
				int imgWidth = (Constants.FORM_SCREEN_WIDTH - PhoneUtil.dip2px(
						MsgSendImActivty.this, 34)) / 7;
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mImageView
						.getLayoutParams();
				params.height = imgWidth;
				params.width = imgWidth;
				holder.mImageView.setLayoutParams(params);

				// The cell image comes from iconArray at this page's start plus the cell position,
				// matching the index used by onItemClick.
				holder.mImageView.setImageResource(iconArray[start + position]);

				return convertView;
			}

			private class ViewholderGrid {
				ImageView mImageView;
			}

			private class ViewholderGrid1 {

				Button mImageView;
			}

		}

	}

	/**
	 * Actions for the first four indicator-id buttons: 0 opens the camera, 1 opens the multi-image
	 * picker, 2 shows emoji icons and 3 shows labels in the emoji panel.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {

			switch (index) {
			case 0:
				FromWhere = SELF;
				if (MaxNum == 1 && pictureAddresses.size() >= MaxNum) {

					Toast.makeText(getApplicationContext(), "已达到可选图片的最大上限",
							Toast.LENGTH_SHORT).show();

					return;
				}
				// With MaxNum at 9, the single-image test above never applies, and this one
				// refuses once 10 pictures are held.
				if ((pictureAddresses.size() >= MaxNum + 1)) {
					Toast.makeText(getApplicationContext(), "已达到可选图片的最大上限",
							Toast.LENGTH_SHORT).show();

					return;
				}
				controlInputKeyboard(sendText, false);
				take();
				break;
			case 1:
				controlInputKeyboard(sendText, false);
				FromWhere = SELF;
				if (MaxNum == 1 && pictureAddresses.size() >= MaxNum) {

					Toast.makeText(getApplicationContext(), "已达到可选图片的最大上限",
							Toast.LENGTH_SHORT).show();

					return;

				}
				if (pictureAddresses.size() >= MaxNum + 1) {
					Toast.makeText(getApplicationContext(), "已达到可选图片的最大上限",
							Toast.LENGTH_SHORT).show();

					return;

				}
				Intent intent1 = new Intent(MsgSendImActivty.this,
						com.rennemex.MainActivity.class);
				// The picker is told how many more it may return; for example, 9 minus 2 already
				// held leaves 7.
				intent1.putExtra("select_max_num", MaxNum - pictureAddresses.size());
				startActivityForResult(intent1, 1000);
				break;
			case 2:
			case 3:

				// 表情
				int type = index == 3 ? GalleryAdapter.TYPE_LABEL
						: GalleryAdapter.TYPE_ICON;
				Debug.output("threadid", "onclick="
						+ Thread.currentThread().getId());
				int state = mLinearLayout.getVisibility();
				// Pressing the button for the type already shown toggles the panel; pressing the
				// other one opens the panel and switches type.
				if (type == mGalleryAdapter.type) {
					mLinearLayout.setVisibility(state == View.VISIBLE ? View.GONE
							: View.VISIBLE);
					state = mLinearLayout.getVisibility();
				} else {
					mLinearLayout.setVisibility(View.VISIBLE);

				}
				mGalleryAdapter.setType(type);
				break;

			}

		}

	}

	/**
	 * Turns horizontal flings on an emoji grid into gallery moves. A leftward fling of more than
	 * 50 pixels sends DPAD_RIGHT and a rightward one sends DPAD_LEFT; shorter flings do nothing.
	 * onFling returns false, while onTouch passes on the detector's result.
	 */
	public class MYGestureListener extends GestureDetector.SimpleOnGestureListener implements
			View.OnTouchListener {
		private GestureDetector m_gestureDetector;

		public GestureDetector getGestureDector() {
			return m_gestureDetector;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return m_gestureDetector.onTouchEvent(event);
		}

		public MYGestureListener(Context con) {
			m_gestureDetector = new GestureDetector(con, this);

		}

		public MYGestureListener() {

		}

		

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (e1.getX() - e2.getX() > 50) {
				mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			} else if (e2.getX() - e1.getX() > 50) {
				mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
			}

			return false;
		}
	}

}
