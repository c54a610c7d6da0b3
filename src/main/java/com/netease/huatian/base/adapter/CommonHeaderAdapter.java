/*
 * Maps each outer position to a header, an inner item or a footer by counting: headers first, then
 * the inner items, then footers. Each header and footer view gets its own view type, which
 * onCreateViewHolder turns back into that view. Other types and all binding go to the inner
 * adapter, with the header count subtracted from the position. Inner changes are forwarded shifted
 * by the header count, and in a grid the fixed views span a full row.
 */
package com.netease.huatian.base.adapter;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Wraps a RecyclerView adapter and shows header views before its items and footer views after
 * them. Positions given to notifyItem* are positions of this adapter (headers included).
 */
public class CommonHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header types count up from Integer.MIN_VALUE, and footer types from 100000 above it, one per
     * added view, so the inner adapter's view types must lie outside these ranges.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 100000;

    private final RecyclerView.Adapter inner;
    private final SparseArrayCompat<View> headers = new SparseArrayCompat<View>();
    private final SparseArrayCompat<View> footers = new SparseArrayCompat<View>();
    private int nextHeaderType = TYPE_HEADER;
    private int nextFooterType = TYPE_FOOTER;

    public CommonHeaderAdapter(RecyclerView.Adapter inner) {
        this.inner = inner;
        // Inner positions are shifted by the header count, so with two headers an insert at inner
        // position 0 is reported at position 2.
        inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View view) {
        // Adding a view that is already a header is ignored.
        if (headers.indexOfValue(view) < 0) {
            // Keys only grow and SparseArrayCompat keeps its keys sorted, so headers show in the
            // order they were added.
            headers.put(nextHeaderType++, view);
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        if (footers.indexOfValue(view) < 0) {
            footers.put(nextFooterType++, view);
            notifyDataSetChanged();
        }
    }

    public void removeAllFooters() {
        if (footers.size() > 0) {
            // nextFooterType is not reset, so footers added later get new types.
            footers.clear();
            notifyDataSetChanged();
        }
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    private boolean isHeader(int position) {
        return position < getHeaderCount();
    }

    private boolean isFooter(int position) {
        // With two headers and five inner items, positions 7 and up are footers.
        return position >= getHeaderCount() + inner.getItemCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + inner.getItemCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            // Because the keys are sorted, the position-th key is the type of the position-th
            // header.
            return headers.keyAt(position);
        }
        if (isFooter(position)) {
            // With two headers and five items, position 8 is the second footer, keyAt(1).
            return footers.keyAt(position - getHeaderCount() - inner.getItemCount());
        }
        return inner.getItemViewType(position - getHeaderCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A header or footer type maps straight back to its stored view; any other type belongs to
        // the inner adapter.
        View fixed = headers.get(viewType);
        if (fixed == null) {
            fixed = footers.get(viewType);
        }
        if (fixed != null) {
            return new RecyclerView.ViewHolder(fixed) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are used as given and get no binding.
        if (!isHeader(position) && !isFooter(position)) {
            inner.onBindViewHolder(holder, position - getHeaderCount());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (!isHeader(position) && !isFooter(position)) {
            inner.onBindViewHolder(holder, position - getHeaderCount(), payloads);
        }
    }

    /**
     * In a grid, headers and footers take a whole row.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        inner.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            // The lookup already set is kept and is asked only about inner items, using inner
            // positions.
            final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeader(position) || isFooter(position)) {
                        return grid.getSpanCount();
                    }
                    // With one header in a three-span grid, position 0 takes 3 spans and position
                    // 1 asks the old lookup about inner position 0.
                    return old != null ? old.getSpanSize(position - getHeaderCount()) : 1;
                }
            });
        }
    }
}
