package com.quaronix.gbb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch: draws the on or off background with the slider at the right (on) or left (off)
 * end. A tap toggles it and tells the listener.
 */
public class MySlipSwitch extends View {

	private Drawable mSwitchOnBkg;
	private Drawable mSwitchOffBkg;
	private Drawable mSlipBtn;
	private boolean isSwitchOn = false;
	private OnSwitchListener onSwitchListener;

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置开关的背景图和滑块图
	 */
	public void setImageResource(int switchOnBkg, int switchOffBkg, int slipBtn) {
		mSwitchOnBkg = getResources().getDrawable(switchOnBkg);
		mSwitchOffBkg = getResources().getDrawable(switchOffBkg);
		mSlipBtn = getResources().getDrawable(slipBtn);
		requestLayout();
		invalidate();
	}

	public void setSwitchState(boolean switchState) {
		isSwitchOn = switchState;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mSwitchOnBkg == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(Math.max(mSwitchOnBkg.getIntrinsicWidth(), 0), widthMeasureSpec),
				resolveSize(Math.max(mSwitchOnBkg.getIntrinsicHeight(), 0), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mSwitchOnBkg == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		Drawable bkg = isSwitchOn ? mSwitchOnBkg : mSwitchOffBkg;
		bkg.setBounds(0, 0, width, height);
		bkg.draw(canvas);
		// A slider without its own width is drawn square.
		int slipWidth = mSlipBtn.getIntrinsicWidth() > 0 ? Math.min(mSlipBtn.getIntrinsicWidth(), width) : height;
		int left = isSwitchOn ? width - slipWidth : 0;
		mSlipBtn.setBounds(left, 0, left + slipWidth, height);
		mSlipBtn.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		setSwitchState(!isSwitchOn);
		if (onSwitchListener != null) {
			onSwitchListener.onSwitched(isSwitchOn);
		}
		return super.performClick();
	}

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}
}
