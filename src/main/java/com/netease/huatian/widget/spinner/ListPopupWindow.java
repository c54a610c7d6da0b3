package com.netease.huatian.widget.spinner;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * <p>A ListPopupWindow anchors itself to a host view and displays a
 * list of choices.</p>
 */
public class ListPopupWindow{

    private PopupWindow mPopup;
    private Context mContext;
    private ListAdapter mAdapter;
    private DropDownListView mDropDownList;
    private View mPromptView;
    private View mAnchorView;

    private int mItemPadding;
    private int mSelectorResId, mDividerResId;
    private OnDropdownChangedListener changedListener;
    private DropDownListViewFactory listViewFactory;
    private DataSetObserver observer;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemSelectedListener itemSelectedListener;

    private boolean mFocusableSet;
    
    /**
     * WRAP_CONTENT is -2 and MATCH_PARENT is -1, and show() compares against those literals.
     */
    private int mDropDownHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    private int mDropDownWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    private int mDropDownHorizontalOffset;

    private int mDropDownVerticalOffset;
    private boolean mDropDownVerticalOffsetSet;

    private boolean mDropDownAlwaysVisible = false;

    private boolean mForceIgnoreOutsideTouch = false;

    /**
     * Upper bound on visible rows for the press-and-hold expansion in ResizePopupRunnable.
     */
    int mListItemExpandMaximum = Integer.MAX_VALUE;

    private int mPromptPosition = 0;

    private final ResizePopupRunnable resizeRunnable = new ResizePopupRunnable();
    private final PopupTouchInterceptor touchInterceptor = new PopupTouchInterceptor();
    private final ListSelectorHider selectorHider = new ListSelectorHider();
    private Handler handler = new Handler();
    private Rect mTempRect = new Rect();
    private boolean enabled = true;

    /**
     * <p>Construct an empty ListPopupWindow.</p>
     *
     * @param context Context used for contained views.
     */
    public ListPopupWindow(Context context) {
        this(context, null, 0,0);

    }
    /**
     * <p>Construct an empty ListPopupWindow.</p>
     *
     * @param context Context used for contained views.
     * @param attrs Attributes from inflating parent views used to style the popup.
     */
    public ListPopupWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    /**
     * <p>Construct an empty ListPopupWindow.</p>
     *
     * @param context Context used for contained views.
     * @param attrs Attributes from inflating parent views used to style the popup.
     * @param defStyleAttr Default style attribute to use for popup content.
     */
    public ListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * <p>Construct an empty ListPopupWindow.</p>
     *
     * @param context Context used for contained views.
     * @param attrs Attributes from inflating parent views used to style the popup.
     * @param defStyleAttr Style attribute for popup content.
     * @param defStyleRes Style resource ID for popup content.
     */
    public ListPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mContext = context;
        mPopup = new PopupWindow(context, attrs);
        // This is the default mode. DropdownSpinner switches to INPUT_METHOD_NOT_NEEDED before
        // each show.
        mPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    /**
     * Sets the width of the popup window.
     *
     * @param width Preferred width of the popup window in pixels.
     */
    public void setWidth(int width) {
        mDropDownWidth = width;
    }

    /**
     * Set the horizontal offset of the popup from its anchor view in pixels.
     * @param offset the horizontal offset of the popup from its anchor.
     */
    public void setHorizontalOffset(int offset) {
        mDropDownHorizontalOffset = offset;
    }

    /**
     * Sets the height used for each item when measuring the list.
     * @param offset the height of one list item in pixels.
     */
    public void setItemPadding(int offset) {
        mItemPadding = offset;
    }

    public void setSelectorResId(int selectorResId) {
        mSelectorResId = selectorResId;
    }
    public void setDividerResId(int dividerResId) {
        mDividerResId = dividerResId;
    }
    public interface OnDropdownChangedListener {
        public void onChanged2();
    }

    /**
     * Control how the popup operates with an input method: one of
     * {@link android.widget.PopupWindow#INPUT_METHOD_FROM_FOCUSABLE},
     * {@link android.widget.PopupWindow#INPUT_METHOD_NEEDED},
     * or {@link android.widget.PopupWindow#INPUT_METHOD_NOT_NEEDED}.
     *
     * @param mode
     */
    public void setInputMethodMode(int mode) {
        mPopup.setInputMethodMode(mode);
    }

    /**
     * Set the position of the hint relative to the list items:
     * 0 for above the list, 1 for below it.
     *
     * @param position the hint position
     */
    public void setHintPosition(int position) {
        mPromptPosition = position;
    }

    /**
     * Set whether the drop down is focusable.
     *
     * @param focusable <code>true</code> if the drop down can accept focus, <code>false</code>
     *                  if the drop down should not take focus.
     */
    public void setFocusable(boolean focusable) {
        // Records that any value was given, even false. If this is never called, the list is built
        // to hijack focus and its selector is hidden after each show.
        mFocusableSet = true;
        mPopup.setFocusable(focusable);
    }

    /**
     * Sets a listener to receive events when a list item is clicked.
     * 
     * @param clickListener Listener to register
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    /**
     * Set a view to anchor the popup to.
     *
     * @param anchor View to anchor the popup to.
     */
    public void setAnchorView(View anchor) {
        mAnchorView = anchor;
    }
    
    public View getAnchorView(){
        return mAnchorView;
    }

    /**
     * Set a background drawable for the popup window.
     *
     * @param drawable Background drawable for the popup window.
     */
    public void setBackgroundDrawable(Drawable drawable) {
        mPopup.setBackgroundDrawable(drawable);
    }

    /**
     * @return The background drawable for the popup window.
     */
    public Drawable getBackground() {
        return mPopup.getBackground();
    }

    /**
     * Provides per-DropDownList control of drop down list creation.
     */
    public interface DropDownListViewFactory {
        /**
         * Factory method that returns an initialized {@link DropDownListView} sub-class.
         *
         * @param context - The {@link Context} used to initialize the view
         * @param isHijacked - Whether this ListView is hijacking focus
         */
        public DropDownListView createDropDownListView(Context context, boolean isHijacked);
    }

    /**
     * <p>Builds the popup window's content if needed and returns the height the popup
     * should have.</p>
     */
    private int measureContentHeight() {
        int otherHeights;

        // The list is built only when absent: on the first show and after each dismiss(), which
        // drops it. Later resizes reuse the existing content.
        if (mDropDownList == null) {

            final Context context = mContext;
            if (listViewFactory != null) {
                mDropDownList = listViewFactory.createDropDownListView(context, !mFocusableSet);
            } else {
                mDropDownList = new DropDownListView(context, !mFocusableSet);
            }

            // Without a selector resource a transparent selector is used, so rows show no
            // highlight.
            mDropDownList.setSelector(mSelectorResId != 0?mSelectorResId:android.R.color.transparent);

            if(mDividerResId != 0){
                mDropDownList.setDivider(mContext.getResources().getDrawable(mDividerResId));
            }else{
                mDropDownList.setDivider(null);
                // Zero divider height keeps dividers out of the row height used in the size
                // estimate below.
                mDropDownList.setDividerHeight(0);
            }

            mDropDownList.setAdapter(mAdapter);
            mDropDownList.setFocusable(true);
            mDropDownList.setFocusableInTouchMode(true);

            mDropDownList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view,
                        int position, long id) {
                    // Keeps selectedPosition in step with the list's own selection so
                    // updateSelectedItems marks the right child.
                    mDropDownList.selectedPosition = position;

                    if (position != ListView.INVALID_POSITION) {
                        mDropDownList.selectionHidden = false;
                    }
                    notifyItemSelected(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            mDropDownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    performItemClick(position);
                }
            });

            final DropDownListView dropDownList = mDropDownList;
            View hintView = mPromptView;

            View dropDownView;

            if (hintView != null) {
                final LinearLayout hintContainer = new LinearLayout(context);
                hintContainer.setOrientation(LinearLayout.VERTICAL);

                // Zero height with weight 1 gives the list whatever space remains after the hint.
                final LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);

                switch (mPromptPosition) {
                    case 1:
                        hintContainer.addView(dropDownList, hintParams);
                        hintContainer.addView(hintView);
                        break;
                    case 0:
                        hintContainer.addView(hintView);
                        hintContainer.addView(dropDownList, hintParams);
                        break;
                    default:
                        Log.e("PopWindow", "Invalid hint position " + mPromptPosition);
                        break;
                }

                // Measure the hint's height to find how much more vertical space
                // we need to add to the drop down's height.
                hintView.measure(View.MeasureSpec.makeMeasureSpec(mDropDownWidth, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.UNSPECIFIED);

                final LinearLayout.LayoutParams hintLayoutParams =
                        (LinearLayout.LayoutParams) hintView.getLayoutParams();
                // Adding the hint to the LinearLayout above gives it LinearLayout.LayoutParams, so
                // the cast holds for positions 0 and 1.
                otherHeights = hintView.getMeasuredHeight() + hintLayoutParams.topMargin
                        + hintLayoutParams.bottomMargin;

                dropDownView = hintContainer;
            } else {
                otherHeights = 0;
                dropDownView = dropDownList;
            }

            mPopup.setContentView(dropDownView);
        } else {
            final ViewGroup views = (ViewGroup) mPopup.getContentView();
            final View hintView = mPromptView;
            if (hintView != null) {
                final LinearLayout.LayoutParams hintLayoutParams =
                    (LinearLayout.LayoutParams) hintView.getLayoutParams();
                // Reuses the hint height measured when the content was built.
                otherHeights = hintView.getMeasuredHeight() + hintLayoutParams.topMargin
                        + hintLayoutParams.bottomMargin;
            } else {
                otherHeights = 0;
            }
        }

        // Obtain the padding from the background drawable
        int padding = 0;
        final Drawable background = mPopup.getBackground();
        if (background != null) {
            background.getPadding(mTempRect);
            padding = mTempRect.top + mTempRect.bottom;

            // If we don't have an explicit vertical offset, determine one from
            // the window background.
            if (!mDropDownVerticalOffsetSet) {
                // Pulls the popup up by the background's top padding so the drawn edge meets the
                // anchor. For example, 10px of padding gives an offset of -10.
                mDropDownVerticalOffset = -mTempRect.top;
            }
        }

        final int inputMethodMode = mPopup.getInputMethodMode();
        final int maxHeight = mPopup.getMaxAvailableHeight(
                getAnchorView(), mDropDownVerticalOffset);

        // getMaxAvailableHeight() subtracts the padding, so it is added back here.
        if (mDropDownAlwaysVisible || mDropDownHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            // An always-visible popup or MATCH_PARENT height takes all available space, whatever
            // the item count.
            return maxHeight + padding;
        }

        int listContent = 0;
        if (mAdapter != null && !mAdapter.isEmpty()) {
            // Rows are not measured. Every item counts as mItemPadding plus one divider.
            int itemHeight = mItemPadding + mDropDownList.getDividerHeight();
            listContent = mAdapter.getCount() * itemHeight;
        }

        // Add padding only if the list has items in it.
        if (listContent > 0) otherHeights += padding;

        // Example: 5 items of 48px with 1px dividers give 245. With 8px of top and bottom padding
        // that becomes 261, capped at the available height plus the padding.
        return Math.min(listContent + otherHeights, maxHeight + padding);
    }

    /**
     * <p>A ListView used as the content of the drop down.</p>
     */
    public static class DropDownListView extends ListView implements AbsListView.OnScrollListener {
        /**
         * Whether the list selection is hidden.
         */
        private boolean selectionHidden;
        
        /**
         * The position of the item that is set as selected.
         */
        private int selectedPosition;

        /**
         * A scroll listener that events are forwarded to.
         */
        private AbsListView.OnScrollListener scrollListener;

        /**
         * Whether this list reports itself as focused.
         */
        private boolean forceFocus;

        /**
         * <p>Create a new DropDownListView.</p>
         *
         * @param context Context for the ListView constructor
         * @param hijackFocus Whether the listview intends to hijack focus
         */
        public DropDownListView(Context context, boolean hijackFocus) {
            super(context,null);
            // When true, the list reports focus and window focus even when its window has none.
            forceFocus = hijackFocus;
            // A zero cache color hint stops the list from filling its background with a solid
            // color while scrolling.
            setCacheColorHint(0);
            // Registers the list itself as the real scroll listener. setOnScrollListener keeps it
            // there and forwards events to any other listener.
            setOnScrollListener(this);
        }
        
        private void clearSelectedItems() {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                getChildAt(i).setSelected(false);
            }
        }
        
        /**
         * Marks the visible child at {@link #selectedPosition} as selected and all others
         * as not selected.
         */
        void updateSelectedItems() {
        	int position = selectedPosition;
            if (position == INVALID_POSITION) {
                clearSelectedItems();
                return;
            }
            
            final int firstVisPos = getFirstVisiblePosition();
            // Only visible rows have children, so a selection scrolled out of view leaves every
            // child unselected.
            if (position < firstVisPos || position > getLastVisiblePosition()) {
                clearSelectedItems();
                return;
            }
            
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Child i shows position firstVisPos + i. With position 3 first visible and 5
                // selected, only child 2 is marked.
                getChildAt(i).setSelected((firstVisPos + i) == position);
            }
        }

        /**
         * <p>Reports focus while hijacking focus.</p>
         */
        @Override
        public boolean hasFocus() {
            return forceFocus || super.hasFocus();
        }
        
        
        /**
         * <p>Reports window focus while hijacking focus.</p>
         */
        @Override
        public boolean hasWindowFocus() {
            return forceFocus || super.hasWindowFocus();
        }
        
        /**
         * <p>Reports being focused while hijacking focus.</p>
         */
        @Override
        public boolean isFocused() {
            return forceFocus || super.isFocused();
        }
        
        
        /**
         * <p>Reports touch mode while hijacking focus with the selection hidden.</p>
         */
        @Override
        public boolean isInTouchMode() {
            // Reporting touch mode keeps the list from drawing its selector while the selection is
            // hidden.
            return (forceFocus && selectionHidden) || super.isInTouchMode();
        }

        /**
         * <p>Refreshes the selected state of the children after layout.</p>
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // Layout may rebind children to other positions, so the selected flags are recomputed.
            updateSelectedItems();
        }

        /**
         * <p>Refreshes the selected state and forwards the scroll event.</p>
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            updateSelectedItems();

            if (scrollListener != null) {
                scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        /**
         * <p>Forwards the scroll state change.</p>
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(view, scrollState);
            }
        }
        
        /**
         * <p>Sets the OnScrollListener listener.
         */
        @Override
        public void setOnScrollListener(AbsListView.OnScrollListener l) {
        	// Only the list itself reaches the ListView. Any other listener replaces the forwarded
        	// one, and null clears it.
        	if(l==this){
        		super.setOnScrollListener(l);
        	}else{
        		scrollListener = l;
        	}
        }
        
    }

    private class PopupDataSetObserver extends DataSetObserver{
        @Override
        public void onChanged() {
            // Data changes while showing re-measure and resize the popup. The changed listener is
            // told in every case.
            if (isShowing()) {
                // Resize the popup to fit new content
                show();
            }
            if(changedListener != null){
                changedListener.onChanged2();
            }
        }
        
        @Override
        public void onInvalidated() {
            // An invalidated data set closes the popup, which also drops the list.
            dismiss();
        }
    }

    private class ListSelectorHider implements Runnable {
        @Override
        public void run() {
            hideSelector();
        }
    }

    private class ResizePopupRunnable implements Runnable {
        @Override
        public void run() {
            if (mDropDownList != null) {
                // Grows the popup only if some items are off screen and the visible rows are
                // within the cap. The input method mode set here stays for later shows.
                if (mDropDownList.getCount() > mDropDownList.getChildCount() &&
                        mDropDownList.getChildCount() <= mListItemExpandMaximum) {
                    mPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                    show();
                }
            }
        }
    }

    private class PopupTouchInterceptor implements View.OnTouchListener {
        @Override
		public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            
            if (action == MotionEvent.ACTION_DOWN &&
                    mPopup != null && mPopup.isShowing() &&
                        (x >= 0 && x < mPopup.getWidth() && y >= 0 && y < mPopup.getHeight())) {
                // A press inside the popup held for 250ms re-shows it sized for the content, and
                // releasing sooner cancels that. Returning false leaves the touch to the popup.
                handler.postDelayed(resizeRunnable, 250);
            } else if (action == MotionEvent.ACTION_UP) {
                handler.removeCallbacks(resizeRunnable);
            }
            return false;
        }
    }

    /**
     * @param position Position of the clicked item in the adapter
     * @return True if the click was handled; false otherwise.
     */
    private boolean performItemClick(int position) {
        // Clicks reach the listener only while the popup is showing, or when enabled is false.
        if (isShowing() || !enabled) {
            if (itemClickListener != null) {
                final DropDownListView listView = mDropDownList;

                // getChildAt returns null for positions not on screen, so the listener may receive
                // a null view.
                final View child = listView.getChildAt(position - listView.getFirstVisiblePosition());
                final ListAdapter adapter = listView.getAdapter();
                itemClickListener.onItemClick(listView, child, position, adapter.getItemId(position));
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Attempt to call the ItemSelectedListener.
     */
    private void notifyItemSelected(int position) {
        if ((isShowing() || !enabled) && itemSelectedListener != null) {
            final DropDownListView listView = mDropDownList;

            final View child = listView.getChildAt(position - listView.getFirstVisiblePosition());
            final ListAdapter adapter = listView.getAdapter();
            itemSelectedListener.onItemSelected(listView, child, position,
                    adapter.getItemId(position));
        }
    }

    /**
     * Remove the hint view if it's currently attached to the view hierarchy.
     */
    private void removeHintView() {
        if (mPromptView != null) {
            final ViewParent parent = mPromptView.getParent();
            if (parent instanceof ViewGroup) {
                final ViewGroup group = (ViewGroup) parent;
                group.removeView(mPromptView);
            }
        }
    }

    /**
     * Returns the list view used to display items in the
     * drop down list, or null if they have not been bound.
     * @return The internal list view managed by this class.
     */
    public ListView getListView() {
        return mDropDownList;
    }

    public void setAdapter(ListAdapter adapter) {
        // One observer is created and reused. It is unregistered from the old adapter so that
        // adapter's changes no longer resize this popup.
        if (observer == null) {
            observer = new PopupDataSetObserver();
        } else if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(observer);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }

        // Without a list, the adapter is bound when the next show() builds one.
        if (mDropDownList != null) {
            mDropDownList.setAdapter(mAdapter);
        }
    }

    /**
     * Selects and checks the given list position.
     */
    public void setSelection2(int position) {
        final DropDownListView list = mDropDownList;
        // Does nothing while hidden, since the list is dropped on dismiss. Callers reapply the
        // selection after show().
        if ((isShowing() || !enabled) && list != null) {
            list.selectedPosition = position;
            list.selectionHidden = false;
            if (enabled) {
                list.setSelection(position);
            }
            // Checking an item needs a choice mode. DropdownSpinner sets single choice after
            // show().
            if (list.getChoiceMode() != ListView.CHOICE_MODE_NONE) {
                list.setItemChecked(position, true);
            }
        }
    }

    /**
     * Returns true if the popup is showing, false otherwise.
     * @return true if the popup is showing, false otherwise
     */
    public boolean isShowing() {
        return mPopup.isShowing();
    }

    /**
     * <p>Show the popup list. If the list is already showing, this method
     * will recalculate the popup's size and position.</p>
     */
    public void show() {
        if(!enabled)return;
        int height = measureContentHeight();
        boolean noInputMethod = isInputMethodNotNeeded();

        // Already showing: only the size and position are updated in place.
        if (mPopup.isShowing()) {
            int widthSpec;
            if (mDropDownWidth == -1) {
                // Passing -1 to update() keeps the current width.
                widthSpec = -1;
            } else if (mDropDownWidth == -2) {
                // WRAP_CONTENT width follows the anchor, not the content. A 300px anchor gives a
                // 300px popup.
                widthSpec = getAnchorView().getWidth();
            } else {
                widthSpec = mDropDownWidth;
            }

            int heightSpec = height;
            if (mDropDownHeight == -1) {
                // MATCH_PARENT height fills the parent unless no input method is needed, in which
                // case the measured height is used.
                heightSpec = noInputMethod ? height : -1;
                if (noInputMethod) {
                    mPopup.setWindowLayoutMode(mDropDownWidth == -1 ? -1 : 0, 0);
                } else {
                    mPopup.setWindowLayoutMode(mDropDownWidth == -1 ? -1 : 0, -1);
                }
            } else if (mDropDownHeight != -2) {
                heightSpec = mDropDownHeight;
            }
            Log.i("popWindow","aaaaaaaaa " + widthSpec + " " + heightSpec + " " + getAnchorView().getLeft() + " " + getAnchorView().getRight() + " "
                    + mDropDownHorizontalOffset + " " + mDropDownVerticalOffset);
            mPopup.setOutsideTouchable(!mForceIgnoreOutsideTouch && !mDropDownAlwaysVisible);
            mPopup.update(getAnchorView(), mDropDownHorizontalOffset, mDropDownVerticalOffset, widthSpec, heightSpec);
        }else {
            int widthMode;
            if (mDropDownWidth == -1) {
                widthMode = -1;
            }else {
                if (mDropDownWidth == -2) {
                    // As in the update branch, WRAP_CONTENT means the anchor's current width.
                    mPopup.setWidth(getAnchorView().getWidth());
                } else {
                    mPopup.setWidth(mDropDownWidth);
                }
                widthMode = 0;
            }
            int heightMode;
            if (mDropDownHeight == -1) {
                heightMode = -1;
            }else {
                if (mDropDownHeight == -2) {
                    mPopup.setHeight(height);
                } else {
                    mPopup.setHeight(mDropDownHeight);
                }
                heightMode = 0;
            }

            // -1 makes that dimension match the parent. 0 uses the width and height set above.
            mPopup.setWindowLayoutMode(widthMode, heightMode);
            mPopup.setOutsideTouchable(!mForceIgnoreOutsideTouch && !mDropDownAlwaysVisible);
            mPopup.setTouchInterceptor(touchInterceptor);

            mPopup.showAsDropDown(getAnchorView(), mDropDownHorizontalOffset, mDropDownVerticalOffset);
            // The list was built by measureContentHeight above. Clearing its selection starts with
            // no highlighted row.
            mDropDownList.setSelection(-1);
            // The selector is hidden now and, when focusability was never set, again on the next
            // message-loop pass after showing.
            if (!mFocusableSet || mDropDownList.isInTouchMode()) {
                hideSelector();
            }
            if (!mFocusableSet) {
                handler.post(selectorHider);
            }
        }
    }

    /**
     * Prevent the list selection from being shown.
     */
    public void hideSelector() {
        if (mDropDownList != null) {
            // requestLayout makes the list redraw with the selector hidden.
            mDropDownList.selectionHidden = true;
            mDropDownList.requestLayout();
        }
    }

    /**
     * Dismisses the popup and releases its list view.
     */
    public void dismiss() {
        if(!enabled)return;
        mPopup.dismiss();
        // The hint is detached before the content is cleared so the next build can add it to a new
        // container, because a view that has a parent cannot be added again.
        removeHintView();
        mPopup.setContentView(null);
        // Dropping the list makes the next show() rebuild it with the current selector, divider
        // and adapter.
        mDropDownList = null;
        handler.removeCallbacks(resizeRunnable);
    }

    public boolean isInputMethodNotNeeded() {
        return mPopup.getInputMethodMode() == PopupWindow.INPUT_METHOD_NOT_NEEDED;
    }

}
