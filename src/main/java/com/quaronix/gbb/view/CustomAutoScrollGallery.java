/*
 * A Gallery that steps one item per timer tick and wraps from the last item back to the first.
 * setAutoScroll() starts a Timer whose thread posts messages to a Handler, and the Handler changes
 * the selection. pauseScheduler() and resume() only toggle whether ticks are acted on; the timer
 * keeps firing while paused. Sideways drags over 5 pixels are taken from child views, and each
 * fling moves exactly one item.
 */
package com.quaronix.gbb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class CustomAutoScrollGallery extends Gallery{

	private boolean isTranUpKey;
    private static final int timerAnimation = 1;
    private float gTouchStartY;
    private float gTouchStartX;
    private boolean isPause;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the view, and selection changes happen there rather than on the timer's thread.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case timerAnimation:
                    if (!isPause) {
                        Log.d("timerAnimation", "-------timerAnimation----------");
                        int position = getSelectedItemPosition();
                        // At the last item the gallery jumps back to the first, so it cycles.
                        if (position >= getCount() - 1) {
                            setSelection(0);
                        } else {
                            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * One Timer and one TimerTask per view; a TimerTask can be scheduled only once, so a second
     * setAutoScroll() throws IllegalStateException. The timer's thread ends when the view is
     * detached from its window.
     */
    private final Timer timer = new Timer();;
    private final TimerTask task = new TimerTask() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(timerAnimation);
        }
    };
    public CustomAutoScrollGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoScrollGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    int counter = 0;

    public void pauseScheduler() {
        isPause = true;
    }

    public void resume() {
        isPause = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                gTouchStartX = ev.getX();
                gTouchStartY = ev.getY();
                isTranUpKey = true;
                // Feeds the down event to the gallery's own touch handling, so its gesture
                // handling sees the start of the gesture even if a child goes on to receive the
                // events.
                super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_UP:
                if (!isTranUpKey) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger moves more than 5 pixels sideways from the down point, returning
                // true hands the rest of the gesture to this view; vertical movement alone never
                // does.
                if (Math.abs(ev.getX() - gTouchStartX) > 5) {
                    isTranUpKey = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
    
    public void setAutoScroll(long longDelay, long period){
        timer.schedule(task, longDelay, period);// 多少毫秒后开始动画，每多少毫秒动画轮播一次
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timer.cancel();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The value stays 0 when either event is null; 0 is neither arrow key code.
        int kEvent = 0;
        if (e2 != null && e1 != null) {
            if (isScrollingLeft(e1, e2)) { // check if scrolling left
                kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
            } else { // otherwise scrolling right
                kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
            }
        }
        // Routing through onKeyDown makes a fling of any speed move one item. Returning true
        // without calling super.onFling keeps Gallery's free fling scroll from running.
        onKeyDown(kEvent, null);
        return true;
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        // A finger moving right selects the previous item. For example, moving from x 300 to x 100
        // gives false, so the next item is selected.
        return e2.getX() > e1.getX();
    }

}
