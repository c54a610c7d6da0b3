package com.netease.huatian.widget.state;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates the layout mapped to each state into the container, and reports a state as
 * available only when it has a layout mapped.
 */
public class LayoutResStateViewProvider implements StateViewHandler.StateViewProvider {
    private SparseIntArray layoutIds;
    private ViewGroup container;

    public LayoutResStateViewProvider(SparseIntArray layoutIds, ViewGroup container) {
        this.layoutIds = layoutIds;
        this.container = container;
    }

    @Override
    public View createView(int state) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // An unmapped state yields layout id 0 from SparseIntArray.get.
        View view = inflater.inflate(layoutIds.get(state), container, false);
        // Added to the container hidden; the handler decides when it becomes visible.
        view.setVisibility(View.GONE);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isStateAvailable(int state) {
        return layoutIds.get(state) != 0;
    }
}
