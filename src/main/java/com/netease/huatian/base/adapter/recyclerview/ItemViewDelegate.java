package com.netease.huatian.base.adapter.recyclerview;

import android.view.View;

/**
 * One row kind of a {@link MultiItemTypeAdapter}: says which items it shows and binds them.
 */
public interface ItemViewDelegate<T> {

    /**
     * A ready-made row view, or null to inflate {@link #getItemLayoutId()}.
     */
    View getItemView();

    int getItemLayoutId();

    boolean isForViewType(T item, int position);

    void bindViewHolder(ViewHolder holder, T item, int position);
}
