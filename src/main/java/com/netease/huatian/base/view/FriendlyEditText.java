/*
 * Reports changes to this view's on-screen visible rectangle to one registered listener, checked
 * after every draw. onDraw gets the global visible rect and compares each edge with the rect
 * stored from the last draw. When any edge differs, it calls the listener with the new and old
 * coordinates, then stores the new rect. resetRect puts back an all-zero rect, so the next visible
 * draw reports a change unless the new rect is also all zeros.
 */
package com.netease.huatian.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class FriendlyEditText extends EditText {
	/**
	 * Starts as an all-zero rect, so the first visible draw with a listener set reports a change.
	 */
	private Rect previousRect=new Rect();
	private OnEditLayoutChangedListener listener;
	
	public interface OnEditLayoutChangedListener{
		void onLayoutChanged(View view,int left,int top, int right,int bottom,int oldLeft, int oldTop, int oldRight, int oldBottom);
	}
	
	public FriendlyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FriendlyEditText(Context context) {
		super(context);
	}
	
	private boolean rectChanged(Rect rect1,Rect rect2){
		return rect1.left != rect2.left || rect1.top != rect2.top ||
	               rect1.right != rect2.right || rect1.bottom != rect2.bottom;
	}
	
	public void resetRect(){
		previousRect=new Rect();
	}

	public OnEditLayoutChangedListener getLayoutChangedListener() {
		return listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect=new Rect();
		// When the view has no visible part, nothing is compared or stored, and the old rect stays
		// until it is visible again.
		if(getGlobalVisibleRect(rect)){
			if(listener!=null){
				if(rectChanged(rect, previousRect)){
					listener.onLayoutChanged(this, rect.left, rect.top, rect.right, rect.bottom, previousRect.left, previousRect.top, previousRect.right, previousRect.bottom);
				}
				// Stored only while a listener is set, so a listener added later is compared
				// against whatever rect was kept before.
				previousRect=rect;
			}
		}
	}
	
	public void setLayoutChangedListener(OnEditLayoutChangedListener listener){
		this.listener=listener;
	}
}
