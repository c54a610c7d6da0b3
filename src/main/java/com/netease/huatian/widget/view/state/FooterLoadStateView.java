/*
 * Builds a centered horizontal row with a small spinner and a gray label, and keeps one int state
 * that decides what the row shows. setLoadState is the single place that stores the state and
 * updates both children, and every show method goes through it. A tap anywhere on the row reports
 * the stored state to the one registered listener, which decides whether to load or retry.
 */
package com.netease.huatian.widget.view.state;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The footer of a paged list: tells whether more can be loaded (a tap loads it), is loading, has
 * failed (a tap retries), has nothing more, or is off. Listeners get the state tapped.
 */
public class FooterLoadStateView extends LinearLayout {

    public static final int STATE_LOAD_MORE = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_LOAD_FAIL = 3;
    public static final int STATE_LOAD_FINISHED = 4;
    public static final int STATE_LOAD_DISABLED = 5;

    public interface onLoadStateClickListener {
        void onLoadStateClick(View view, int state);
    }

    private final ProgressBar progressBar;
    private final TextView textView;
    private int state;
    private onLoadStateClickListener loadStateClickListener;

    public FooterLoadStateView(Context context) {
        this(context, null);
    }

    public FooterLoadStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12dp in pixels for the row's padding; the label takes half of it as its gap from the
        // spinner, e.g. 24px padding and a 12px gap at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(0xFF999999);
        textView.setPadding(padding / 2, 0, 0, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The listener is read at tap time, so one set later takes effect at once; with none set a
        // tap does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadStateClickListener != null) {
                    loadStateClickListener.onLoadStateClick(FooterLoadStateView.this, state);
                }
            }
        });
        // A new footer starts in STATE_LOAD_MORE.
        setLoadState(STATE_LOAD_MORE);
    }

    public void setOnLoadStateClickListener(onLoadStateClickListener listener) {
        loadStateClickListener = listener;
    }

    public int getLoadState() {
        return state;
    }

    /**
     * The spinner shows only for STATE_LOADING. Any value without its own case, STATE_LOAD_MORE or
     * an unknown number, gets the default text, while the raw value is still stored and reported
     * on tap.
     */
    public void setLoadState(int state) {
        this.state = state;
        progressBar.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        switch (state) {
            case STATE_LOADING:
                textView.setText("正在加载...");
                break;
            case STATE_LOAD_FAIL:
                textView.setText("加载失败，点击重试");
                break;
            case STATE_LOAD_FINISHED:
                textView.setText("没有更多了");
                break;
            case STATE_LOAD_DISABLED:
                // Disabled keeps the row, its padding and its click handling, only with an empty
                // label.
                textView.setText("");
                break;
            default:
                textView.setText("点击加载更多");
                break;
        }
    }

    public void showLoadMore() {
        setLoadState(STATE_LOAD_MORE);
    }

    public void showLoading() {
        setLoadState(STATE_LOADING);
    }

    public void showLoadFinished() {
        setLoadState(STATE_LOAD_FINISHED);
    }

    public void showLoadDisabled() {
        setLoadState(STATE_LOAD_DISABLED);
    }

    /**
     * Nothing more to load, told with the given text instead of the usual one.
     */
    public void showText(String text) {
        // The order matters: setLoadState writes the usual finished text, which the next line then
        // replaces; swapped, the given text would be lost. A tap reports STATE_LOAD_FINISHED.
        setLoadState(STATE_LOAD_FINISHED);
        textView.setText(text);
    }
}
