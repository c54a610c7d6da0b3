/*
 * Turns pager scroll callbacks into per-index enter, leave, selected and deselected events for a
 * listener, for an indicator of circleCount items. onPageScrolled first adds the page offset to
 * the page index to get a position. When the scroll state is idle, every index except currentIndex
 * is reported as fully left and deselected, and currentIndex is reported as fully entered and
 * selected. Otherwise it picks the neighbour of the page (wrapping past the end to 0) and reports
 * partial progress on that pair, while every other index is pushed to fully left. percentMap keeps
 * the last progress reported per index so that repeated full-leave events are skipped.
 * setCircleCount resets both maps, so it must be called before scrolling.
 */
package com.netease.huatian.view.indicator;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import net.lucode.hackware.magicindicator.NavigatorHelper;

public class CycleNavigatorHelper {
    /**
     * Compared with the value given to setScrollState; any other value still takes the non-idle
     * branch of onPageScrolled but does not count as dragging in notifyEnter and notifyLeave.
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;

    /**
     * When true, notifyEnter and notifyLeave report every index, not only the current, previous or
     * neighbouring ones.
     */
    private boolean skimOver;
    private int circleCount;

    private SparseBooleanArray enterMap = new SparseBooleanArray();
    private SparseArray<Float> percentMap = new SparseArray<Float>();
    private int scrollState;
    private int currentIndex;
    private int previousIndex;
    /**
     * Position plus offset from the last handled call, used to find the scroll direction and to
     * drop repeated calls.
     */
    private float lastPosition;

    private NavigatorHelper.OnNavigatorScrollListener listener;

    private void notifyDeselected(int index) {
        if (listener != null) {
            listener.onDeselected(index, circleCount);
        }
        // Marks the index as already reported to listener.onDeselected, so the idle pass and onPageSelected
        // skip it until notifySelected clears the flag.
        enterMap.put(index, true);
    }

    private void notifyEnter(int index, float leavePercent, boolean leftToRight, boolean immediately) {
        // Reports only when skimOver is set, the index is the current one, the user is dragging,
        // or the caller forces it; otherwise percentMap is also left unchanged.
        if (skimOver || index == currentIndex || scrollState == SCROLL_STATE_DRAGGING || immediately) {
            if (listener != null) {
                listener.onEnter(index, circleCount, leavePercent, leftToRight);
            }
            // Stores the complement, so entering with 0.3 records 0.7 and a full enter (1) records
            // 0.
            percentMap.put(index, 1 - leavePercent);
        }
    }

    private void notifyLeave(int index, float leavePercent, boolean leftToRight, boolean immediately) {
        // Besides the notifyEnter cases, an index right next to currentIndex is reported while its
        // recorded value is not yet 1, that is, until it has fully left.
        if (skimOver || index == previousIndex || scrollState == SCROLL_STATE_DRAGGING
                || ((index == currentIndex - 1 || index == currentIndex + 1)
                    && percentMap.get(index, 0f) != 1
                )
            || immediately) {

            if (listener != null) {
                listener.onLeave(index, circleCount, leavePercent, leftToRight);
            }
            // Recording 1 here lets the "!= 1f" checks in onPageScrolled skip indices already
            // reported as fully left.
            percentMap.put(index, leavePercent);
        }
    }

    private void notifySelected(int index) {
        if (listener != null) {
            listener.onSelected(index, circleCount);
        }
        enterMap.put(index, false);
    }

    public void setScrollState(int state) {
        scrollState = state;
    }

    /**
     * 页面滚动中。可以通过[1 - percent]推算出滚动过的距离
     */
    public void onPageScrolled(int position, float percent, int positionOffsetPixels) {
        // For example, page 2 with offset 0.25 gives 2.25.
        float currentPosition = position + percent;

        // An unchanged position counts as left to right.
        boolean leftToRight = lastPosition <= currentPosition;
        if (scrollState == SCROLL_STATE_IDLE) { // viewpager非手动滑动
            for (int i = 0; i < circleCount; i++) { // 遍历每个小圆点的状态
                if (i != currentIndex) {
                    if (!enterMap.get(i)) {
                        notifyDeselected(i);
                    }

                    if (percentMap.get(i, 0f) != 1f) {
                        notifyLeave(i, 1, false, true);
                    }
                }
            }
            notifyEnter(currentIndex, 1, false, true);
            notifySelected(currentIndex);

        } else {
            // A repeated call with the same position reports nothing, and lastPosition stays as it
            // is.
            if (currentPosition == lastPosition) {
                return;
            }

            int nextPosition = position + 1; // position：当前被选中的index nextPosition：下一个元素的index
            // With 3 items, page 2 gets neighbour 0.
            if (nextPosition >= circleCount) {
                nextPosition = 0;
            }

            boolean forward = true;
            // An offset of exactly 0 with a non-decreasing position makes the pair page and page -
            // 1, handled by the non-forward branch.
            if (percent == 0 && leftToRight) {
                nextPosition = position - 1;
                forward = false;
            }

            for (int i = 0; i < circleCount; i++) { // 遍历每个小圆点的状态
                // Every index outside the active pair is forced to fully left, unless it is
                // already recorded as 1.
                if (i != position && i != nextPosition) {

                    // leave状态都通知getProgress == 1
                    if (percentMap.get(i, 0f) != 1f) {
                        notifyLeave(i, 1, leftToRight, true);
                    }
                }
            }

            if (forward) {
                if (leftToRight) {
                    // Offset 0.4 here reports the page leaving at 0.4 and its neighbour entering
                    // at 0.4.
                    notifyLeave(position, percent, true, false);
                    notifyEnter(nextPosition, percent, true, false);
                } else {
                    // Scrolling back uses 1 - offset, so offset 0.4 makes the neighbour leave at
                    // 0.6 and the page enter at 0.6.
                    notifyLeave(nextPosition, 1 - percent, false, false);
                    notifyEnter(position, 1 - percent, false, false);
                }
            } else {
                notifyLeave(nextPosition, 1 - percent, true, false);
                notifyEnter(position, 1 - percent, true, false);
            }
        }
        // Stored in both branches; only the early return for an unchanged position skips it.
        lastPosition = currentPosition;
    }

    /**
     * 页面选中
     */
    public void onPageSelected(int position) {
        // notifyLeave reads previousIndex to keep reporting the page that was just left.
        previousIndex = currentIndex;
        currentIndex = position;
        notifySelected(position);

        // Each other index is deselected once; notifyDeselected's flag stops repeats until that
        // index is selected again.
        for (int i = 0; i < circleCount; i++) {
            if (i != currentIndex && !enterMap.get(i)) {
                notifyDeselected(i);
            }
        }
    }

    public void setScrollListener(NavigatorHelper.OnNavigatorScrollListener scrollListener) {
        listener = scrollListener;
    }

    public void setSkimOver(boolean skimOver) {
        this.skimOver = skimOver;
    }

    /**
     * Drops all recorded per-index state, so no progress is carried over to the new count.
     */
    public void setCircleCount(int count) {
        circleCount = count;
        enterMap.clear();
        percentMap.clear();
    }
}
