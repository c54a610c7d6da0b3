/*
 * Single-view-type layer over HeaderAdapter. It binds every data holder through
 * ItemViewHolder.bindView with the item from getItem, and wires click and long-click callbacks
 * that report data positions, meaning adapter positions minus the header count. It also tracks one
 * selected data position and redraws the old and new rows when that changes. initContext must run
 * before inflateItemView or any binding, because both use the context and inflater it stores.
 */
package com.netease.huatian.widget.recyclerview;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.huatian.widget.listener.OnItemClickListener;
import com.netease.huatian.widget.listener.OnItemLongClickListener;

import java.util.List;

public abstract class CommonAdapter extends HeaderAdapter<ItemViewHolder> {

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    /**
     * -1 means nothing is selected; notifyPositionsChanged skips it when it is the old position.
     */
    private int selectedPosition = -1;

    private Context context;
    private LayoutInflater layoutInflater;

    public abstract Object getItem(int position);

    public abstract boolean isPositionOutOfBounds(int position);

    /**
     * Inverse of toDataPosition: with 2 headers, data position 0 is adapter position 2.
     */
    public int toAdapterPosition(int position) {
        return position + getHeaderCount();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public OnItemLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public View inflateItemView(@LayoutRes int resId, ViewGroup parent) {
        return layoutInflater.inflate(resId, parent, false);
    }

    public void initContext(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public boolean isSelected(int position) {
        return this.selectedPosition == position;
    }

    public void notifyPositionsChanged(int position1, int position2) {
        if (position1 != -1) {
            notifyItemChanged(toAdapterPosition(position1));
        }
        notifyItemChanged(toAdapterPosition(position2));
    }

    @Override
    public void attachItemListeners(final ItemViewHolder holder, int viewType) {
        // Set once per holder at creation. The callback is read at click time, so listeners
        // registered later still fire, and the position comes from the holder's current adapter
        // position. A holder at NO_POSITION (-1) maps to a negative data position, which
        // isPositionOutOfBounds has to reject.
        holder.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getOnItemClickListener() == null) {
                    return;
                }
                int position = getDataPosition(holder);
                if (isPositionOutOfBounds(position)){
                    return;
                }
                getOnItemClickListener().onItemClick(view, position);
            }
        });
        holder.setOnItemLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (getOnItemLongClickListener() == null) {
                    // Returning false leaves the long press unconsumed, so a normal click can
                    // still follow on release.
                    return false;
                }
                int position = getDataPosition(holder);
                if (isPositionOutOfBounds(position)){
                    return false;
                }
                return getOnItemLongClickListener().onItemLongClick(view, position);
            }
        });
    }

    public void bindItem(ItemViewHolder holder, int position) {
        holder.bindView(getContext2(), getItem(position), position);
    }

    public void bindItemWithPayloads(ItemViewHolder holder, int position, List payloads) {
        holder.bindViewWithPayloads(getContext2(), getItem(position), position, payloads);
    }

    @Override
    public int getBasicItemType(int position) {
        // 0 is above BASE_ITEM_TYPE_BASIC, so it passes HeaderAdapter's view-type check.
        return 0;
    }

    @Override
    public final void onBindItemViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public final void onBindItemViewHolderWithPayloads(ItemViewHolder holder, int position, List payloads) {
        bindItemWithPayloads(holder, position, payloads);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    /**
     * Returns false and notifies nothing when the position is already selected. Otherwise both
     * rows are rebound: moving from 1 to 3 with one header rebinds adapter positions 2 and 4.
     */
    public boolean setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        if (oldPosition == position) {
            return false;
        }
        this.selectedPosition = position;
        notifyPositionsChanged(oldPosition, position);
        return true;
    }

    @Override
    public Context getContext2() {
        return context;
    }
}
