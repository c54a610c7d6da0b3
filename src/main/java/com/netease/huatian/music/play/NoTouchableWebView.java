/*
 * Web view that ignores its own touch events until setTouchable(true); FloatView switches this
 * with the expanded state.
 */
package com.netease.huatian.music.play;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NoTouchableWebView extends WebView {
    private boolean touchable = false;

    public NoTouchableWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchable) {
            return super.onTouchEvent(event);
        } else {
            // Returning false leaves the event unhandled, so it passes on to the parent's
            // handling.
            return false;
        }
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }
}
