package com.quaronix.gbb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.quaronix.gbb.R;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.HFUserInfoObj;
import com.quaronix.gbb.dbutil.CommunicateDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Common base for screens that observe data updates. Subclasses receive only DataForUI payloads,
 * through updateObs.
 */
public abstract class BaseActivity extends FragmentActivity implements Observer {
	public final static String KEY_TITLE = "title";
	public final static String KEY_CONENT_ACTIVITY = "";
	public final static String KEY_IMAGE_PATH = "imagepath";
	public final static String KEY_WHERE_FROM = "wherefrom";
	public final static String KEY_SENDPICTURETYPE="senpicture";
	public final static String INTENTFILTER_WEBSCOKET_RECONNECT = "intentfilte_webscoket_reconnect";
	public final static String INTENTFILTER_EXIT = "intentfilter_exit";
	public final static int REQUESTCOE_MYFRAGMENT = 1001;
	public final static int REQUESTCOE_MYFRAGMENT_CAMERA = 1002;
	public final static int RESULT_MSGSEND = 1000;
	public final static int REQUESTCOE_MYFRAGMENT_44 = 1003;
	
	
	private PopupWindow popPress;
	
	private Toast mToast = null;

	public abstract void updateObs(DataForUI dataForUi);
	
	AlertDialog d = null;

	/**
	 * The popup is built once and reused until dismissed. It always covers the whole screen with
	 * no animation, whatever isLockScreen is.
	 */
	public void showPopupWindowPress(String notice, boolean isLockScreen) {
		if (popPress == null) {
			popPress = getPopupWindowProgressBar(notice, true, 0);
		}
		popPress.showAtLocation(this.getWindow().getDecorView(), Gravity.NO_GRAVITY,
				-2, -2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		if(ImService.isLoginOther){
			Toast.makeText(MyApplication.getInstance(), "账号被其它地方登录，请退出后重新登录", Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Clearing the reference makes the next show build a new popup, so a new notice text shows up.
	 */
	public void disMissPopupWindowPress() {
		if (popPress != null)
			popPress.dismiss();
		popPress = null;
	}
	public ScaleAnimation getButtonAnimation() {
		ScaleAnimation animation = new ScaleAnimation(0.0f, 0.8f, 0.0f, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(100);
		return animation;
	}

	@Override
	public void update(Observable arg0, Object data) {
		if (data instanceof DataForUI) {

			DataForUI resout = (DataForUI) data;

			updateObs(resout);
		}

	}

	public void noticeExceptionMessage(String content, int time) {
		Toast.makeText(getApplicationContext(), content, time).show();
	}

	/**
	 * A single Toast is reused so that quick calls replace the visible text instead of stacking
	 * toasts.
	 */
	public void noticeMessage(String content, int time) {
		if (mToast == null) {
			mToast = Toast.makeText(getApplicationContext(), content, time);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.setDuration(time);
			mToast.setText(content);
		}
		mToast.show();
	}

	/**
	 * When the screen is locked, the popup fills the screen over a translucent background to block
	 * touches. Otherwise it wraps its content and takes focus. An empty background drawable lets
	 * it close on an outside touch.
	 */
	public PopupWindow getPopupWindowProgressBar(String content,
			boolean isLockedScreen, int animationStyle) {

		getLayoutInflater();
		RelativeLayout mRelativeLayout = (RelativeLayout) LayoutInflater.from(
				getApplicationContext()).inflate(R.layout.loading, null);
		TextView mTextView = (TextView) mRelativeLayout
				.findViewById(R.id.textview_loadingtext);
		mTextView.setText(content);
		PopupWindow mPopupWindow;
		if (isLockedScreen) {
			mRelativeLayout.setBackgroundColor(getResources().getColor(
					R.color.transparent_background_login));
			mPopupWindow = new PopupWindow(mRelativeLayout,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		} else {

			mPopupWindow = new PopupWindow(mRelativeLayout,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// A style of 0 keeps the default popup animation.
		if (animationStyle != 0)
			mPopupWindow.setAnimationStyle(animationStyle);
		return mPopupWindow;
	}

	public void controlInputKeyboard(View view, boolean isOpen) {
		InputMethodManager mInputMethodManager;
		if (!isOpen) {
			mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} else {
			mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mInputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		}
	}
	/**
	 * Update prompt that cannot be cancelled. Launch opens the download URL in a viewer, and Close
	 * turns the keyguard back on.
	 */
	public void showDialog(String message,String version,final String urlDownLoad) {


		View promptView = LayoutInflater.from(BaseActivity.this).inflate(
				R.layout.propmtview, null);
		Button launch = (Button) promptView.findViewById(R.id.btn_launch);
		Button shutDown = (Button) promptView.findViewById(R.id.btn_shutdown);
		TextView text = (TextView) promptView.findViewById(R.id.msgContent);
		TextView numText = (TextView) promptView.findViewById(R.id.msgnum);
		text.setText(message);
		text.setMovementMethod(ScrollingMovementMethod.getInstance());
		text.setScrollbarFadingEnabled(false);
		String numtext="V"+version;
		numText.setText(numtext);
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		d = b.create();
		d.setCancelable(false);
		Window window = d.getWindow();
		// The window flags and content view are set after show(), once the dialog window is in
		// use.
		d.show();
		// Turn the screen on, show over the keyguard and keep the screen on
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.setContentView(promptView);
		launch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				d.dismiss();
				Intent mIntent = new Intent(
						"android.intent.action.VIEW",
						Uri.parse(urlDownLoad));
				startActivity(mIntent);
				d =null;
			}
		});
		shutDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				d.dismiss();
				MyApplication.keyguardOn();
				d =null;
			}
		});
		
		// If the device is locked, the keyguard is lifted so the prompt can be seen.
		if(MyApplication.isScreenLocked()){
			MyApplication.keyguardOff();
		}
				
		
	}
	

	
	public void share(String content) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "选择分享类型"));

	}
	/**
	 * Sums the unread messages over the users from getUserList(true). Example: server counts 5 and
	 * 3 with local counts 2 and 3 give 3 + 0 = 3. Each user's countCut is also written back.
	 */
	public long getMsgNumber(){
    	CommunicateDao dao = new CommunicateDao();
		List<HFUserInfoObj> userInfoList = new ArrayList<HFUserInfoObj>();
		long countCut = 0;
		userInfoList.addAll(dao.getUserList(true));
		for (int i = 0; i < userInfoList.size(); i++) {
			HFUserInfoObj obj = userInfoList.get(i);
			long localCount = dao.getLocalUserMsgCount(Long.valueOf(obj.userID), obj.type);
			obj.countCut = obj.msgCount - localCount;
			countCut += obj.countCut;
		}
		return countCut;
    }
	/**
	 * Opens PhotoActivity with the image path under the key "downloadurl", zooming in while the
	 * caller stays in place.
	 */
	public void getImageLarge(String imagePath,Activity mActivity){
		Intent mIntent = new Intent(mActivity,PhotoActivity.class);
		mIntent.putExtra("downloadurl", imagePath);
		mActivity.startActivity(mIntent);
		mActivity.overridePendingTransition(R.anim.zoomin,R.anim.keep_exit);
		
	}
}
