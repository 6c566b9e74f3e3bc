/*
 * A three-step registration screen that shows layouts 0, 1 and 2 in turn behind one shared
 * next/register button and a back button. Step one requires a nickname and a sex, step two passes
 * on without checks, and step three builds a UserInfo from the inputs and the place fields. After
 * validating it, step three sends the UserInfo with the SMS code through CommandCenter. A
 * verification-code request runs a 60-second countdown on the code button once updateObs reports
 * success. The province, city, school and department spinners report choices through a callback
 * that fills the string fields read at submit.
 */
package com.quaronix.gbb.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.bean.DataForUI;
import com.quaronix.gbb.bean.UserInfo;
import com.quaronix.gbb.data.CommandCenter;
import com.quaronix.gbb.utils.Debug;
import com.quaronix.gbb.utils.PhoneUtil;

import java.util.Calendar;

public class RegistActivity extends BaseActivity{
	/**
	 * Recreated on each birthday click so the date listener can cancel the dialog it belongs to.
	 */
	Dialog mDatePickerDialog;
	private LinearLayout mLinearLayout0,mLinearLayout1,mLinearLayout2;
	private Button mButton,mButtonBack;
	private EditText mEditTextNick,mEditTextSex,mEditTextBirthday,mEditTextSchool;
	private EditText mEditTextSchoolParty,mEditTextPlace,mEditTextPhone,mEditTextPwd;
	private EditText mEditTextPwdConfirm;
	PopupWindow mPopProgress;
	Button button_idenifitycode;
	EditText editTextIdenifitycode;
    TextView dutyTextView;
	private Spinner schoolSpin;
	private Spinner schoolParSpin;
	/**
	 * Id and name fields start empty and are overwritten only by non-null values from the
	 * place-selection callback; the id strings are parsed to integers at submit.
	 */
	String schoolId =""; 
	String schoolParId =""; 
	String school = "";
	String schoolPar = "";
    String city ="";
    String cityId ="";
    String province="";
    String provinceId="";
    private Spinner privonceSpin ;//省份
    private Spinner citySpin;//市区
    ImageView mImagieViewSelect;//勾选按钮
    /**
     * Consent starts as agreed; the check image toggles it and submit is blocked while it is
     * false.
     */
    boolean dutySelect = true;//默认为同意
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);	
		Debug.output("线程跟踪"," Oncreate线程id＝"+Thread.currentThread().getId());
		initData();
		Debug.output("threadid","main="+Thread.currentThread().getId());
	}
	
	/**
	 * Countdown step counter for the code button; the code button sends a request only while it is
	 * zero or below.
	 */
	private int time = 0;
	
	/**
	 * 延时方法
	 */
	private void setTime() {
		// Each tick shows 60 - time, schedules the next tick, then increments time. With time at 0
		// the first tick shows 60, and the tick that shows 0 leaves time at 61. The following tick
		// shows the resend text and resets time to 0. time stays 0 until the first tick, one
		// second after the start.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	if(60-time>=0){
            		button_idenifitycode.setMinimumWidth(PhoneUtil.dip2px(RegistActivity.this, 80));
            		button_idenifitycode.setText("  "+(60-time)+"  ");
    				setTime();
        			time++;
            	}else{
            		button_idenifitycode.setText("重新发送");
            		time =0;
            	}
            }
        }, 1000);
	}
	/**
	 * Binds every view and listener once from onCreate; the listeners read the EditText fields
	 * assigned further down, which are set before any click can arrive.
	 */
	public void initData(){	
		//条约选择
		mImagieViewSelect = (ImageView)findViewById(R.id.griditem_imageSelect);
		dutyTextView = (TextView)findViewById(R.id.textview_duty);
		dutyTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(RegistActivity.this,DutyActivity.class);
				startActivity(mIntent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		mImagieViewSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Flips consent and swaps the image to match, so the drawable always mirrors
				// dutySelect.
				if(!dutySelect){
					((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.pictures_select));
					dutySelect = true;
				}
				else{
					((ImageView)v).setImageDrawable(getResources().getDrawable(R.drawable.pictures_unselect));
					dutySelect = false;
				}
				 // Grows the view from zero to 80% of its size around its centre over 100 ms as
				 // click feedback.
				 ScaleAnimation animation = new ScaleAnimation( 
						 0.0f, 0.8f,
						 0.0f, 0.8f,
						 Animation.RELATIVE_TO_SELF, 0.5f,
						 Animation.RELATIVE_TO_SELF, 0.5f); 
				 animation.setDuration(100); 
				 ((ImageView)v).startAnimation(animation);
				
			}
		});
		//按钮点击事件
		button_idenifitycode = (Button)findViewById(R.id.button_idenifitycode);
		button_idenifitycode.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				final Button mBtn = (Button)v;
				 ScaleAnimation animation = new ScaleAnimation( 
						 0.0f, 0.8f,
						 0.0f, 0.8f,
						 Animation.RELATIVE_TO_SELF, 0.5f,
						 Animation.RELATIVE_TO_SELF, 0.5f); 
				 animation.setDuration(100); 
				 mBtn.startAnimation(animation);
				if(TextUtils.isEmpty(mEditTextPhone.getText())){
					noticeMessage("请填写手机号码",1);
				}else{
					// Matches only an 11-digit string starting with 1, because matches() must
					// cover the whole text.
					String telRegex = "[1]\\d{10}"; 
					if(!mEditTextPhone.getText().toString().matches(telRegex)){
						noticeMessage("请填写正确的手机号码", 1);
					}
					else{
						// Sends nothing while a countdown is running, so repeated taps do not
						// trigger more SMS requests.
						if(time<=0){
							showPopupWindowPress("验证码短信获取中，请稍候",true);	
							// The result comes back through updateObs with requestType 1007, which
							// starts the countdown and dismisses the progress popup.
							CommandCenter.getInstace(RegistActivity.this).getLoginDatas().CmdGetIdentifyCode(
									mEditTextPhone.getText().toString()
									, RegistActivity.this.getClass().getName(), 0);
						}
					}
				}
			}
		});
		//手机号+验证码
		editTextIdenifitycode = (EditText)findViewById(R.id.edit_idenifitycode);
		mEditTextPhone = (EditText)findViewById(R.id.edit_phone);
		//密码+重复密码
		mEditTextPwd = (EditText)findViewById(R.id.edit_pwd);
		mEditTextPwdConfirm = (EditText)findViewById(R.id.edit_pwdconfirm);
		//省份  城市
		privonceSpin = (Spinner)findViewById(R.id.spinner_provinces);
		citySpin = (Spinner)findViewById(R.id.spinner_city);
		schoolSpin = (Spinner)findViewById(R.id.spinner_school);
		schoolParSpin = (Spinner)findViewById(R.id.spinner_schoolpar);
		// The instance is not kept; it drives the four spinners itself and reports each selection
		// back through this callback. A null argument leaves the previously stored value
		// unchanged.
		new PlaceSelectActivity(this,privonceSpin,citySpin,schoolSpin,schoolParSpin) {		
			@Override
			public void callBackProvincesAndCity(String province,String provinceNum,String city
					,String cityNum,String schoolName,String schoolNum,String schoolParName,String schoolParId) {
				if(schoolNum!=null){
					RegistActivity.this.schoolId = schoolNum;
				}
				if(schoolName!=null){
					RegistActivity.this.school = schoolName;	
				}
				if(schoolParId!=null){
					RegistActivity.this.schoolParId = schoolParId;	
				}
				if(schoolParName!=null){
					RegistActivity.this.schoolPar = schoolParName;	
				}
				if(province!=null){
					RegistActivity.this.province = province;
				}
				if(provinceNum!=null){
					RegistActivity.this.provinceId = provinceNum;
				}
				if(city!=null){
					RegistActivity.this.city = city;	
				}
				if(cityNum!=null){
					RegistActivity.this.cityId = cityNum;	
				}
			}
		};
		mLinearLayout0 = (LinearLayout)findViewById(R.id.layout_first);
		mLinearLayout1 = (LinearLayout)findViewById(R.id.layout_second);
		mLinearLayout2 = (LinearLayout)findViewById(R.id.layout_third);		
		mButton = (Button)findViewById(R.id.regist_btn);
		mEditTextPlace = (EditText)findViewById(R.id.edit_place);
		// This listener and the nickname listener below do nothing on click.
		mEditTextPlace.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
			}
		});
		mEditTextBirthday = (EditText)findViewById(R.id.edit_birthday);
		mEditTextBirthday.setOnClickListener(new OnClickListener() {			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				Calendar mCalendar = Calendar.getInstance();
				mDatePickerDialog = null;			      
			    mDatePickerDialog  = new DatePickerDialog(RegistActivity.this,
						new OnDateSetListener() {							
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								// DatePicker months are zero-based, so one is added before
								// formatting.
								int month = monthOfYear+1;
								// Pads month and day to two digits. For example, year 2001,
								// monthOfYear 2 and day 5 give "2001-03-05".
								String day = new StringBuilder().append(year).append("-")
										.append((new StringBuilder().append(month).toString().length()>1?
										new StringBuilder().append(month).toString():"0"+month))
										.append("-")
										.append((new StringBuilder().append(dayOfMonth).toString().length()>1?
										new StringBuilder().append(dayOfMonth).toString():"0"+dayOfMonth)).toString();
								mEditTextBirthday.setTextColor(getResources().getColor(R.color.black));
								mEditTextBirthday.setText(day);
							    mDatePickerDialog.cancel();
							}
						},
						mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
						mCalendar.get(Calendar.DAY_OF_MONTH));
			    mDatePickerDialog.show();
			}
		});
		mEditTextSex = (EditText)findViewById(R.id.edit_sex);
		mEditTextSex.setOnClickListener(new OnClickListener() {
			AlertDialog.Builder b ;
			@Override
			public void onClick(View v) {
				// The dialog opens with item 0 of R.array.sex checked; tapping an item copies its
				// text into the field and closes the dialog.
				b = new AlertDialog.Builder(RegistActivity.this);
				b.setTitle("请选择性别");
				b.setSingleChoiceItems(R.array.sex, 0, new DialogInterface.OnClickListener() {				
					@SuppressWarnings("deprecation")@Override
					public void onClick(DialogInterface dialog, int which) {
						mEditTextSex.setTextColor(getResources().getColor(R.color.black));
						mEditTextSex.setText(getResources().getStringArray(R.array.sex)[which]);
						dialog.dismiss();
					}

				});
				b.create().show();
			}
		});
		mEditTextNick = (EditText)findViewById(R.id.edit_nick);
		mEditTextNick.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
			}
		});
		
		mButtonBack = (Button)findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back walks the steps in reverse; on the first step it opens the login screen and
				// finishes this activity.
				if(mLinearLayout0.getVisibility()==View.VISIBLE){
					controlInputKeyboard(mEditTextNick,false);
					Intent mIntent = new Intent(RegistActivity.this,LoginActivity.class);
					RegistActivity.this.startActivity(mIntent);
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				}else if(mLinearLayout1.getVisibility()==View.VISIBLE){
					mLinearLayout1.setVisibility(View.GONE);
					mLinearLayout0.setVisibility(View.VISIBLE);
					mButton.setText("下一步");
				}else if(mLinearLayout2.getVisibility()==View.VISIBLE){
					// Leaving the last step restores the next-step label, since the shared button
					// reads "注册" only on step three.
					mButton.setText("下一步");
					mLinearLayout2.setVisibility(View.GONE);
					mLinearLayout1.setVisibility(View.VISIBLE);
				}
			}
		});
		mButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The visible layout is the current step; exactly one of the three is shown at a
				// time.
				if(mLinearLayout0.getVisibility()==View.VISIBLE){	
					// Both the nickname and the sex must be non-empty before step two is shown.
					if(mEditTextNick.getText()!=null&&
							!mEditTextNick.getText().toString().equals("")){					
						if(mEditTextSex.getText()!=null&&
								!mEditTextSex.getText().toString().equals("")){				
							mLinearLayout0.setVisibility(View.GONE);
							mLinearLayout1.setVisibility(View.VISIBLE);
						}else{
							noticeMessage("性别不能为空",1);
						}
					}else{
							noticeMessage("昵称不能为空",1);
					}
				}else if (mLinearLayout1.getVisibility()==View.VISIBLE){					
					// Step two moves on without validating its inputs and relabels the shared
					// button as register.
					mLinearLayout0.setVisibility(View.GONE);
					mLinearLayout1.setVisibility(View.GONE);
					mLinearLayout2.setVisibility(View.VISIBLE);
					((Button)v).setText("注册");
				}else if(mLinearLayout2.getVisibility()==View.VISIBLE){
					UserInfo mUsrInfo = new UserInfo();
					mUsrInfo.nickName = mEditTextNick.getText().toString();
					// Only the text "女" maps to 0; any other sex text, including empty, maps to 1.
					mUsrInfo.sexuality = mEditTextSex.getText().toString().equals("女")?0:1;
					mUsrInfo.birthDate = mEditTextBirthday.getText().toString();
					mUsrInfo.school_id  = Integer.valueOf(schoolId);
					mUsrInfo.school = school;
					mUsrInfo.schoolDepart = schoolPar;
					mUsrInfo.schoolDepart_id = Integer.valueOf(schoolParId);
					mUsrInfo.privonce = province;
					mUsrInfo.privonce_id = Integer.valueOf(provinceId);
					mUsrInfo.city_id = Integer.valueOf(cityId);
					mUsrInfo.city = city;
					mUsrInfo.landUsername = mEditTextPhone.getText().toString();
					mUsrInfo.landPassword = mEditTextPwd.getText().toString();	
					String confirmPwd = mEditTextPwdConfirm.getText().toString();
					// Checks run in a fixed order and only the first failure is shown: empty
					// phone, length not 11, pattern, empty password, confirmation mismatch,
					// password under 6 characters, empty code, then missing consent.
					if(mUsrInfo.landUsername.equals("")){
						noticeMessage("手机号不能为空",0);
					}else if(mUsrInfo.landUsername.length()!=11){
						noticeMessage("手机号码不足11位",0);
					}else{
						String telRegex = "[1]\\d{10}"; 
						if(!mEditTextPhone.getText().toString().matches(telRegex)){
							noticeMessage("请填写正确的手机号码", 1);
						}else if(mUsrInfo.landPassword.equals("")){
							noticeMessage("密码不能为空",0);
						}else if(!confirmPwd.equals(mUsrInfo.landPassword)){
							noticeMessage("密码与确认密码不一致",0);
						}else if(mUsrInfo.landPassword.length()<6){
							noticeMessage("密码至少为6位",1);
						}
						else{
							if(TextUtils.isEmpty(editTextIdenifitycode.getText().toString())){
								noticeMessage("验证码填写有误,请重新填写",0);
							}else if(!dutySelect){
								noticeMessage("请阅读并同意使用条款和隐私政策",0);
							}else{
								// The password is copied into a static field on LoginActivity
								// before the request is sent.
								LoginActivity.passWordSta = mUsrInfo.landPassword;
								// The progress popup is kept in mPopProgress so a failed 1002
								// result can dismiss it.
								mPopProgress = getPopupWindowProgressBar("注册中，请稍后", true,0);		
								mPopProgress.showAtLocation(
										RegistActivity.this.getWindow().getDecorView(), Gravity.CENTER,-2, -2);//设置PopupWindow显示在中心位置	
								// Sends the user info with the SMS code and this activity's class
								// name; the outcome arrives in updateObs as requestType 1002.
								CommandCenter.getInstace(RegistActivity.this).getLoginDatas()
										.regist(mUsrInfo, editTextIdenifitycode.getText().toString(),
										RegistActivity.this.getClass().getName().toString(), 0);
							}						
						}
					}
				}
			}
		});
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void updateObs(DataForUI dataForUi) {
		Debug.output("线程跟踪","updateObs 线程id="+Thread.currentThread().getId());
		// Only request types 1007 (code) and 1002 (register) are handled; any other result is
		// ignored.
		switch (dataForUi.requestType) {	
		case 1007://获取验证码
			if (dataForUi.reqState) {
				//连接成功，获取验证码
				setTime();
				disMissPopupWindowPress();
				noticeMessage("短信发送中，请注意查看短信",1);
			} else {
				disMissPopupWindowPress();
				button_idenifitycode.setText("重新获取");
				noticeMessage(dataForUi.message,0);				
			}
			break;
		case 1002://注册
			if (dataForUi.reqState) {
				// On success, clears ImService.isLoginOther and broadcasts the reconnect action
				// before opening the main menu and finishing this screen.
				ImService.isLoginOther = false;
				Intent intent1 = new Intent("intentfilte_webscoket_reconnect");				         
				sendBroadcast(intent1); 
				Intent mIntent = new Intent(RegistActivity.this,
					MainMenuActivityRadioBtn.class);
				startActivity(mIntent);
				finish();
				overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
			} else {
				// Assumes the register progress popup was created at submit, since a 1002 result
				// follows that request.
				mPopProgress.dismiss();
				noticeMessage(dataForUi.message,0);
			}
			break;
		default:
			break;
		}
	}}
