package com.netease.huatian.love.core;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Snaps the card list to the centred card and lets one fling move at most one card, the way a
 * pager turns one page.
 */
public class CardPageSnapHelper extends LinearSnapHelper {

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int target = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        View snapView = findSnapView(layoutManager);
        if (target == RecyclerView.NO_POSITION || snapView == null) {
            return target;
        }
        int current = layoutManager.getPosition(snapView);
        if (target > current) {
            return current + 1;
        }
        if (target < current) {
            return current - 1;
        }
        return target;
    }
}
