/*
 * A prompt container that shows one of three stacked panels at a time: a loading panel, a tips
 * panel used for the empty message, or a retry panel with a button. Each show method hides the
 * other two panels and makes the container visible, and hideAll hides everything. The container
 * starts gone and is clickable, so while it is shown it consumes taps rather than letting them
 * pass to views behind it.
 */
package com.netease.vshow.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;

/**
 * 加载控件
 */
public class LoadView extends LinearLayout {
    private View tipsView;
    private TextView tipsText;

    private View loadingView;
    private TextView loadingText;

    private View retryView;
    private TextView retryText;
    private Button retryButton;


    public LoadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public LoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Every constructor calls this, so the panels and their text views exist before any show or
     * listener method runs.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
        setOrientation(LinearLayout.VERTICAL);

        // Inflating with a null parent drops the root layout attributes in each layout file, so
        // each panel gets LinearLayout's default layout params when added.
        retryView = inflater.inflate(R.layout.activity_common_view_retry, null);
        tipsView = inflater.inflate(R.layout.activity_common_view_tips, null);
        loadingView = inflater.inflate(R.layout.activity_common_view_loading, null);

        retryText = (TextView)retryView.findViewById(R.id.common_retry_text);
        retryButton = (Button)retryView.findViewById(R.id.common_retry_btn);
        tipsText = (TextView)tipsView.findViewById(R.id.common_tips_text);
        loadingText = (TextView)loadingView.findViewById(R.id.common_loading_text);

        addView(tipsView);
        addView(retryView);
        addView(loadingView);

        // Being clickable makes the container's own touch handling consume taps on the area it
        // covers.
        setClickable(true);
    }

    public void hideAll() {
        tipsView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    public void showLoading() {
        tipsView.setVisibility(View.GONE);
        retryView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }
    
    /**
     * Private because a tips panel is only meaningful with its text set; showEmpty is the public
     * path that does this.
     */
    private void showTips() {
    	tipsView.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    public void showEmpty() {
    	showTips();
        // Removes any click listener left on the tips text, so the empty message does nothing when
        // tapped.
        tipsText.setOnClickListener(null);
        tipsText.setText(R.string.common_empty);
    }

    public void showRetry() {
        tipsView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
        // Resets the label to the fixed retry string on every call.
        retryText.setText(R.string.common_retry);
    }

    public void setRetryListener(View.OnClickListener listener) {
        // Only the button gets the listener; taps on the retry text or elsewhere in the container
        // do not trigger it.
        retryButton.setOnClickListener(listener);
    }
    
    public void setPromptViewVisibility(int visibility){
    	// Only the container's visibility changes and the panels keep their states, so passing
    	// VISIBLE shows whichever panel was chosen last.
    	setVisibility(visibility);
    }
}
