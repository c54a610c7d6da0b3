/*
 * FrameLayout that guesses whether the soft keyboard is showing by comparing each layout's height
 * with the first height it recorded. On every layout pass it updates keyboardShown. If a listener
 * is set, it also reports the current state, so the listener can be told the same value many times
 * in a row.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class KeyBoardFrameLayout extends FrameLayout {
    private boolean keyboardShown = false;
    private int originalTop;
    private int originalBottom;
    private onKeyBoardListener listener;

    public KeyBoardFrameLayout(Context context) {
        super(context);
    }

    public KeyBoardFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBoardFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isKeyboardShown() {
        return keyboardShown;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The baseline comes from the first layout whose top and bottom are not both 0, and it is
        // never refreshed afterwards.
        if(originalBottom == 0 && originalTop == 0) {
            originalTop = top;
            originalBottom = bottom;
        }

        // the layout shrank by more than 100px compared to its first size: keyboard is up
        if(originalBottom - originalTop - (bottom - top) > 100) {
            // Example: a first height of 1800 and a current height of 1000 give a shrink of 800,
            // which is over 100, so the keyboard counts as shown; a 60px shrink counts as hidden.
            if(listener != null) listener.onKeyboardVisibilityChanged(true);
            keyboardShown = true;
        }else {
            if(listener != null) listener.onKeyboardVisibilityChanged(false);
            keyboardShown = false;
        }
    }

    public interface onKeyBoardListener {
        void onKeyboardVisibilityChanged(boolean isVisible);
    }

    public void setOnKeyBoardListener(onKeyBoardListener listener) {
        this.listener = listener;
    }
}
