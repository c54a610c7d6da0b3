/*
 * Lays out gift shop items in a list, three to a row. getCount turns the item list into rows, and
 * getView builds a horizontal row of three GiftShopItemView cells once and caches them in the
 * row's tag. It then binds that row's slice of items into the cells and hides the unused ones. A
 * click on a cell passes its item to the listener set by setOnItemClickListener.
 */
package com.netease.huatian.module.profile.gift.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.netease.huatian.jsonbean.JSONGiftShopList;
import com.netease.huatian.module.profile.gift.view.GiftShopItemView;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;

public class NewGiftShopListAdapter extends BaseAdapter {
    private ArrayList<JSONGiftShopList.JSONGiftShopItem> items;
    private Context context;
    private OnItemClickListener listener;

    private String source;

    public NewGiftShopListAdapter(Context context, ArrayList<JSONGiftShopList.JSONGiftShopItem> items, String source) {
        this.context = context;
        this.items = items;
        this.source = source;
    }

    /**
     * Replaces the list reference rather than its contents, then refreshes the rows.
     */
    public void setItems(ArrayList<JSONGiftShopList.JSONGiftShopItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener resenListener) {
        this.listener = resenListener;
    }

    @Override
    public int getCount() {
        int size = items == null ? 0 : items.size();
        // Rows are the ceiling of size / 3, e.g. 7 items give (7 - 1) / 3 + 1 = 3 rows; the
        // literal 3 has to match COLUMN_NUM.
        return size == 0 ? 0 : (size - 1) / 3 + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns a new list of the row's items, up to three; with 7 items, row 2 covers index 6
        // only.
        int start = position * COLUMN_NUM;
        return new ArrayList<>(items.subList(start, Math.min(items.size(), start + COLUMN_NUM)));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static final int COLUMN_NUM = 3;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ArrayList<GiftShopItemView> itemViews = new ArrayList<>();
        // The first use of a row builds three cells with no side padding and 16 dp bottom padding
        // and stores them in the tag. Recycled rows reuse these cells, so each cell's visibility
        // is set again below.
        if (convertView == null) {
            LinearLayout parentView = new LinearLayout(context);
            parentView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            parentView.setGravity(Gravity.LEFT);
            parentView.setOrientation(LinearLayout.HORIZONTAL);
            parentView.setPadding(Utils.dipToPx(context, 0), 0, Utils
                    .dipToPx(context, 0), Utils.dipToPx(context,
                    16));
            for (int i = 0; i < COLUMN_NUM; i++) {
                GiftShopItemView view = new GiftShopItemView(context, source);
                parentView.addView(view, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                itemViews.add(view);
            }
            convertView = parentView;
            convertView.setTag(itemViews);
        } else {
            itemViews = (ArrayList<GiftShopItemView>) convertView.getTag();
        }
        if (items.size() == 0) {
            return null;
        } else {
            for (int i = 0; i < COLUMN_NUM; i++) {
                int index = position * COLUMN_NUM + i;
                // index + 1 <= size means the index is in range; the cell is made visible again
                // because a recycled row may have hidden it.
                if (index + 1 <= items.size()) {
                    JSONGiftShopList.JSONGiftShopItem item = items.get(index);
                    GiftShopItemView view = itemViews.get(i);
                    view.setVisibility(View.VISIBLE);
                    // The listener field is read at click time, so a listener set after binding
                    // still receives clicks.
                    view.bind(item,new GiftShopItemView.GiftItemClickListener(){

                        @Override
                        public synchronized void onGiftClick(JSONGiftShopList.JSONGiftShopItem item) {
                            if (listener != null) {
                                listener.onItemClick(item);
                            }
                        }
                    });
                } else {
                    // 剩余的格子隐藏
                    for (int j = i; j < COLUMN_NUM; j++){
                        GiftShopItemView view = itemViews.get(j);
                        view.setVisibility(View.GONE);
                    }
                    // From the first out-of-range cell on, the remaining cells are hidden and the
                    // loop stops; in row 2 of 7 items, cell 0 shows item 6 and cells 1 and 2 are
                    // gone.
                    break;
                }
            }
        }
        return convertView;
    }


    public interface OnItemClickListener {
        void onItemClick(JSONGiftShopList.JSONGiftShopItem item);
    }
}
