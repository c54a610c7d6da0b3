/*
 * Lays out adapter items left to right in rows of a set item count, stacks the rows downward and
 * lets the whole block scroll sideways. onLayoutChildren measures every non-GONE item and gives
 * each a rect in content coordinates, stored both in itemRects and in the Row and Item lists. It
 * calls finishRow to close each row, which vertically centres the row's shorter items. layoutRows
 * then attaches the recorded views at their rects minus scrollX. scrollHorizontallyBy clamps
 * scrollX against totalWidth and re-runs layoutRows, so it relies on the rows from the last layout
 * pass.
 */
package com.netease.huatian.view.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Method to use in the Activity:
 * RecyclerView.LayoutManager recyclerViewLayoutManager = new HorizontalFlowLayoutManager();
 * <p/>
 * recyclerView.setLayoutManager(recyclerViewLayoutManager);
 */

public class HorizontalFlowLayoutManager extends RecyclerView.LayoutManager {
    private static final String TAG = "HorizontalFlowLayoutManager";
    final HorizontalFlowLayoutManager self = this;
    protected int viewportWidth;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    /**
     * Number of items a row takes before the next item opens a new row; it stays 0 until
     * setMaxRowItems is called.
     */
    private int maxRowItems;
    /**
     * Horizontal scroll offset in pixels, reset to 0 when the adapter is empty.
     */
    private int scrollX = 0;
    /**
     * -1 means no row limit; otherwise layout stops once rowCount passes it, and the row that
     * passed it is never recorded.
     */
    private int maxRows = -1;
    /**
     * Sum of row heights, raised after layout to at least the height inside the padding.
     */
    protected int totalHeight = 0;
    /**
     * Width of the widest row, without padding; it bounds horizontal scrolling.
     */
    protected int totalWidth = 0;

    private Row currentRow = new Row();
    private List<Row> rows = new ArrayList<Row>();

    /**
     * Rect per adapter position in content coordinates, with paddingLeft included and scrollX not
     * subtracted.
     */
    private SparseArray<Rect> itemRects = new SparseArray<>();

    public HorizontalFlowLayoutManager() {
        // Auto-measure lets RecyclerView measure itself by running layout, so wrap_content sizes
        // follow these rows.
        this.setAutoMeasureEnabled(true);
    }

    private void layoutRows(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Pre-layout passes attach nothing; only the real pass places views.
        if (state.isPreLayout()) return;

        if (getItemCount() == 0) {
            return;
        }

        Rect displayRect = new Rect(getPaddingLeft() + scrollX, getPaddingTop(), getWidth() - getPaddingRight() + scrollX, getHeight() - getPaddingBottom());

        for (int i = 0; i < rows.size(); i++) {

            Row row = rows.get(i);

            float top = row.top;

            float height = row.height;

            List<Item> items = row.items;

            for (int j = 0; j < items.size(); ++j) {
                View view = items.get(j).view;
                measureChildWithMargins(view, 0, 0);

                addView(view);
                Rect rect = items.get(j).rect;

                // Subtracting scrollX turns content coordinates into on-screen ones, so an item at
                // left 400 with scrollX 150 lands at 250.
                layoutDecoratedWithMargins(view, rect.left - scrollX, rect.top, rect.right - scrollX, rect.bottom);
            }
        }



    }

    /**
     * Vertically centres each item of currentRow within the row height and writes the new rect to
     * itemRects and the Item. It then moves the row into rows and starts an empty one. Example:
     * row top 20, row height 60 and item height 40 give a new top of 20+(60-40)/2=30, with the
     * bottom at 30 plus the item's measured height.
     */
    private void finishRow() {

        List<Item> items = currentRow.items;

        for (int i = 0; i < items.size(); ++i) {
            Item item = items.get(i);
            View view = item.view;
            int index = getPosition(view);
            //原数据是基于顶部对齐的
            if (itemRects.get(index).top >= currentRow.top + (currentRow.height - items.get(i).height) / 2) {
                continue;
            }
            Rect rect = itemRects.get(index);

            if (rect == null) {
                rect = new Rect();
            }

            rect.set(itemRects.get(index).left, (int) (currentRow.top + (currentRow.height - items.get(i).height) / 2), itemRects.get(index).right, (int) (currentRow.top + (currentRow.height - items.get(i).height) / 2 + getDecoratedMeasuredHeight(view)));
            itemRects.put(index, rect);


            item.setRect(rect);
            items.set(i, item);
        }

        currentRow.items = items;

        rows.add(currentRow);
        currentRow = new Row();
    }


    private int getAvailableHeight() {
        return self.getHeight() - self.getPaddingBottom() - self.getPaddingTop();
    }

    public int getAvailableWidth() {
        return self.getWidth() - self.getPaddingLeft() - self.getPaddingRight();
    }

    public void setMaxRowItems(int maxRowItems) {
        this.maxRowItems = maxRowItems;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        Log.d(TAG, "onLayoutChildren");

        // Each pass rebuilds everything from position 0: the row lists, rects and attached views
        // are dropped first.
        totalHeight = 0;
        totalWidth = 0;
        int top = getPaddingTop();

        // Reset data structure
        currentRow = new Row();
        rows.clear();
        itemRects.clear();
        removeAllViews();

        //如果没有数据,清除所有的视图并且重置scrollX以达到顶部
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            scrollX = 0;
            return;
        }

        //如果正在进行sliding的操作,忽略部分重新布局
        if (getChildCount() == 0 && state.isPreLayout()) {
            return;
        }

        detachAndScrapAttachedViews(recycler);

        //计算常量
        if (getChildCount() == 0) { //第一次或者空数据
            viewportWidth = getWidth();
            getHeight();
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            paddingTop = getPaddingTop();
        }

        // left is the x within the current row, topOffset the row's top (starting at paddingTop),
        // curViewHeight the tallest item in the row so far, and lastRowIndex how many items the
        // row holds.
        int left = 0;
        int curViewHeight = 0;
        int topOffset = top;
        int lastRowIndex = 0;
        int rowCount = 0;
        int i = 0;

        while (i < getItemCount()) {
            Log.d(TAG, "index:" + i);
            View view = recycler.getViewForPosition(i);
            // GONE items get no rect and take no space in any row.
            if (View.GONE == view.getVisibility()) {
                i++;
                continue;
            }
            measureChildWithMargins(view, 0, 0);

            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);


            // Row full, so this item opens a new row. Example: with maxRowItems 3, items 0 to 2
            // fill the first row and item 3 lands here, placed below the first row by that row's
            // tallest height. i is bumped first, so i-1 is this item's position.
            if (lastRowIndex >= maxRowItems) {
                ++i;
                ++rowCount;
                if (left > totalWidth) {
                    totalWidth = left;
                }

                if (maxRows != -1 && rowCount > maxRows) {
                    break;
                }
                finishRow();
                // the new row starts below the finished one
                topOffset = topOffset + curViewHeight;
                totalHeight += curViewHeight;
                left = 0;

                Rect rect = itemRects.get(i - 1);

                if (rect == null) {
                    rect = new Rect();
                }

                rect.set(left + paddingLeft, topOffset, left + width + paddingLeft, topOffset + height);
                itemRects.put(i - 1, rect);

                currentRow.addItem(new Item(height, view, rect));
                currentRow.setTop(topOffset);
                currentRow.setHeight(height);

                left += width;
                curViewHeight = height;
                lastRowIndex = 1;

            } else {
                ++lastRowIndex;

                Rect rect = itemRects.get(i);

                if (rect == null) {
                    rect = new Rect();
                }

                rect.set(left + paddingLeft, topOffset, left + width + paddingLeft, topOffset + height);
                left += width;
                ++i;

                itemRects.put(i - 1, rect);

                // The row's height follows its tallest item; finishRow later centres the shorter
                // ones against it.
                curViewHeight = Math.max(curViewHeight, height);
                currentRow.addItem(new Item(height, view, rect));
                currentRow.setTop(topOffset);
                currentRow.setHeight(curViewHeight);

            }


            // 到了最后一个
            if (i == getItemCount()) {
                // The last item closes the open row here, because no later item exists to reach
                // the full-row branch.
                ++rowCount;

                if (left > totalWidth) {
                    totalWidth = left;
                }

                if (maxRows != -1 && rowCount > maxRows) {
                    break;
                }

                finishRow();
                totalHeight += curViewHeight;
            }


        }


        // Never less than the height inside the padding, so a short block still fills the view.
        totalHeight = Math.max(totalHeight, getAvailableHeight());
        Log.d(TAG, "onLayoutChildren totalHeight:" + totalHeight);

        layoutRows(recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {

        Log.d("TAG", "totalWidth:" + totalWidth);
        // Keeps scrollX within 0..max(0, totalWidth - available width). Example: totalWidth 500, available
        // 300, scrollX 0 gives a range of 0..200, so a dx of 250 is cut to 200.
        if (scrollX + dx < 0) {
            dx = -scrollX;
        } else if (scrollX + dx > Math.max(0, totalWidth - getAvailableWidth())) {
            dx = Math.max(0, totalWidth - getAvailableWidth()) - scrollX;
        }
        scrollX += dx;
        // Moves the attached children at once; layoutRows then re-places every recorded view from
        // its rect and the new scrollX.
        offsetChildrenHorizontal(-dx);

        layoutRows(recycler, state);

        // Returning the clamped dx tells RecyclerView how much scroll was used; less than asked
        // means an edge was reached.
        return dx;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    /**
     * One laid-out row: its top, the decorated height of its tallest item, and its items from left
     * to right.
     */
    public class Row {
        float top;
        float height;
        List<Item> items = new ArrayList<Item>();

        public void addItem(Item item) {
            items.add(item);
        }

        public void setTop(float top) {
            this.top = top;
        }

        public void setHeight(float height) {
            this.height = height;
        }
    }

    /**
     * A view with its decorated measured height and its rect, which finishRow may replace with a
     * centred one.
     */
    public class Item {
        int height;
        View view;
        Rect rect;

        public Item(int height, View view, Rect rect) {
            this.height = height;
            this.view = view;
            this.rect = rect;
        }

        public void setRect(Rect rect) {
            this.rect = rect;
        }
    }

}
