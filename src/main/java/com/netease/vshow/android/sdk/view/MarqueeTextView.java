/*
 * Scrolls its text sideways by two pixels every 25 ms by posting itself as a Runnable. When the
 * scroll distance reaches the measured text width, it notifies the listener, stops rescheduling
 * and hides the view.
 */
package com.netease.vshow.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MarqueeTextView extends TextView implements Runnable {

    public interface OnMarqueeListener {
        public void onMarqueeEnd();
    }

    private boolean running = false;
    private OnMarqueeListener marqueeListener;
    private int textWidth;
    private int scrollOffset;// 当前滚动距离

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnMarqueeListener(OnMarqueeListener listener) {
        this.marqueeListener = listener;
    }


    @Override
    public void run() {
        // The width is re-measured on every tick, so changing the text mid-scroll moves the end
        // point. For example, a 200 px text ends after 100 ticks, about 2.5 s.
        textWidth = (int) getPaint().measureText(getText().toString());
        scrollOffset += 2;
        if (scrollOffset >= textWidth) {
            if (marqueeListener != null)
                marqueeListener.onMarqueeEnd();
            // Removes any tick that is still queued, so nothing runs after the view has been
            // hidden.
            removeCallbacks(this);
            setVisibility(View.INVISIBLE);
            running = false;
        } else {
            scrollTo(scrollOffset, 0);
            postDelayed(this, 25);
        }
    }
}
