/*
 * Relative layout that, while disabled, swallows the start of each touch gesture and reports it
 * through an optional callback instead of passing it to its children. When enabled, it dispatches
 * touches normally.
 */
package com.netease.huatian.module.conversation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.view.CoRViews.CoRRelativeLayout;

public class MessageEditPanelRelativeLayout extends CoRRelativeLayout {
    public MessageEditPanelRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageEditPanelRelativeLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the callback fires once per gesture rather than on every
        // move.
        if(!isEnabled()&&ev.getAction()==MotionEvent.ACTION_DOWN) {
            if(disAllowEditListener!=null) {
                disAllowEditListener.execute();
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private Action disAllowEditListener;
    public void setDisAllowEditListener(Action disAllowEditListener) {
        this.disAllowEditListener = disAllowEditListener;
    }

}
