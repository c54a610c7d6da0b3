package com.netease.huatian.view.cardview;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.View;

/**
 * Feeds CardSlidePanel: every card inflates getLayoutId() once and is bound again with bindView
 * each time it moves to a new index.
 */
public abstract class CardAdapter {

    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getLayoutId();

    public abstract int getCount();

    public abstract Object getItem(int index);

    public abstract void bindView(View cardView, int index);

    /**
     * The part of the top card, in the panel's coordinates, where a press may start a drag. The
     * whole card by default.
     */
    public Rect obtainDraggableArea(View backView) {
        return new Rect(backView.getLeft(), backView.getTop(), backView.getRight(), backView.getBottom());
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
