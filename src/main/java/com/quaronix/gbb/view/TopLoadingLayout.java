/*
 * A pull-to-refresh header view that inflates its layout into itself, finds an arrow image, a
 * progress spinner and two text views, and switches among pull, release, refreshing and idle
 * looks. Callers drive these states. pullToRefresh and releaseToRefresh turn the arrow back and
 * forth with two 150 ms rotations that keep their end angle. refreshing hides the arrow and shows
 * the spinner, and reset brings the arrow back and hides the spinner. The label setters only store
 * strings, which show up on the next state call that sets the text.
 */
package com.quaronix.gbb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaronix.gbb.R;

public class TopLoadingLayout extends FrameLayout {

	/**
	 * Duration in milliseconds, shared by both arrow rotations.
	 */
	static final int DEFAULT_ROTATION_ANIMATION_DURATION = 150;

	private ImageView mHeaderImage;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private TextView mRefreshText;
	/**
	 * Starts at 0; setRefreshTime stores it, and the state methods only compare it with 0.
	 */
	public Long refreshTime; // 刷新时间
	String refreshDefault;// 默认刷新文字

	private String mPullLabel;
	private String mRefreshingLabel;
	private String mReleaseLabel;

	/**
	 * Paired rotations about the view's center: one turns the arrow from 0 to -180 degrees, the
	 * other turns it back from -180 to 0.
	 */
	private final Animation mRotateAnimation, mResetRotateAnimation;
	private Context mContext;

	public TopLoadingLayout(Context context, int mode, String releaseLabel,
			String pullLabel, String refreshingLabel, String refreshComplete,
			TypedArray attrs, boolean headerRefresh, int headerMode) {
		super(context);
		mContext = context;

		refreshTime = (long) 0L;
		refreshDefault = getResources().getString(R.string.pull_to_refresh_pull_label);

		// Inflating with this as root attaches the layout's children to this FrameLayout, so the
		// lookups below search those children.
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate( R.layout.pull_to_refresh_header, this);
		mHeaderText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		mHeaderImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		mRefreshText = (TextView) header.findViewById(R.id.refresh_time);

		final Interpolator interpolator = new LinearInterpolator();
		mRotateAnimation = new RotateAnimation(0, -180,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(interpolator);
		mRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		// setFillAfter keeps the arrow at its final angle after the animation ends; without it the
		// arrow would snap back to where it started.
		mRotateAnimation.setFillAfter(true);
		mResetRotateAnimation = new RotateAnimation(-180, 0,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mResetRotateAnimation.setInterpolator(interpolator);
		mResetRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		mResetRotateAnimation.setFillAfter(true);

		mReleaseLabel = releaseLabel;
		mPullLabel = pullLabel;
		mRefreshingLabel = refreshingLabel;

		// 默认是从顶部下拉的效果（如果是从底部上拉，则换一个箭头图片）
		switch (mode) {
		// Only mode 2 selects the up arrow; every other mode value falls through to the down
		// arrow.
		case 2:
			mHeaderImage.setImageResource(R.drawable.zhx_pulltorefresh_up_arrow);
			break;
		default:
			mHeaderImage.setImageResource(R.drawable.zhx_pulltorefresh_down_arrow);
			break;
		}

		// The text color changes only when index 2 of attrs holds a value; attrs must not be null,
		// or this line throws.
		if (attrs.hasValue(2)) {
			final int color = attrs.getColor(2, 0xff000000);
			setTextColor(color);
		}
	}

	/**
	 * It does not clear the arrow's animation, so a filled-after rotation stays applied while the
	 * arrow is shown again.
	 */
	public void reset() {
		mHeaderText.setText(mPullLabel);
		if (refreshTime > 0L){
		}

		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
	}

	public void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
		if (refreshTime > 0L){
		}
		// Clearing first drops any rotation still attached, so the new one starts from its own
		// start angle.
		mHeaderImage.clearAnimation();
		mHeaderImage.startAnimation(mRotateAnimation);
	}

	public void setPullLabel(String pullLabel) {
		mPullLabel = pullLabel;
	}

	public void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		if (refreshTime > 0L){
		}
		mHeaderImage.clearAnimation();
		// INVISIBLE, not GONE, keeps the arrow's space in the layout while the spinner shows.
		mHeaderImage.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	public void setRefreshingLabel(String refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	public void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
		if (refreshTime > 0L){
		}
		mHeaderImage.clearAnimation();
		// Turns from -180 back to 0, undoing the turn made by releaseToRefresh.
		mHeaderImage.startAnimation(mResetRotateAnimation);
	}

	public void setTextColor(int color) {
		// Only the main label changes color; the refresh-time text keeps its own color.
		mHeaderText.setTextColor(color);
	}

	/**
	 * 设置刷新时间
	 */
	public void setRefreshTime(long refreshTime) {
		this.refreshTime = refreshTime;
	}
}
