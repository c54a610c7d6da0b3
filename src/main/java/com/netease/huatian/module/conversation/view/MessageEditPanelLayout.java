/*
 * Linear layout that, while disabled, swallows the start of each touch and reports it to an
 * optional Action, so a caller can react to touches on a disabled panel.
 */
package com.netease.huatian.module.conversation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.view.CoRViews.CoRLinearLayout;

public class MessageEditPanelLayout extends CoRLinearLayout {

    public MessageEditPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Action disAllowEditListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is consumed here; returning true keeps the children from getting the
        // press, and all other events still go to super.
        if (!isEnabled() && ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (disAllowEditListener != null) {
                disAllowEditListener.execute();
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setDisAllowEditListener(Action disAllowEditListener) {
        this.disAllowEditListener = disAllowEditListener;
    }

    public MessageEditPanelLayout(Context context) {
        super(context);
    }

}
