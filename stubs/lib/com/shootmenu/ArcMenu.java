// Stand-in for the ArcMenu library: a centre button that fans its items out on an arc above it and folds them again.
package com.shootmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

public class ArcMenu extends ViewGroup {

	private final int mChildSize;
	private final int mRadius;
	/** The centre button, child 0; the items follow it. */
	private final TextView mButton;
	private boolean mExpanded = false;

	public ArcMenu(Context context) {
		this(context, null);
	}

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mChildSize = (int) (48 * density);
		mRadius = (int) (96 * density);
		mButton = new TextView(context);
		mButton.setText("发布");
		mButton.setTextColor(Color.WHITE);
		mButton.setGravity(Gravity.CENTER);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(0xFFE8553E);
		mButton.setBackgroundDrawable(circle);
		mButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(!mExpanded);
			}
		});
		addView(mButton);
	}

	/** Adds an item to the arc; tapping it folds the menu, then calls listener. */
	public void addItem(View item, final OnClickListener listener) {
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(false);
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		item.setVisibility(mExpanded ? VISIBLE : INVISIBLE);
		addView(item);
	}

	private void setExpanded(boolean expanded) {
		mExpanded = expanded;
		for (int i = 1; i < getChildCount(); i++) {
			View item = getChildAt(i);
			item.setVisibility(expanded ? VISIBLE : INVISIBLE);
			if (expanded) {
				TranslateAnimation fly = new TranslateAnimation(mButton.getLeft() - item.getLeft(), 0,
						mButton.getTop() - item.getTop(), 0);
				fly.setDuration(200);
				item.startAnimation(fly);
			}
		}
	}

	/** Wide enough for the half circle of items, high enough for its top above the button. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childSpec = MeasureSpec.makeMeasureSpec(mChildSize, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childSpec, childSpec);
		}
		setMeasuredDimension(resolveSize(2 * mRadius + mChildSize, widthMeasureSpec),
				resolveSize(mRadius + mChildSize, heightMeasureSpec));
	}

	/** The button sits at the bottom centre; the items spread evenly over the half circle above it. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int centreX = (r - l) / 2;
		int centreY = (b - t) - mChildSize / 2;
		place(mButton, centreX, centreY);
		int items = getChildCount() - 1;
		for (int i = 0; i < items; i++) {
			double angle = Math.PI + (items == 1 ? Math.PI / 2 : Math.PI * i / (items - 1));
			place(getChildAt(i + 1), centreX + (int) (mRadius * Math.cos(angle)),
					centreY + (int) (mRadius * Math.sin(angle)));
		}
	}

	private void place(View child, int centreX, int centreY) {
		int half = mChildSize / 2;
		child.layout(centreX - half, centreY - half, centreX + half, centreY + half);
	}
}
