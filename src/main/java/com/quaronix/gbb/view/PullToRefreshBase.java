package com.quaronix.gbb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.quaronix.gbb.R;

/**
 * A vertical LinearLayout holding a header, the refreshable view and a footer. The header and
 * footer sit outside the visible area (negative padding); pulling the refreshable view down at its
 * top or up at its bottom scrolls them into view, and releasing past their height starts a
 * refresh, which lasts until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	static final float FRICTION = 2.0f;
	static final int SMOOTH_SCROLL_DURATION = 190;

	static final int PULL_TO_REFRESH = 0x0;
	static final int RELEASE_TO_REFRESH = 0x1;
	static final int REFRESHING = 0x2;

	// Values of the ptrMode attribute; the loading layouts show the up arrow for mode 2.
	static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	static final int MODE_BOTH = 0x3;

	private int mTouchSlop;
	private float mInitialMotionY;
	private float mDownMotionY;
	private boolean mIsBeingDragged = false;

	private int mState = PULL_TO_REFRESH;
	private int mMode = MODE_BOTH;
	private int mCurrentMode;// 正在拉动的方向

	private T mRefreshableView;
	private TopLoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private int mHeaderHeight;
	private int mFooterHeight;
	private Scroller mScroller;
	private OnRefreshListener2 mOnRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mMode = a.getInteger(R.styleable.PullToRefresh_ptrMode, MODE_BOTH);

		String pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
		String releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
		String refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		String completeLabel = context.getString(R.string.pull_to_refresh_tap_complete);
		mHeaderLayout = new TopLoadingLayout(context, MODE_PULL_DOWN_TO_REFRESH, releaseLabel, pullLabel, refreshingLabel, completeLabel, a, true, mMode);
		mFooterLayout = new LoadingLayout(context, MODE_PULL_UP_TO_REFRESH, releaseLabel, pullLabel, refreshingLabel, completeLabel, a, false, mMode);
		a.recycle();

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mHeaderHeight = measureHeight(mHeaderLayout);
		mFooterHeight = measureHeight(mFooterLayout);
		setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), -mFooterHeight);
		mHeaderLayout.reset();
		mFooterLayout.reset();
	}

	/**
	 * Creates the view that is pulled; called once from the constructor.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the refreshable view shows its first row at the top, so a pull down refreshes.
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * True when the refreshable view shows its last row at the bottom, so a pull up refreshes.
	 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2 listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 刷新完成，收起头部或底部
	 */
	public void onRefreshComplete() {
		mState = PULL_TO_REFRESH;
		mIsBeingDragged = false;
		mHeaderLayout.reset();
		mFooterLayout.reset();
		smoothScrollTo(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mState == REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownMotionY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mState == REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child takes the down event, e.g. below the last row of a short list.
			mDownMotionY = event.getY();
			mIsBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged || checkStartDrag(event.getY())) {
				pullEvent(event.getY());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (mState == RELEASE_TO_REFRESH) {
					setRefreshingInternal();
				} else {
					smoothScrollTo(0);
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Starts a drag once the finger has moved past the touch slop towards an end that is ready
	 * and allowed by the mode.
	 */
	private boolean checkStartDrag(float y) {
		float dy = y - mDownMotionY;
		if (!mIsBeingDragged && Math.abs(dy) > mTouchSlop) {
			if (dy > 0 && (mMode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown()) {
				mCurrentMode = MODE_PULL_DOWN_TO_REFRESH;
			} else if (dy < 0 && (mMode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp()) {
				mCurrentMode = MODE_PULL_UP_TO_REFRESH;
			} else {
				return false;
			}
			mInitialMotionY = y;
			mIsBeingDragged = true;
		}
		return mIsBeingDragged;
	}

	/**
	 * Follows the finger at 1/FRICTION of its distance and flips the label between "pull" and
	 * "release" as the header or footer passes its full height.
	 */
	private void pullEvent(float y) {
		int scrollY;
		int height;
		if (mCurrentMode == MODE_PULL_UP_TO_REFRESH) {
			scrollY = Math.round(Math.max(mInitialMotionY - y, 0) / FRICTION);
			height = mFooterHeight;
		} else {
			scrollY = Math.round(Math.min(mInitialMotionY - y, 0) / FRICTION);
			height = mHeaderHeight;
		}
		scrollTo(0, scrollY);
		if (mState == PULL_TO_REFRESH && Math.abs(scrollY) > height) {
			mState = RELEASE_TO_REFRESH;
			if (mCurrentMode == MODE_PULL_UP_TO_REFRESH) {
				mFooterLayout.releaseToRefresh();
			} else {
				mHeaderLayout.releaseToRefresh();
			}
		} else if (mState == RELEASE_TO_REFRESH && Math.abs(scrollY) <= height) {
			mState = PULL_TO_REFRESH;
			if (mCurrentMode == MODE_PULL_UP_TO_REFRESH) {
				mFooterLayout.pullToRefresh();
			} else {
				mHeaderLayout.pullToRefresh();
			}
		}
	}

	private void setRefreshingInternal() {
		mState = REFRESHING;
		if (mCurrentMode == MODE_PULL_UP_TO_REFRESH) {
			mFooterLayout.refreshing();
			smoothScrollTo(mFooterHeight);
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onPullUpToRefresh();
			}
		} else {
			mHeaderLayout.refreshing();
			smoothScrollTo(-mHeaderHeight);
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onPullDownToRefresh();
			}
		}
	}

	private void smoothScrollTo(int y) {
		mScroller.forceFinished(true);
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SMOOTH_SCROLL_DURATION);
		invalidate();
	}

	private static int measureHeight(View child) {
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return child.getMeasuredHeight();
	}

	/**
	 * 下拉刷新和上拉刷新的回调
	 */
	public interface OnRefreshListener2 {
		void onPullDownToRefresh();

		void onPullUpToRefresh();
	}
}
