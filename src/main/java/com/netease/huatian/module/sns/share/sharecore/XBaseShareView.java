/*
 * A grid view whose cells are share targets. A subclass supplies the target list, which is cached
 * on first use; a BaseShareAdapter set from outside makes and binds each cell; a tap first runs
 * the caller's click listener and then the target's own share action. setShareAdapter must be
 * called before anything shows, since it is the only place the grid's adapter is installed.
 */
package com.netease.huatian.module.sns.share.sharecore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;

import java.util.ArrayList;

/**
 * A grid of share targets. Subclasses say which targets; the BaseShareAdapter draws each one. A
 * tap first tells the listener set with setOnItemClickListener, then runs the target's share
 * action, which reports to the OnXShareListener.
 */
public abstract class XBaseShareView extends GridView {

    /**
     * Set only by setShareAdapter, together with the ItemAdapter that uses it, so it is never null
     * while a cell is drawn.
     */
    private BaseShareAdapter shareAdapter;
    private OnXShareListener onXShareListener;
    /**
     * Kept apart because the grid's real click listener is the internal one installed in init.
     */
    private OnItemClickListener userItemClickListener;
    /**
     * Cached target list; null means not yet built, or dropped by setShareAdapter so it is
     * rebuilt.
     */
    private ArrayList<XBaseShareItem> shareItems;

    public XBaseShareView(Context context) {
        super(context);
        init();
    }

    public XBaseShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Calls super because setOnItemClickListener is overridden below to only store the
        // caller's listener; going through the override would save this handler as the caller's
        // and nothing would share.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller hears of the tap before the share starts, and the share still runs
                // when no caller listener is set.
                if (userItemClickListener != null) {
                    userItemClickListener.onItemClick(parent, view, position, id);
                }
                // Reads the same cached list the adapter draws from, so the position maps to the
                // tapped cell.
                XBaseShareItem item = getItems().get(position);
                XShareAction action = item.createAction();
                // A target with no action leaves the tap to the caller's listener alone.
                if (action != null) {
                    action.share(item, onXShareListener);
                }
            }
        });
    }

    /**
     * The targets to show, built when the grid is first drawn.
     */
    public abstract ArrayList<XBaseShareItem> getShareItems();

    /**
     * Builds the list once from getShareItems; a null from the subclass becomes an empty list, so
     * the grid shows no cells and clicks never index null.
     */
    private ArrayList<XBaseShareItem> getItems() {
        if (shareItems == null) {
            shareItems = getShareItems();
            if (shareItems == null) {
                shareItems = new ArrayList<>();
            }
        }
        return shareItems;
    }

    public void setShareAdapter(BaseShareAdapter adapter) {
        this.shareAdapter = adapter;
        // Drops the cached targets so the new adapter sees a freshly built list.
        shareItems = null;
        setAdapter(new ItemAdapter());
    }

    public void setOnXShareListener(OnXShareListener listener) {
        this.onXShareListener = listener;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.userItemClickListener = listener;
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return getItems().size();
        }

        @Override
        public Object getItem(int position) {
            return getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The outside adapter makes or reuses the cell, then binds the target at the same
            // position into it.
            View view = shareAdapter.getView(position, LayoutInflater.from(getContext()), convertView, parent);
            shareAdapter.bindView(position, view, getItems().get(position));
            return view;
        }
    }
}
