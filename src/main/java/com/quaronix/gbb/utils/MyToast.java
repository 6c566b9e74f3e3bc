/*
 * Wraps a standard Toast with its context, text and duration. It shows only when the keyguard is
 * not in restricted input mode, so on a locked screen show() silently does nothing.
 */
package com.quaronix.gbb.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.widget.Toast;

public class MyToast {
	private Context activty;
	private String text;
	private int showTime;
	
	private MyToast(Context activty,String text,int showTime){
		this.activty=activty;
		this.text=text;
		this.showTime=showTime;
	}
	public static MyToast makeText(Context activty,String text,int showTime){
		MyToast myToast=new MyToast(activty, text, showTime);
		return myToast;
	}
	/**
	 * Resolves the string resource right away, so the text is fixed when the toast is made.
	 */
	public static MyToast makeText(Context activty,int textId,int showTime){
		String text=activty.getResources().getString(textId);
		MyToast myToast=new MyToast(activty, text, showTime);
		return myToast;
	}
	
	public void show(){
		Context context=activty;
		if(isNotScreenLocked(context)){
			Toast.makeText(activty, text, showTime).show();
		}
		
	}
	
	/**
	 * Returns true when the keyguard is not in restricted input mode, which is the condition
	 * show() checks.
	 */
	public static final boolean isNotScreenLocked(Context c) { 		
		KeyguardManager mKeyguardManager = (KeyguardManager) c
				.getSystemService(Context.KEYGUARD_SERVICE);
		return !mKeyguardManager.inKeyguardRestrictedInputMode();
	}

}
