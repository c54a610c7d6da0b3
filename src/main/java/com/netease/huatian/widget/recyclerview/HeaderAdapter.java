/*
 * Lays out header views, then data items, then footer views as one list. With h headers and d
 * items, adapter positions 0..h-1 are headers, h..h+d-1 are data and the rest are footers. Headers
 * and footers are plain Views kept in SparseArrayCompat maps whose keys also serve as their view
 * types, taken from reserved ranges at the bottom of the int range. Subclasses supply data through
 * getDataCount, getBasicItemType, createDataViewHolder and the bind hooks, all using data
 * positions. Rows that isFullSpanPosition marks take the whole row in GridLayoutManager and
 * StaggeredGridLayoutManager.
 */
package com.netease.huatian.widget.recyclerview;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.huatian.widget.view.state.FooterLoadStateView;

import java.util.List;

/**
 * 包含头部和底部的适配器
 * 使用时，要特别注意getItemCount(),getItemViewType(),onCreateViewHolder,onBindViewHolder的方法的重写
 * 使用时，要特别注意HeaderAdapter getDataCount,getBasicItemType,createDataViewHolder,onBindItemViewHolder
 */
public abstract class HeaderAdapter<VH extends RecyclerView.ViewHolder> extends BaseAdapter {

    /**
     * Whether header and footer rows span every column; both start false.
     */
    private boolean headerFullSpan = false;
    private boolean footerFullSpan = false;

    public abstract Context getContext2();

    /**
     * 用来存放HeaderView
     */
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<View>();

    /**
     * 用来存放FooterView
     */
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<View>();


    public void setFooterFullSpan(boolean fullSpan) {
        this.footerFullSpan = fullSpan;
    }

    public abstract int getBasicItemType(int position);

    public abstract int getDataCount();

    public abstract VH createDataViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(VH basicItemViewHolder, int position);

    public abstract void onBindItemViewHolderWithPayloads(VH basicItemViewHolder, int position, List payloads);

    public abstract void attachItemListeners(VH basicItemViewHolder, int viewType);

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Staggered grids have no span lookup, so full span is set on each holder's layout params
        // as it attaches.
        if (isFullSpanPosition(holder.getLayoutPosition())) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    //**************************HeaderView or FooterView 方法定义**************************//

    public int getFooterCount() {
        return footerViews.size();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    /**
     * 移除FooterView
     *
     * @param v footerView
     */
    public void removeFooterView(View v) {
        // A view not registered as a footer is ignored. A footer sits after all headers and data:
        // with 2 headers and 5 items, footer index 1 is at adapter position 8.
        int index = footerViews.indexOfValue(v);
        if (index != -1) {
            footerViews.removeAt(index);
            notifyItemRemoved((getHeaderCount() + getDataCount() + index));
        }
    }

    /**
     * 移除HeaderView
     *
     * @param v headerView
     */
    public void removeHeaderView(View v) {
        int index = headerViews.indexOfValue(v);
        if (index != -1) {
            headerViews.removeAt(index);
            // A header's index is its adapter position, because headers come first.
            notifyItemRemoved(index);
        }
    }

    public boolean hasHeaderView(View v) {
        return headerViews.indexOfValue(v) != -1;
    }

    /**
     * Shows the load state on the load-state footer (FooterLoadStateView) among the footers; 0,
     * no load state, takes that footer out, so only the other footers stay.
     */
    public void setLoadState(int state) {
        // Walks backwards so that removing a footer does not shift entries not yet visited.
        for (int i = footerViews.size() - 1; i >= 0; i--) {
            View footer = footerViews.valueAt(i);
            if (footer instanceof FooterLoadStateView) {
                if (state == 0) {
                    removeFooterView(footer);
                } else {
                    ((FooterLoadStateView) footer).setLoadState(state);
                }
            }
        }
    }

    /**
     * 添加HeadView
     */
    public void addHeaderView(View v) {
        addHeaderView(v, false);
    }

    /**
     * 添加FooterView
     */
    public void addFooterView(View v) {
        addFooterView(v, false);
    }

    /**
     * 添加FooterView
     */
    public void addFooterView(View v, boolean scroll2New) {
        // 自己定义起始位置，防止和headerViews的key冲突
        footerViews.put(footerViews.size() == 0 ? BASE_ITEM_TYPE_FOOTER : footerViews.keyAt(footerViews.size() - 1) + 1, v);
        // The new key is one past the last footer key (the first is BASE_ITEM_TYPE_FOOTER), so the
        // footer sorts last and sits at the final adapter position, which is the one notified and
        // optionally scrolled to.
        notifyItemInserted(getItemCount() - 1);
        if (scroll2New) {
            scrollToPosition(getItemCount() - 1);
        }
    }

    /**
     * 添加HeaderView
     */
    public void addHeaderView(View v, boolean scroll2New) {
        // 自己定义起始位置，防止和footerViews的key冲突
        headerViews.put(headerViews.size() == 0 ? BASE_ITEM_TYPE_HEADER : headerViews.keyAt(headerViews.size() - 1) + 1, v);
        // Headers use the same scheme: the new header gets the highest header key, so its index,
        // size - 1, is also its adapter position.
        notifyItemInserted(headerViews.size() - 1);
        if (scroll2New) {
            scrollToPosition(headerViews.size() - 1);
        }
    }

    //**************************RecyclerView.Adapter  方法重写**************************//

    @Override
    @Deprecated
    public final int getItemViewType(int position) {
        // Header and footer types are their map keys; with 2 headers and 5 items, position 7
        // returns the key of footer 0. Data types must be above BASE_ITEM_TYPE_BASIC so they never
        // collide with those keys, and anything lower throws.
        if (isHeaderPosition(position)) {
            return headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            return footerViews.keyAt(position - getHeaderCount() - getDataCount());
        } else {
            int basicItemType = getBasicItemType(toDataPosition(position));
            if (basicItemType <= BASE_ITEM_TYPE_BASIC) {
                throw new IllegalStateException("HeaderRecyclerViewAdapter offsets your BasicItemType by " + BASE_ITEM_TYPE_BASIC + ".");
            }
            return basicItemType;
        }
    }

    @Override
    @Deprecated
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getDataCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Read at attach time, so the layout manager must be set on the RecyclerView before this
        // adapter for grid spans to be adjusted.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            // The existing lookup is wrapped. Full-span rows take getSpanCount() columns; other
            // rows ask the original lookup with their data position, or take 1 column if there was
            // no lookup.
            final GridLayoutManager.SpanSizeLookup originalLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isFullSpanPosition(position)) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return originalLookup != null ? originalLookup.getSpanSize(toDataPosition(position)) : 1;
                }
            });
        }
    }

    protected boolean isFullSpanPosition(int pos) {
        if (isHeaderPosition(pos)) {
            return headerFullSpan;
        } else if (isFooterPosition(pos)) {
            return footerFullSpan;
        }
        // Data rows defer to isFullSpanItem with their data position; by default nothing is full
        // span.
        return isFullSpanItem(toDataPosition(pos));
    }

    protected boolean isFullSpanItem(int pos) {
        return false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position)) {
            onBindHeaderView((ContainerViewHolder) holder, position);
        } else if (isFooterPosition(position)) {
            onBindFooterView((ContainerViewHolder) holder, position);
        } else {
            bindDataViewHolder(holder, position);
        }
    }

    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItemViewHolder((VH) holder, toDataPosition(position));
    }

    protected void bindDataViewHolderWithPayloads(RecyclerView.ViewHolder holder, int position, List payloads) {
        onBindItemViewHolderWithPayloads((VH) holder, toDataPosition(position), payloads);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Null or empty payloads mean a full bind through the two-argument overload. Headers and
        // footers get the same hooks whether or not payloads are present.
        if (payloads == null || payloads.isEmpty()) {
            this.onBindViewHolder(holder, position);
        } else {
            if (isHeaderPosition(position)) {
                onBindHeaderView((ContainerViewHolder) holder, position);
            } else if (isFooterPosition(position)) {
                onBindFooterView((ContainerViewHolder) holder, position);
            } else {
                bindDataViewHolderWithPayloads(holder, position, payloads);
            }
        }
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // header/footer 的viewType就是它们在SparseArrayCompat中的key
        if (headerViews.get(viewType) != null) {
            return createHeaderFooterViewHolder(headerViews.get(viewType));
        } else if (footerViews.get(viewType) != null) {
            return createHeaderFooterViewHolder(footerViews.get(viewType));
        }
        VH basicItemViewHolder = createDataViewHolder(parent, viewType);
        attachItemListeners(basicItemViewHolder, viewType);
        return basicItemViewHolder;
    }


    //**************************Item 的类型描述**************************//

    public static final int BASE_ITEM_TYPE_HEADER = -2147483648; // int的最小负值
    public static final int BASE_ITEM_TYPE_FOOTER = BASE_ITEM_TYPE_HEADER + 100000; // 前100000个key留给header
    public static final int BASE_ITEM_TYPE_BASIC = BASE_ITEM_TYPE_HEADER + 200000; // 此值及以下留给header和footer

    //**************************关于position的转化**************************//

    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    public boolean isFooterPosition(int position) {
        // Any position at or past h + d counts as a footer.
        return position >= getHeaderCount() + getDataCount();
    }

    public int toDataPosition(int position) {
        return position - getHeaderCount();
    }

    public int getDataPosition(RecyclerView.ViewHolder viewHolder) {
        // Gives a negative data position when the holder's adapter position is NO_POSITION (-1).
        return toDataPosition(viewHolder.getAdapterPosition());
    }

    //**************************创建ViewHolder**************************//

    private RecyclerView.ViewHolder createHeaderFooterViewHolder(View view) {
        // view只能有一个父容器，先从原父容器中移除
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        // A new FrameLayout, match-parent wide and wrap-content high, wraps the view each time a
        // holder is created. It is built with getContext2(), so the subclass must have a context
        // by then.
        ViewGroup containerLayout = createContainerLayout();

        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLayout.addView(view, layoutParams);
        return new ContainerViewHolder(containerLayout, view);
    }

    private ViewGroup createContainerLayout() {
        ViewGroup parentLayout = new FrameLayout(getContext2());
        parentLayout
                .setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        return parentLayout;
    }


    //**************************回调方法**************************//
    public void onBindHeaderView(ContainerViewHolder holder, int position) {
    }

    /**
     * Empty hooks for subclasses; the position passed is the adapter position, not a data
     * position.
     */
    public void onBindFooterView(ContainerViewHolder holder, int position) {
    }


    //用于将外部item添加到的容器中
    public static class ContainerViewHolder extends RecyclerView.ViewHolder {
        /**
         * container is the FrameLayout used as itemView; view is the registered header or footer
         * inside it.
         */
        public View container;
        public View view;

        public ContainerViewHolder(View container, View view) {
            super(container);
            this.container = container;
            this.view = view;
        }
    }
}
