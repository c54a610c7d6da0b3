/*
 * A TextView that works as a spinner: a click opens a DropdownPopup, which is a ListPopupWindow
 * anchored under the view. Picking a row stores the index, sets the text from
 * DropdownAdapter.getItemText, checks that row in the list and notifies the
 * OnDropdownClickListener. Every constructor ends in init, which sets up the popup's width, row
 * height, selector and divider.
 */
package com.netease.huatian.widget.spinner;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.huatian.ui.R;

public class DropdownSpinner extends TextView {
    private Rect backgroundPadding = new Rect();
    private DropdownPopup popup;
    private DropdownAdapter adapter;
    private OnDropdownClickListener dropdownClickListener;
    /**
     * -1 means nothing is chosen yet. setSelection returns early when the same index is picked
     * again, so neither the text nor the listener is updated.
     */
    private int selectedIndex = -1;


    private class DropdownPopup extends ListPopupWindow {

        public DropdownPopup(Context context) {
            super(context);
            setAnchorView(DropdownSpinner.this);
            setFocusable(true);
            setHintPosition(0);
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // setSelection runs before dismiss so that setSelection2 still sees the popup
                    // as showing and can check the row.
                    DropdownSpinner.this.setSelection(position);
                    DropdownPopup.this.dismiss();
                }
            });
        }

        @Override
        public void show() {
            // Shifts the popup left by the background's left padding, for example 8px of padding
            // gives an offset of -8, so the list content starts at the spinner's left edge.
            int horizontalPadding = 0;
            Drawable bg = getBackground();
            if (bg != null) {
                bg.getPadding(backgroundPadding);
                horizontalPadding -= backgroundPadding.left;
            }
            setHorizontalOffset(horizontalPadding);
            setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            super.show();
            // The list view only exists once super.show has built it, and dismiss releases it, so
            // the choice mode must be set again after each show.
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            setSelection2(selectedIndex);
        }
    }

    public void setDropdownAdapter(DropdownAdapter adapter) {
        this.adapter = adapter;
        // adapter must not be null, because it is dereferenced here.
        ListAdapter itemAdapter = adapter.getListAdapter();
        popup.setAdapter(itemAdapter);
    }

    public DropdownSpinner(Context context) {
        super(context);
        init(context);
    }

    private boolean noText;
    public void setNoText(boolean noText){
        this.noText = noText;
    }

    public DropdownSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private int popupWidthMode = 0;
    public DropdownSpinner(Context context, int popupWidthMode) {
        super(context);
        // Assigned before init so that init sees width mode 1.
        this.popupWidthMode = popupWidthMode;
        init(context);
    }

    public DropdownSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private int dpToPx(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 220dp at density 2.625 gives 577.5, plus 0.5
        // is 578.
        return (int) (dpValue * scale + 0.5f);
    }

    private void init(Context context) {
        popup = new DropdownPopup(context);
        setClickable(true);
        // ListPopupWindow uses this value as each row's height when it measures the popup.
        popup.setItemPadding((int) getResources().getDimension(R.dimen.dropdown_item_height));
        if(popupWidthMode == 1)
        {
            popup.setWidth(dpToPx(220));
        }
        else
        {
            popup.setWidth((int) getResources().getDimension(R.dimen.dropdown_width));
        }
        popup.setSelectorResId(R.drawable.dropdown_selector);
        popup.setDividerResId(R.drawable.dropdown_divider);
    }

    public ListPopupWindow getListPopupWindow() {
        return popup;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public boolean performClick() {
        // super.performClick is not called, so any OnClickListener on this view is skipped. The
        // click is always reported as handled.
        if (!popup.isShowing()) {
            popup.show();
        }
        return true;
    }

    public interface OnDropdownClickListener {
        void onSelected(DropdownSpinner spinner, int position);
    }

    public void setOnDropdownClickListener(OnDropdownClickListener listener) {
        this.dropdownClickListener = listener;
    }

    public void setSelection(int position) {
        // With noText set, the index, text and checked row are left alone. Only the listener
        // fires, even when the same position is picked again.
        if(!noText) {
            if (this.selectedIndex == position) {
                return;
            }
            this.selectedIndex = position;
            if (adapter != null) {
                String content = adapter.getItemText(adapter.getListAdapter(), this.selectedIndex);
                setText(content);
            }
            popup.setSelection2(position);
        }
        if (dropdownClickListener != null) {
            dropdownClickListener.onSelected(this, position);
        }
    }

    /**
     * Wraps the ListAdapter that the popup shows and turns a position into the label shown on the
     * spinner.
     */
    public static abstract class DropdownAdapter {
        private ListAdapter listAdapter;

        public DropdownAdapter(ListAdapter adapter) {
            this.listAdapter = adapter;
        }

        public ListAdapter getListAdapter() {
            return listAdapter;
        }

        public abstract String getItemText(ListAdapter adapter, int position);
    }
}
