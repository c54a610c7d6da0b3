/*
 * A list view that stops intercepting a touch gesture once the move turns mostly horizontal beyond
 * the system touch slop. A child row can then keep handling a sideways swipe, while vertical drags
 * still scroll the list.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class CustomListView extends ListView {

	private int lastX,lastY;
	private int touchSlop;
	public CustomListView(Context context,AttributeSet attrs){
		super(context,attrs);
		initTouchSlop(context);
	}
	/**
	 * The touch slop is the platform's scaled minimum distance a move must cover to count as a
	 * drag.
	 */
	public void initTouchSlop(Context context){
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int x,y;
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			lastX = (int)ev.getX();
			lastY = (int)ev.getY();
			break;
		// Example: with a slop of 16px, a move of 30px sideways and 10px down returns false, while
		// a move of 10px sideways and 30px down goes to ListView's own check.
		case MotionEvent.ACTION_MOVE:
			x = Math.abs((int)ev.getX() - lastX);
			y = Math.abs((int)ev.getY() - lastY);
			// leave horizontal swipes to the children
			if((x > y) && x> touchSlop){
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	public CustomListView(Context context){
		super(context);
		initTouchSlop(context);
	}
}
