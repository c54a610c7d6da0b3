/*
 * Gives a RecyclerView list a single row layout: the constructor registers one delegate with
 * MultiItemTypeAdapter that accepts every item, inflates layoutId for new rows and passes each
 * binding to the subclass's convert.
 */
package com.netease.huatian.base.adapter.recyclerview;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * RecyclerView adapter with one row layout for every item.
 */
public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonAdapter(Context context, List<T> datas, final int layoutId) {
        super(context, datas);
        // Registered first and alone, this delegate is index 0, so every row gets view type 0.
        addDelegate(new ItemViewDelegate<T>() {
            @Override
            public View getItemView() {
                // Null makes MultiItemTypeAdapter inflate getItemLayoutId for each new holder.
                return null;
            }

            @Override
            public int getItemLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                return true;
            }

            @Override
            public void bindViewHolder(ViewHolder holder, T item, int position) {
                convert(holder, item, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T item, int position);
}
