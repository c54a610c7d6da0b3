/*
 * Generic ViewHolder with empty bind hooks for subclasses and a typed findView. The adapter
 * installs item click and long-click listeners on itemView, and child views can send their clicks
 * to the same item click listener.
 */
package com.netease.huatian.widget.recyclerview;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * 列表项的通用ViewHolder
 */
public class ItemViewHolder<T> extends RecyclerView.ViewHolder {


    View.OnClickListener onItemClickListener;
    View.OnLongClickListener onItemLongClickListener;

    public ItemViewHolder(View v) {
        super(v);
        // Tagging the root view with its holder lets code that has only the view get the holder
        // back through getTag().
        v.setTag(this);
    }


    public <V extends View> V findView(@IdRes int id) {
        // Unchecked cast: a wrong V fails with ClassCastException where the result is assigned.
        return (V) itemView.findViewById(id);
    }

    public Context getContext3() {
        return itemView.getContext();
    }

    public void bindView(Context context, T item, int position) {
    }

    public void bindViewWithPayloads(Context context, T item, int position, List payloads) {

    }

    View.OnClickListener defaultClickListener;

    /**
     * Created lazily and shared by every child bound through bindClickListener. It reads
     * onItemClickListener at click time, so children bound before the adapter sets it still reach
     * it, and clicks are dropped while it is null.
     */
    public View.OnClickListener getClickListener() {
        if (defaultClickListener == null) {
            defaultClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(v);
                    }
                }
            };
        }
        return defaultClickListener;
    }

    public void bindClickListener(View view) {
        view.setOnClickListener(getClickListener());
    }

    public void setOnItemClickListener(View.OnClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        itemView.setOnClickListener(onItemClickListener);
    }

    public void setOnItemLongClickListener(View.OnLongClickListener itemLongClickListener) {
        this.onItemLongClickListener = itemLongClickListener;
        itemView.setOnLongClickListener(itemLongClickListener);
    }

}
