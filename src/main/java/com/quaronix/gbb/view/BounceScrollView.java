package com.quaronix.gbb.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * A ScrollView whose content follows the finger past the top or bottom edge (at half the
 * distance) and slides back when the finger is lifted.
 */
public class BounceScrollView extends ScrollView {

	static final int BOUNCE_ANIMATION_DURATION = 200;
	private View inner;// 内容视图
	private float lastY;// 上一次触摸的y坐标
	private boolean isMoving = false;
	private Rect normal = new Rect();// 内容视图原来的位置，空时表示没有越界

	public BounceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			inner = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (inner != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				float y = ev.getY();
				// The down event may have gone to a child, so the first move only records y.
				int deltaY = isMoving ? (int) (lastY - y) : 0;
				lastY = y;
				isMoving = true;
				if (isNeedMove()) {
					if (normal.isEmpty()) {
						normal.set(inner.getLeft(), inner.getTop(), inner.getRight(), inner.getBottom());
					}
					inner.layout(inner.getLeft(), inner.getTop() - deltaY / 2, inner.getRight(), inner.getBottom() - deltaY / 2);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isMoving = false;
				if (!normal.isEmpty()) {
					animation();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 回弹到原来的位置
	 */
	private void animation() {
		TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop() - normal.top, 0);
		ta.setDuration(BOUNCE_ANIMATION_DURATION);
		inner.startAnimation(ta);
		inner.layout(normal.left, normal.top, normal.right, normal.bottom);
		normal.setEmpty();
	}

	/**
	 * 是否已滚到顶部或底部
	 */
	private boolean isNeedMove() {
		int offset = inner.getMeasuredHeight() - getHeight();
		int scrollY = getScrollY();
		return scrollY == 0 || scrollY >= offset;
	}
}
