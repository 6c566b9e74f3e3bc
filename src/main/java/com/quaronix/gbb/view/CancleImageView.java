/*
 * An ImageView that, on each touch event it receives, sets isInChangeZone to whether the pointer
 * lies within the view's on-screen bounds, then passes the event to ImageView's own handling.
 */
package com.quaronix.gbb.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class CancleImageView extends ImageView{
    /**是否进入取消的区域 */
    public  boolean isInChangeZone = false;
    
    
    public Rect mChangeImageBackgroundRect;/*变化图片 背景的 所在的矩型框*/
	public CancleImageView(Context context,AttributeSet attrs){
    	super(context,attrs);
    }
    @Override
	public boolean onTouchEvent(MotionEvent ev) {
		float  X = ev.getX();
		// Raw coordinates are screen-based, the same frame that getLocationOnScreen fills.
		int downX = (int) ev.getRawX(); 
		int downY = Math.abs((int) ev.getRawY());
		if(isInChangeImageZone(this, downX, downY)){
			isInChangeZone = true;
		}
		else{
			isInChangeZone = false;
		}
		return super.onTouchEvent(ev);
    }
    private boolean isInChangeImageZone(View v, int xp, int yp) {

        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        int xa = xy[0], ya = xy[1];
        int xb = xa + v.getWidth(), yb = ya + v.getHeight();

        // Edges count as inside: a 50 by 40 view at (100, 200) accepts x from 100 to 150 and y
        // from 200 to 240.
        if (xp >= xa && xp <= xb && yp >= ya && yp <= yb) {
            return true;
        } else {
            return false;
        }
    }
}
