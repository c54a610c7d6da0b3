/*
 * A frame that inflates the dynamic-section layout into itself and sends clicks from both publish
 * buttons, the regular one and the one in the empty layout, to its own handler. A click on either
 * is forwarded to the listener as onMoreClicked; other views do nothing.
 */
package com.netease.huatian.module.profile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.module.profile.vm.DynamicItemViewModel;

/**
 * 用户个人信息界面, 动态显示控件
 */
public class ProfileDynamicView extends FrameLayout implements View.OnClickListener {
    private OnViewClickedListener clickListener;
    private LinearLayout container;
    private View publishView;

    private View moreButton;

    private View emptyLayout;

    public ProfileDynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflated with this view as the root, so the layout's views become children and the
        // findViewById calls below can reach them.
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_profile_dynamic, this);
        if (moreButton != null) {
            moreButton.setOnClickListener(this);
        }

        TextView dynamicTitle = (TextView) findViewById(R.id.mDynamicTitleTextView);
        TextView countView = (TextView) findViewById(R.id.mCountTextView);

        emptyLayout = findViewById(R.id.mEmptyDynamicLayout);
        publishView = findViewById(R.id.mPublishDynamicView);
        // Both publish views share one click handler; the layout must contain both ids, or these
        // calls throw a NullPointerException.
        publishView.setOnClickListener(this);
        findViewById(R.id.mEmptyPublishDynamicView).setOnClickListener(this);

        if (container != null) {
            container.removeAllViews();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener is set.
        switch (v.getId()) {

            case R.id.mEmptyPublishDynamicView:
            case R.id.mPublishDynamicView:
                if (clickListener != null) {
                    clickListener.onMoreClicked(this);
                }
                break;

        }
    }

    public void setOnMoreDynamicViewClickedListener(OnViewClickedListener listener) {
        this.clickListener = listener;
    }

    public void setDynamicItemViewModel(DynamicItemViewModel viewModel) {
    }

    /**
     * Interface definition for a callback to be invoked when the view is clicked.
     */
    public interface OnViewClickedListener {
        /**
         * Called when a publish view is clicked.
         */
        void onMoreClicked(ProfileDynamicView v);
    }
}
