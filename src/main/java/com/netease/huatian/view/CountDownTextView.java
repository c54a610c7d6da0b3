/*
 * A TextView that runs a CounterDown timer and reports its start, ticks and finish to one
 * listener. It passes itself so the listener can update the text, and this class never sets its
 * own text. start replaces any running counter, cancel stops and drops it, and detaching from the
 * window also cancels it.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.netease.huatian.module.welcome.CounterDown;

public class CountDownTextView extends TextView {
    private CounterDown counter;
    private CountDownTextViewListener listener;

    public CountDownTextView(Context context) {
        this(context, null);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle as the default style keeps normal TextView styling, which a
        // defStyle of 0 would lose.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 开始倒数
     */
    public void start(int couttSeconds, int intervalSeconds) {
        // Cancelling the old counter first keeps only one counter delivering callbacks.
        if (counter != null) {
            counter.cancel();
            counter = null;
        }

        counter = new CounterDown(couttSeconds, intervalSeconds);
        counter.setOnTickListener(new CounterDown.OnTickListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // The listener field is read at each callback, so a listener set after start still
                // receives later events.
                if (listener != null) {
                    listener.onTick(millisUntilFinished, CountDownTextView.this);
                }
            }
            
            @Override
            public void onStart() {
                if(listener != null) {
                    listener.onStart2(CountDownTextView.this);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish(CountDownTextView.this);
                }
            }
        });
        counter.start();
    }

    public void cancel() {
        if (counter != null) {
            counter.cancel();
        }

        counter = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The counter is cancelled but the reference is kept, unlike in cancel().
        if (counter != null) {
            counter.cancel();
        }
    }

    /**
     * Holds one listener only, and a new call replaces the previous one.
     */
    public void setOnTickListener(CountDownTextViewListener listener) {
        this.listener = listener;
    }

    public interface CountDownTextViewListener {
        public void onTick(long millisUntilFinished, TextView textView);
        public void onFinish(TextView textView);
        
        /**
         * 开始回调
         */
        public void onStart2(TextView textView);
    }
}
