/*
 * Extends CardPageSnapHelper so that snapping can be switched off through a public flag.
 */
package com.netease.huatian.love.core;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CustomCardSnapHelper extends CardPageSnapHelper {
    public boolean snapDisabled = false;

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // While snapDisabled is true, the distance is zero on both axes, so the settling view
        // stays where it stopped.
        if( snapDisabled) {
            return new int[] {0, 0};
        }
        return super.calculateDistanceToFinalSnap(layoutManager, targetView);
    }
}
