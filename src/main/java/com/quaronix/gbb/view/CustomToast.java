package com.quaronix.gbb.view;

import android.content.Context;
import android.widget.Toast;

/**
 * A Toast shown at a fixed gravity and offset. One Toast is kept and reused, so a new message
 * replaces the one on screen instead of queueing behind it.
 */
public class CustomToast {

	private Context mContext;
	private int mGravity;
	private int mXOffset;
	private int mYOffset;
	private Toast mToast;

	public CustomToast(Context context, int gravity, int xOffset, int yOffset) {
		mContext = context;
		mGravity = gravity;
		mXOffset = xOffset;
		mYOffset = yOffset;
	}

	public void show(String msg, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, msg, duration);
			mToast.setGravity(mGravity, mXOffset, mYOffset);
		} else {
			mToast.setText(msg);
			mToast.setDuration(duration);
		}
		mToast.show();
	}
}
