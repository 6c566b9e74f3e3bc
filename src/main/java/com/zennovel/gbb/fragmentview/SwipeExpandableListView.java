package com.zennovel.gbb.fragmentview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.quaronix.gbb.R;

/**
 * 好友列表：子项由 front 盖在 back 上，左滑或长按子项把 front 移开，露出 back 里的按钮。
 * Positions are flat list positions (group headers counted), as PinyinAdapter computes them.
 */
public class SwipeExpandableListView extends ExpandableListView {

	public interface OnDismissListener {
		void onDismiss(int position);
	}

	private static final int ANIMATION_TIME = 200;
	private int touchSlop;
	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private View downFront;
	private boolean swiping = false;
	private int openPosition = INVALID_POSITION;
	private OnDismissListener mOnDismissListener;

	public SwipeExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (getFront(position) == null) {
					return false;
				}
				openAnimate(position);
				return true;
			}
		});
		// A row leaving the screen is put back closed before it is reused for another friend.
		setRecyclerListener(new RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				reset(view);
			}
		});
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mOnDismissListener = listener;
	}

	/**
	 * The front view of a child row on screen, or null for a group header or a row off screen.
	 */
	private View getFront(int position) {
		if (position == INVALID_POSITION || getPackedPositionType(getExpandableListPosition(position)) != PACKED_POSITION_TYPE_CHILD) {
			return null;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(R.id.front);
	}

	private View getBack(View front) {
		return ((View) front.getParent()).findViewById(R.id.back);
	}

	private int getBackWidth(View front) {
		return getBack(front).getWidth();
	}

	public void openAnimate(int position) {
		View front = getFront(position);
		if (front == null) {
			return;
		}
		if (openPosition != INVALID_POSITION && openPosition != position) {
			closeAnimate(openPosition);
		}
		getBack(front).setVisibility(View.VISIBLE);
		front.animate().translationX(-getBackWidth(front)).setDuration(ANIMATION_TIME).setListener(null);
		openPosition = position;
	}

	public void closeAnimate(int position) {
		if (openPosition == position) {
			openPosition = INVALID_POSITION;
		}
		final View front = getFront(position);
		if (front == null) {
			return;
		}
		front.animate().translationX(0).setDuration(ANIMATION_TIME).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				getBack(front).setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Folds the row away, then tells the listener, which removes the friend from the data.
	 */
	public void dismiss(final int position) {
		final View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			if (mOnDismissListener != null) {
				mOnDismissListener.onDismiss(position);
			}
			return;
		}
		final ViewGroup.LayoutParams lp = row.getLayoutParams();
		ValueAnimator animator = ValueAnimator.ofInt(row.getHeight(), 1).setDuration(ANIMATION_TIME);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				row.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				reset(row);
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				row.setLayoutParams(lp);
				if (mOnDismissListener != null) {
					mOnDismissListener.onDismiss(position);
				}
			}
		});
		animator.start();
	}

	private void reset(View row) {
		View front = row.findViewById(R.id.front);
		if (front != null) {
			front.animate().cancel();
			front.setTranslationX(0);
			getBack(front).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			downPosition = pointToPosition((int) downX, (int) downY);
			// A touch on another row closes the open one.
			if (openPosition != INVALID_POSITION && openPosition != downPosition) {
				closeAnimate(openPosition);
			}
			downFront = getFront(downPosition);
			break;
		case MotionEvent.ACTION_MOVE:
			if (startSwipe(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean startSwipe(MotionEvent ev) {
		if (downFront == null || swiping) {
			return false;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			swiping = true;
			getBack(downFront).setVisibility(View.VISIBLE);
			getParent().requestDisallowInterceptTouchEvent(true);
			// The list stops its own long press and scrolling for this gesture.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			startSwipe(ev);
			if (swiping) {
				int backWidth = getBackWidth(downFront);
				float start = downPosition == openPosition ? -backWidth : 0;
				float x = Math.max(-backWidth, Math.min(0, start + ev.getX() - downX));
				downFront.setTranslationX(x);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				if (downFront.getTranslationX() < -getBackWidth(downFront) / 2) {
					openAnimate(downPosition);
				} else {
					closeAnimate(downPosition);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
