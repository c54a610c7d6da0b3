/*
 * Adds a button to a CoordinatorLayout, pinned to the bottom-right, and hides it with an animation
 * while an attached RecyclerView scrolls. It shows the button again 50 ms after scrolling goes
 * idle. The scroll listener posts the two runnables on the button itself. Each runnable checks
 * visibility first, so repeated posts animate only on a real change. addFab must run before any
 * runnable fires, since they use the button and the animations it creates.
 */
package com.netease.huatian.view.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.DpAndPxUtils;

public class FabHelper {
    private Button fabButton;
    /**
     * Loaded in addFab; they stay null until then.
     */
    private Animation showAnimation,hideAnimation;

    public Button getFabButton() {
        return fabButton;
    }

    public void addFab(Context context, CoordinatorLayout container, RecyclerView recyclerView) {
        showAnimation=AnimationUtils.loadAnimation(context,R.anim.scroll_show_fab);
        hideAnimation=AnimationUtils.loadAnimation(context,R.anim.scroll_hide_fab);
        // 加入时要设置layout param
        // 设定gravity
        fabButton = new Button(context);
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.WRAP_CONTENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        // Margins are given in dp and converted to px, so the spacing keeps its size on any screen
        // density.
        layoutParams.rightMargin= DpAndPxUtils.dpToPx(8);
        layoutParams.bottomMargin= DpAndPxUtils.dpToPx(23);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT; // gravity == layout_gravity
        container.addView(fabButton, layoutParams);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The show waits 50 ms; if scrolling resumes in that window, the else branch
                    // cancels it.
                    fabButton.postDelayed(showRunnable,50);
                } else {
                    // Dropping the pending show first keeps a late show from undoing this hide.
                    fabButton.removeCallbacks(showRunnable);
                    fabButton.post(hideRunnable);
                }
            }
        });
    }

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if(fabButton.getVisibility()!=View.VISIBLE){
                fabButton.startAnimation(showAnimation);
                fabButton.setVisibility(View.VISIBLE);
            }
        }
    };
    private Runnable hideRunnable=new Runnable() {
        @Override
        public void run() {
            if(fabButton.getVisibility()!=View.INVISIBLE){
                fabButton.startAnimation(hideAnimation);
                fabButton.setVisibility(View.INVISIBLE);
            }
        }
    };
}
