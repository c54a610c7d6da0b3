package com.netease.huatian.view.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * One card of CardSlidePanel. It holds the adapter's layout and remembers which index it shows.
 */
public class CardItemView extends FrameLayout {

    /**
     * The adapter index bound last; -1 while the card shows nothing.
     */
    private int mBoundIndex = -1;

    public CardItemView(Context context) {
        this(context, null);
    }

    public CardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void inflateContent(int layoutId) {
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
    }

    public int getBoundIndex() {
        return mBoundIndex;
    }

    public void setBoundIndex(int boundIndex) {
        mBoundIndex = boundIndex;
    }
}
