/*
 * Splits a flat item list into ViewPager pages, where each page is a three-column RecyclerView
 * grid of up to six items served by its own subclass-created adapter. setItems copies the data,
 * calls onDataUpdated and then rebuilds every page view and adapter from scratch. Item clicks from
 * any page are forwarded to one listener, with positions relative to that page. The pageViews and
 * adapters lists stay index-aligned, one entry per page.
 */
package com.netease.huatian.module.prop.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.huatian.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseGridViewPagerAdapter<T, K extends BaseQuickAdapter> extends PagerAdapter implements BaseQuickAdapter.OnItemClickListener {

    protected Context context;
    protected List<View> pageViews;
    protected List<T> items;
    /**
     * One adapter per page, in page order; subclasses search these to update rows in place.
     */
    protected List<K> adapters;
    private OnItemClickListener itemClickListener;

    protected abstract K createAdapter(List<T> items);

    public BaseGridViewPagerAdapter(Context context) {
        this.context = context;
        pageViews = new ArrayList<>();
        adapters = new ArrayList<>();
        items = new ArrayList<>();
    }

    public void setItems(@NonNull Collection<T> items) {

        // Passing the adapter's own list is skipped, because clearing it before addAll would empty
        // it.
        if (items != this.items) {
            this.items.clear();
            this.items.addAll(items);
            onDataUpdated();
            buildPages();
        }
    }

    protected void onDataUpdated() {
    }

    // Splits the items into pages of six, each shown as a three-column grid.
    private void buildPages() {

        // For example, 13 items give ceil(13/6) = 3 pages; an empty list gives 0 pages.
        int pages = (int) Math.ceil(items.size() * 1.0 / 6);
        View page;
        K adapter;
        RecyclerView grid;
        int start;
        int count;

        pageViews.clear();
        adapters.clear();

        for (int i = 0; i < pages; i++) {

            page = View.inflate(context, R.layout.prop_grid_rv, null);
            start = i * 6;
            // End index of the page's slice, capped at the list size: page 2 of 13 items covers 12
            // to 13, so it holds one item.
            count = start + 6;
            if (count > items.size()) {
                count = items.size();
            }

            // subList is a view into items, so the adapter reads the shared list rather than a
            // copy.
            adapter = createAdapter(items.subList(start, count));
            adapter.setOnItemClickListener(this);

            // The cast relies on the root of prop_grid_rv being a RecyclerView.
            grid = (RecyclerView) page;
            // Three columns, vertical orientation (1), not reversed.
            grid.setLayoutManager(new GridLayoutManager(context, 3, 1, false));
            grid.setAdapter(adapter);

            pageViews.add(page);
            adapters.add(adapter);
        }

        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in pageViews, so instantiateItem can add it again later.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageViews != null ? pageViews.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are prebuilt in buildPages, so this only attaches the stored view.
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces the ViewPager to drop all current pages on notifyDataSetChanged, so rebuilt pages
        // replace the old views.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(adapter, view, position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }
}
