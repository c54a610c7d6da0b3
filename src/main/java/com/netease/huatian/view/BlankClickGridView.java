/*
 * Grid view that sends a tap on empty space, outside every item, to a separate listener. It also
 * measures itself at the full height of its content.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BlankClickGridView extends StaticGridView {

	private View.OnClickListener blankClickListener;
	
	public BlankClickGridView(Context context) {
		super(context);
	}

	public BlankClickGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlankClickGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override  
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        // 设置一个最大的值，来让它控制GridView的高度   
        int NewheightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,  
                MeasureSpec.AT_MOST);  
        super.onMeasure(widthMeasureSpec, NewheightMeasureSpec);  
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if(blankClickListener != null && ev.getAction()==MotionEvent.ACTION_UP){
    		int x = (int) ev.getX();
			int y = (int) ev.getY();
			// Only the lift position is checked. An UP on empty space is consumed and never
			// reaches the superclass, while an UP on an item is handled normally.
			if(pointToPosition(x,y)==INVALID_POSITION){
				blankClickListener.onClick(this);
				 return true;
			}
		}
        return super.onTouchEvent(ev);
    }
    
    public void setOnTouchBlankListener(View.OnClickListener listener){
    	blankClickListener = listener;
    }
}
