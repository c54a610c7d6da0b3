/*
 * A RecyclerView whose fling first passes each axis velocity through filterVelocity and then hands
 * the results to the normal RecyclerView fling.
 */
package com.netease.huatian.love.core;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SpeedRecyclerView extends RecyclerView {
    public SpeedRecyclerView(Context context) {
        super(context);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns its input unchanged, so a horizontal fling of 3000 reaches super.fling as 3000.
     */
    private int filterVelocity(int originalVelocity) {
        return originalVelocity;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Each axis is filtered on its own, and the boolean from super.fling is returned as is.
        velocityX = filterVelocity(velocityX);
        velocityY = filterVelocity(velocityY);
        return super.fling(velocityX, velocityY);
    }
}
