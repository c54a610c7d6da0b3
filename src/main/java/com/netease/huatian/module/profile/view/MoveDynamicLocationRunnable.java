/*
 * Scrolls a ListView by the screen distance from the bottom of one view to the top of an anchor
 * view.
 */
package com.netease.huatian.module.profile.view;

import android.view.View;
import android.widget.ListView;

public class MoveDynamicLocationRunnable implements Runnable {
    private View dynamicView;
    private ListView listView;
    private View anchorView;

    public MoveDynamicLocationRunnable(ListView listView, View anchorView) {
        this.listView = listView;
        this.anchorView = anchorView;
    }

    private int getScreenY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    public void setDynamicView(View dynamicView) {
        this.dynamicView = dynamicView;
    }

    /**
     * setDynamicView must be called first. Example: a bottom at 900 and an anchor at 600 scroll
     * the list by 300 over 100 ms; a negative difference scrolls the other way.
     */
    @Override
    public void run() {
        int screenY = getScreenY(anchorView);
        int dynamicBottomY = getScreenY(dynamicView) + dynamicView.getMeasuredHeight();
        int dd = dynamicBottomY - screenY;
        listView.smoothScrollBy(dd, 100);
    }
}
