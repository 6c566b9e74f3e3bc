/*
 * Wraps a full-width, content-height popup inflated from a given layout, and tracks its visibility
 * with a flag so that showPopwindow toggles it and dismissPopwindow only acts while it is shown;
 * callers attach the exit button's click handler through setOnClickListener.
 */
package com.quaronix.gbb.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * 退出设置操作
 */
public class MyExit {
	/**
	 * Set only by showPopwindow and dismissPopwindow, so it reflects just the calls made through
	 * this class.
	 */
	private boolean isShow = false;

	private Context mContext;
	private View mShowPopwView;
	private PopupWindow mPopupWindow;


	private View viewBtnExitId;
	private int resLayoutId;
	private int resBtnExitId;

	private Button mBtnExit;

	public MyExit(Context mContext,   int resLayoutId,   int resBtnExitId, View mShowPopwView) {
		this.mContext = mContext;		
		if(resLayoutId!=0)
			this.resLayoutId=resLayoutId;
		if(resBtnExitId!=0)
			this.resBtnExitId=resBtnExitId;
		this.mShowPopwView = mShowPopwView;
		
		
		LayoutInflater mInflaterLogin = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View mView=mInflaterLogin.inflate(resLayoutId, null);
		
		viewBtnExitId = mView.findViewById(resBtnExitId);
		// The false argument makes the popup non-focusable.
		mPopupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
	}

	public int x;
	public int y;
	public void showPopwindow(int mGravity,int x,int y) {
		// A second call while the popup is shown hides it instead, so repeated calls alternate
		// between showing and hiding.
		if (!isShow) {
			isShow = true;
			mPopupWindow.showAtLocation(mShowPopwView, mGravity, x, y);
		} else {
			dismissPopwindow();
		}
	}

	public void dismissPopwindow() {
		if (isShow) {
			isShow = false;
			mPopupWindow.dismiss();
		}
	}

	public void setOnClickListener(View.OnClickListener mBtnExitListener){
		viewBtnExitId.setOnClickListener(mBtnExitListener);		
	}
	
	public boolean isShow() {
		return isShow;
	}
	public int getResBtnExitId(){
		return resBtnExitId;
	}
}
