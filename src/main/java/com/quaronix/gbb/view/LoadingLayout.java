/*
 * A pull-to-refresh indicator inflated from the footer layout, with a text line, an arrow image
 * and a progress spinner. Callers drive it through states. reset() and pullToRefresh() show the
 * pull label, and releaseToRefresh() shows the release label. refreshing() shows the refreshing
 * label. The arrow turns 180 degrees on release, turns back on pull, and is swapped for the
 * spinner while refreshing. While allowBottomRefresh is false, every state shows the
 * refresh-complete label, but the arrow and spinner still change.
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

public class LoadingLayout extends FrameLayout {

    static final int DEFAULT_ROTATION_ANIMATION_DURATION = 150;
    private final ImageView mHeaderImage;
    private final ProgressBar mHeaderProgress;
    private final Animation mRotateAnimation;
    private final Animation mResetRotateAnimation;
    private final TextView mHeaderText;
    /**
     * Read at each state change; changing it does not update text already shown.
     */
    public boolean allowBottomRefresh = true;//是否允许显示刷新文本
    /**
     * Field initializers run after super(context) returns, so getResources() already works here.
     */
    public String refreshTime = this.getResources().getString(R.string.pull_to_refresh_pull_label);
    private String mPullLabel;
    private String mRefreshingLabel;
    private String mReleaseLabel;
    private String mRefreshComplete;
    public LoadingLayout(Context context, int mode, String releaseLabel, String pullLabel, String refreshingLabel, String refreshComplete, TypedArray attrs, boolean reverse, int attrMode) {
        super(context);
        // Passing this as the root attaches the inflated views to this layout and returns it, so
        // the lookups below search those children.
        ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_footer, this);
        mHeaderText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        mHeaderImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
        mHeaderProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);

        final Interpolator interpolator = new LinearInterpolator();
        // Turns 180 degrees counterclockwise about the image's centre over 150 ms. fillAfter keeps
        // the arrow at the end angle instead of letting it snap back.
        mRotateAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(interpolator);
        mRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
        mRotateAnimation.setFillAfter(true);

        // The mirror of the rotation above, from -180 back to 0, used by pullToRefresh().
        mResetRotateAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mResetRotateAnimation.setInterpolator(interpolator);
        mResetRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
        mResetRotateAnimation.setFillAfter(true);

        mReleaseLabel = releaseLabel;
        mPullLabel = pullLabel;
        mRefreshingLabel = refreshingLabel;
        mRefreshComplete = refreshComplete;

        // Mode 2 gets the up arrow; every other value gets the down arrow.
        switch (mode) {
            case 2:// 上拉刷新时显示向上箭头
                mHeaderImage.setImageResource(R.drawable.zhx_pulltorefresh_up_arrow);
                break;
            default:
                mHeaderImage.setImageResource(R.drawable.zhx_pulltorefresh_down_arrow);
                break;
        }
        // Index 2 of the given attributes sets the text color only when present; otherwise the
        // layout's own text color stays.
        if (attrs.hasValue(2)) {
            int color = attrs.getColor(2, 0xff000000);
            setTextColor(color);
        }
    }

    /**
     * 重置文本状态
     */
    public void reset() {
        if (allowBottomRefresh) {
            mHeaderText.setText(mPullLabel);
        } else {
            mHeaderText.setText(mRefreshComplete);
        }
        // Undoes refreshing(): the arrow shows again and GONE removes the spinner from the layout.
        mHeaderImage.setVisibility(View.VISIBLE);
        mHeaderProgress.setVisibility(View.GONE);
    }

    /**
     * 松开刷新状态文本
     */
    public void releaseToRefresh() {
        if (allowBottomRefresh) {
            mHeaderText.setText(mReleaseLabel);
        } else {
            mHeaderText.setText(mRefreshComplete);
        }

        // Clearing first restarts the rotation from its start even if an earlier one is still
        // running.
        mHeaderImage.clearAnimation();
        mHeaderImage.startAnimation(mRotateAnimation);
    }

    /**
     * 上拉可刷新文本状态
     *
     * @param pullLabel
     */
    public void setPullLabel(String pullLabel) {
        // Only stores the label; it shows at the next reset() or pullToRefresh().
        mPullLabel = pullLabel;
    }

    /**
     * 正在刷新状态文本
     */
    public void refreshing() {
        if (allowBottomRefresh) {
            mHeaderText.setText(mRefreshingLabel);
        } else {
            mHeaderText.setText(mRefreshComplete);
        }
        mHeaderImage.clearAnimation();
        // INVISIBLE, unlike GONE, keeps the arrow's space in the layout.
        mHeaderImage.setVisibility(View.INVISIBLE);
        mHeaderProgress.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新可用状态
     *
     * @param refreshingLabel
     */
    public void setRefreshingLabel(String refreshingLabel) {
        // Takes effect at the next refreshing() call.
        mRefreshingLabel = refreshingLabel;
    }

    /**
     * 释放刷新可用状态
     *
     * @param releaseLabel
     */
    public void setReleaseLabel(String releaseLabel) {
        // Takes effect at the next releaseToRefresh() call.
        mReleaseLabel = releaseLabel;
    }

    /**
     * 刷新可用状态
     */
    public void pullToRefresh() {
        if (allowBottomRefresh) {
            mHeaderText.setText(mPullLabel);
        } else {
            mHeaderText.setText(mRefreshComplete);
        }

        mHeaderImage.clearAnimation();
        // Brings the arrow from -180 back to 0, where releaseToRefresh() left it turned.
        mHeaderImage.startAnimation(mResetRotateAnimation);
    }

    public void setTextColor(int color) {
        mHeaderText.setTextColor(color);
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }

}
