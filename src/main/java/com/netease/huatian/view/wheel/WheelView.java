/*
 * Draws adapter texts as a vertical picker and tracks the selected index, currentItem. The drawn
 * position is currentItem plus scrollOffset, a pixel shift of under one item; scrollBy moves whole
 * items from the offset into currentItem as a drag goes on, and release or setCurrentItem resets
 * the offset to 0. Changes made by dragging, a tap or setCurrentItem reach the listeners through
 * notifyChangingListeners. onDraw reads the adapter only through getItemText, whose null for
 * out-of-range indices ends the list at both sides.
 */
package com.netease.huatian.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: shows a few items of its adapter around the current one, which stands in the
 * middle between two lines. Dragging scrolls the items; on release the wheel stops on the item
 * nearest the middle and tells its listeners when the current item changed.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    private static final int ITEM_HEIGHT_DP = 40;
    private static final int TEXT_SIZE_SP = 17;
    private static final int COLOR_CURRENT = 0xFF333333;
    private static final int COLOR_OTHER = 0xFFAAAAAA;
    private static final int COLOR_LINE = 0xFFDDDDDD;

    private ArrayWheelAdapter<?> adapter;
    private int currentItem;
    private int viewWidth;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * Row height in pixels; with VISIBLE_ITEMS rows it sets the wheel's height, e.g. 5 × 80 = 400
     * px at density 2.
     */
    private final int itemHeight;

    private float lastTouchY;
    /**
     * Pixels the items are shifted from rest; positive moves them down, toward earlier items.
     * scrollBy keeps it under one item and at most half an item past either end.
     */
    private float scrollOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemHeight = dp(ITEM_HEIGHT_DP);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        linePaint.setColor(COLOR_LINE);
        // A hairline of half a dp, never under 1 px: 1.5 px at density 3, 1 px at density 1.5.
        linePaint.setStrokeWidth(Math.max(1, dp(1) / 2f));
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        // The index is brought into the new adapter's range (0 for an empty one) without calling
        // the listeners.
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public ArrayWheelAdapter<?> getViewAdapter() {
        return adapter;
    }

    /**
     * Width of the wheel in dp; 0 (the default) takes the width that the layout gives.
     */
    public void setViewWidth(int widthDp) {
        this.viewWidth = widthDp;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * An index out of range is put in range; listeners hear of it only when the item changes.
     * The wheel has no animation, so animated is taken as a plain move.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, count - 1));
        // Reset even when the index stays, so a drag released near its start snaps back to rest.
        scrollOffset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        if (listener != null && !changingListeners.contains(listener)) {
            changingListeners.add(listener);
        }
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        // Looping over a copy lets a listener add or remove listeners, itself included, from
        // onChanged.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A set dp width is asked for and capped by an AT_MOST limit: viewWidth 100 at density 2
        // under AT_MOST 300 gives 200. EXACTLY always wins; without a set width the wheel fills
        // any limit given.
        int wantedWidth = viewWidth > 0 ? dp(viewWidth) : getSuggestedMinimumWidth();
        int wantedHeight = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        int width = viewWidth > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                ? resolveSize(wantedWidth, widthMeasureSpec)
                : MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? wantedWidth : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        float centerX = getWidth() / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float top = centerY - itemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        if (count == 0) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moves the baseline so the text's middle sits on y: ascent −30 and descent 8 give a shift
        // of 11.
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        // half is 3, so seven rows are tried: the five visible plus one beyond each edge, which a
        // partial drag slides into view.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            CharSequence text = adapter.getItemText(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            float distance = Math.abs(y - centerY) / itemHeight;
            textPaint.setColor(distance < 0.5f ? COLOR_CURRENT : COLOR_OTHER);
            // Fades rows by distance from the middle, down to 30%: distance 2 gives 255 × (1 −
            // 2/4) = 127, distance 3 stays at 76.
            textPaint.setAlpha((int) (255 * Math.max(0.3f, 1f - distance / (half + 1))));
            canvas.drawText(text, 0, text.length(), centerX, y + baselineShift, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollBy(event.getY() - lastTouchY);
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int tapped = 0;
                // A press lifted within 200 ms without the items moving a pixel counts as a tap.
                if (Math.abs(scrollOffset) < 1 && event.getEventTime() - event.getDownTime() < 200) {
                    // a tap above or below the middle moves to the item tapped
                    float centerY = getHeight() / 2f;
                    // With a 400 px height and 80 px rows, y = 290 gives round(90 / 80) = 1, the
                    // next item; a tap on the middle row gives 0 and falls back to the offset.
                    tapped = Math.round((event.getY() - centerY) / itemHeight);
                }
                // After a drag the leftover offset rounds to the nearest row: −50 px with 80 px
                // rows gives +1, the next item, while −30 gives 0.
                int steps = tapped != 0 ? tapped : -Math.round(scrollOffset / itemHeight);
                scrollOffset = 0;
                setCurrentItem(currentItem + steps);
                return true;
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Moves the items by dy pixels; whole items scrolled past become the new current item.
     */
    private void scrollBy(float dy) {
        int count = getItemsCount();
        scrollOffset += dy;
        // The cast truncates toward zero, so only whole items become steps: an offset of 90 px
        // with 80 px rows gives −1, the previous item, leaving 10 px.
        int steps = -(int) (scrollOffset / itemHeight);
        if (steps != 0) {
            // The offset is corrected only by the items actually moved, so at an end the extra
            // shift remains for the limits below.
            int target = Math.max(0, Math.min(currentItem + steps, count - 1));
            int moved = target - currentItem;
            scrollOffset += moved * itemHeight;
            if (moved != 0) {
                int old = currentItem;
                currentItem = target;
                notifyChangingListeners(old, currentItem);
            }
        }
        // no scrolling past the first or the last item
        if (currentItem == 0 && scrollOffset > 0) {
            scrollOffset = Math.min(scrollOffset, itemHeight / 2f);
        }
        if (currentItem == count - 1 && scrollOffset < 0) {
            scrollOffset = Math.max(scrollOffset, -itemHeight / 2f);
        }
        invalidate();
    }

    private int dp(float value) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 1 dp at density 1.5 becomes 2
        // px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
