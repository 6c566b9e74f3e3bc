/*
 * Sets up a title bar view by finding the left button, centre text and right button by fixed ids.
 * Each constructor shows and fills only the parts whose arguments are non-zero or non-null. Clicks
 * on the left button go to titleBarLeftAction, which does nothing unless overridden. Clicks on the
 * right button go to the abstract titleBarRightAction, so each subclass must supply it. Any
 * exception during setup is caught and ignored, so a failing lookup or cast leaves the bar partly
 * configured with no error.
 */
package com.quaronix.gbb.interfaces;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.quaronix.gbb.R;
import com.quaronix.gbb.activity.MyApplication;

public abstract class TitleBarListener {

	/**
	 * Configures the bar with image resources only; 0 for either button id, or a null centre
	 * string, leaves that part untouched.
	 */
	public  TitleBarListener(View mView,int leftResId,String centerContent,int rightResId){
		initTitleBar(mView, leftResId, centerContent, rightResId);
	}
	/**
	 * Sets the background colour unconditionally, even to 0, before the resource-only setup.
	 */
	public  TitleBarListener(View mView,int leftResId,String centerContent,int rightResId,int BgColor){
		mView.setBackgroundColor(BgColor);
		initTitleBar(mView, leftResId, centerContent, rightResId);
	}
	
	
	/**
	 * Takes each button as text or image or both; a BgColor of 0 keeps the existing background.
	 */
	public TitleBarListener(View mView,String leftStr,int leftResId,String centerContent,String rightStr,int rightRes,int BgColor){
		if(BgColor!=0){
			mView.setBackgroundColor(BgColor);
		}
		try{
			if(leftResId!=0||leftStr!=null){
				Button mBtnLeft=(Button)mView.findViewById(R.id.title_left);
				// If both leftResId and leftStr are given, the text branch below runs afterwards
				// and replaces this image with a transparent background, so text wins on the left.
				if(leftResId!=0){
					mBtnLeft.setBackgroundResource(leftResId);
				}
				mBtnLeft.setVisibility(View.VISIBLE);	
				if(leftStr!=null){
					// Widening to WRAP_CONTENT lets the button grow to fit its label. The cast
					// assumes the button sits inside a RelativeLayout.
					LayoutParams mLayoutParams=(LayoutParams)mBtnLeft.getLayoutParams();
					mLayoutParams.width=LayoutParams.WRAP_CONTENT;
					mBtnLeft.setLayoutParams(mLayoutParams);
					mBtnLeft.setText(leftStr);
					mBtnLeft.setBackgroundResource(R.color.transparent);
				}
				mBtnLeft.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						titleBarLeftAction(v);
						
					}
				});
			}
			if(centerContent!=null){
				TextView mText=(TextView)mView.findViewById(R.id.title_center);
				mText.setVisibility(View.VISIBLE);
				mText.setText(centerContent);			
			}
			if(rightStr!=null||rightRes!=0){
				Button mBtnRight=(Button)mView.findViewById(R.id.title_right);
				mBtnRight.setVisibility(View.VISIBLE);
				if(rightStr!=null){
					LayoutParams mLayoutParams=(LayoutParams)mBtnRight.getLayoutParams();
					mLayoutParams.width=LayoutParams.WRAP_CONTENT;
					mBtnRight.setLayoutParams(mLayoutParams);
					mBtnRight.setText(rightStr);
					mBtnRight.setBackgroundResource(R.color.transparent);	
				}
				// On the right the order is reversed: the image is applied after the text's
				// transparent background. With both given, the button shows the image behind the
				// text.
				if(rightRes!=0){
					mBtnRight.setBackgroundResource(rightRes);				
				}
				mBtnRight.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						titleBarRightAction(v);
						
					}
				});
			}
		}catch(Exception ex){
		}
	}
	
	/**
	 * Only the right button can carry text here. The centre text is also forced to black from the
	 * application's resources.
	 */
	public TitleBarListener(View mView,int leftResId,String centerContent,String rightStr,int BgColor){
		if(BgColor!=0){
			mView.setBackgroundColor(BgColor);
		}
		try{
			if(leftResId!=0){
				Button mBtnLeft=(Button)mView.findViewById(R.id.title_left);
				mBtnLeft.setBackgroundResource(leftResId);
				mBtnLeft.setVisibility(View.VISIBLE);	
				mBtnLeft.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						titleBarLeftAction(v);
						
					}
				});
			}
			if(centerContent!=null){
				TextView mText=(TextView)mView.findViewById(R.id.title_center);
				mText.setVisibility(View.VISIBLE);
				mText.setTextColor(MyApplication.getInstance().getResources().getColor(R.color.black));
				mText.setText(centerContent);			
			}
			if(rightStr!=null){
				Button mBtnRight=(Button)mView.findViewById(R.id.title_right);
				LayoutParams mLayoutParams=(LayoutParams)mBtnRight.getLayoutParams();
				mLayoutParams.width=LayoutParams.WRAP_CONTENT;
				mBtnRight.setLayoutParams(mLayoutParams);
				mBtnRight.setVisibility(View.VISIBLE);
				mBtnRight.setText(rightStr);
				mBtnRight.setBackgroundResource(R.color.transparent);
				mBtnRight.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						titleBarRightAction(v);
						
					}
				});
			}
		}catch(Exception ex){
			
		}
	}
	/**
	 * Image-only setup shared by the first two constructors; it never changes text colour or
	 * button width.
	 */
	public  void initTitleBar(View mView,int leftResId,String centerContent,int rightResId){
		try{
			if(leftResId!=0){
				Button mBtnLeft=(Button)mView.findViewById(R.id.title_left);
				mBtnLeft.setBackgroundResource(leftResId);
				mBtnLeft.setVisibility(View.VISIBLE);	
				mBtnLeft.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						titleBarLeftAction(v);
						
					}
				});
			}
			if(centerContent!=null){
				TextView mText=(TextView)mView.findViewById(R.id.title_center);
				mText.setVisibility(View.VISIBLE);
				mText.setText(centerContent);			
			}
			if(rightResId!=0){
				Button mBtnRight=(Button)mView.findViewById(R.id.title_right);
				mBtnRight.setVisibility(View.VISIBLE);
				mBtnRight.setBackgroundResource(rightResId);
				mBtnRight.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						titleBarRightAction(v);
						
					}
				});
			}
		}catch(Exception ex){
			
		}
	}
	
	/**
	 * Empty by default, so subclasses need override it only when the left button is shown.
	 */
	public void titleBarLeftAction(View v){
		
	}
	
	public abstract void titleBarRightAction(View v);
	
	
	
	

}
