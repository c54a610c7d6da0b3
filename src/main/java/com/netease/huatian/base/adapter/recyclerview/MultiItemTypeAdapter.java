/*
 * Lets a RecyclerView show items of several row kinds. Delegates are added in order;
 * getItemViewType returns the index of the first delegate that accepts an item, onCreateViewHolder
 * builds a holder from that delegate's ready view or layout, and onBindViewHolder hands the holder
 * back to the same delegate. The data list is shared with subclasses and may be null.
 */
package com.netease.huatian.base.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose rows are drawn by delegates; the view type of a row is the index of
 * the first delegate that takes its item.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context context;
    protected List<T> datas;
    private final List<ItemViewDelegate<T>> delegates = new ArrayList<ItemViewDelegate<T>>();

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    public MultiItemTypeAdapter<T> addDelegate(ItemViewDelegate<T> delegate) {
        delegates.add(delegate);
        return this;
    }

    public void setData(List<T> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        T item = datas.get(position);
        // The order of addDelegate calls decides overlaps: behind a catch-all delegate at index 0,
        // a later, narrower delegate is never chosen.
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate for item at position " + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a delegate index from getItemViewType; addDelegate only appends, so indices
        // handed out earlier stay valid.
        ItemViewDelegate<T> delegate = delegates.get(viewType);
        View itemView = delegate.getItemView();
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(delegate.getItemLayoutId(), parent, false);
        }
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Uses the holder's stored view type rather than asking the delegates again for this
        // position.
        delegates.get(holder.getItemViewType()).bindViewHolder(holder, datas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows, so setData(null) empties the list.
        return datas == null ? 0 : datas.size();
    }
}
