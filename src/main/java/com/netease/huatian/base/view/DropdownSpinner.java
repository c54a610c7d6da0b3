package com.netease.huatian.base.view;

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

import com.netease.huatian.R;
import com.netease.huatian.utils.Utils;

/**
 * A view for select one from a list
 */
public class DropdownSpinner extends TextView {
	/**
	 * Interface definition for a callback to be invoked when an item of this
	 * spinner is selected.
	 */
	public interface OnDropdownSelectedListener {
		/**
		 * Callback method to be invoked when a DropdownSpinner is selected.
		 * 
		 * @param parent
		 *            The DropdownSpinner whose item was selected.
		 * @param position
		 *            The position of the view in the list
		 */
		public abstract void onItemSelected(DropdownSpinner parent, int position);
	}

	/**
	 * The adapter providing list items for the pop up window.
	 */
	public static abstract class DropdownAdapter {
		private ListAdapter adapter;

		public DropdownAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		public ListAdapter getAdapter() {
			return adapter;
		}

		/**
		 * Get the display text of an list item
		 * 
		 * @param adapter
		 *            the adapter returned by {@link #getAdapter()}
		 * @param position
		 *            the position of the list item
		 * @return the list item text
		 */
		public abstract String getItemText(ListAdapter adapter, int position);
	}

	private Rect tempPadding = new Rect();
	private DropdownAdapter dropdownAdapter;
	private int selectedPosition = -1;
	private DropdownPopup popup;
	private OnDropdownSelectedListener clickListener;
	private boolean noText;

	private int dropdownMode = 0;

	public DropdownSpinner(Context context) {
		super(context);
		setupPopup(context);
	}

	public DropdownSpinner(Context context, int Mode) {
		super(context);
		this.dropdownMode = Mode;
		setupPopup(context);
	}

	public DropdownSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupPopup(context);
	}

	public DropdownSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupPopup(context);
	}

	/**
	 * Called by every constructor. The mode constructor assigns dropdownMode before this call, so
	 * only that constructor can select the 220dp width; the others always use the dimension width.
	 * setHeight here sets the height of one list item, not of the whole popup.
	 */
	private void setupPopup(Context context) {
		popup = new DropdownPopup(context);
		setClickable(true);
		popup.setHeight((int) getResources().getDimension(
				R.dimen.base_action_bar_overflow_item_height));
		// mode 1 uses a fixed popup width of 220dp
		if (dropdownMode == 1) {
			popup.setWidth(Utils.dipToPx(getContext(), 220.0F));
		} else {
			popup.setWidth((int) getResources().getDimension(
					R.dimen.base_action_bar_overflow_width));
		}
		popup.setListSelector(R.drawable.base_list_selector);
		popup.setListDivider(R.drawable.base_list_divider_drawable);
	}

	/**
	 * Set the selected index
	 * 
	 * @param position
	 *            The list item position to be selected
	 */
	public void setSelection(int position) {
		// With noText set, nothing is stored and no early return happens, so the listener fires on
		// every call, even for the same position. Otherwise a repeated position returns before the
		// listener is called.
		if (!noText) {
			if (selectedPosition == position) {
				return;
			}
			selectedPosition = position;
			if (dropdownAdapter != null) {
				String text = dropdownAdapter.getItemText(
						dropdownAdapter.getAdapter(), position);
				setText(text);
			}

			// Does nothing unless the popup is showing with a list; show() reapplies
			// selectedPosition after the list is built.
			popup.setSelection2(position);
		}

		if (clickListener != null) {
			clickListener.onItemSelected(this, position);
		}

	}

	/**
	 * 设置不显示当前选中的文字
	 * 
	 * @param noText
	 *            true to leave the text unchanged on selection
	 */
	public void setNoText(boolean noText) {
		this.noText = noText;
	}

	/**
	 * @return the ListPopupWindow of this spinner.
	 */
	public ListPopupWindow getListPopupWindow() {
		return popup;
	}

	public void setDropdownAdapter(DropdownAdapter dropdownAdapter) {
		this.dropdownAdapter = dropdownAdapter;
		// dropdownAdapter must not be null; it is dereferenced here.
		ListAdapter adapter = dropdownAdapter.getAdapter();
		popup.setAdapter(adapter);
	}

	/**
	 * The listener to be notified when the a list item is selected
	 * 
	 * @param listener
	 *            the listener
	 */
	public void setOnDropdownClickListener(OnDropdownSelectedListener listener) {
		this.clickListener = listener;
	}

	@Override
	public boolean performClick() {
		// super.performClick() is not called, so an OnClickListener set on this view is never
		// invoked.
		if (!popup.isShowing()) {
			popup.show();
		}
		return true;
	}

	private class DropdownPopup extends ListPopupWindow {
		public DropdownPopup(Context context) {
			super(context);
			setAnchorView(DropdownSpinner.this);
			setFocusable(true);
			// hint view above the list
			setHintPosition(0);
			setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView parent, View view,
						int position, long id) {
					// Goes through setSelection so the text, the checked row and the listener stay
					// in step. dismiss() then drops the list, which is rebuilt on the next show.
					DropdownSpinner.this.setSelection(position);
					dismiss();
				}
			});
		}

		@Override
		public void show() {
			// Shifts the popup left by the background's left padding so the visible content lines
			// up with the anchor, e.g. 12px padding gives an offset of -12.
			int hOffset = 0;
			final Drawable background = getBackground();
			if (background != null) {
				background.getPadding(tempPadding);
				hOffset -= tempPadding.left;
			}
			this.setHorizontalOffset(hOffset);
			setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			super.show();
			// Must follow super.show(), because the list view is only created inside show() and
			// getListView() is null before that.
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			setSelection2(selectedPosition);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Closes the popup so it does not outlive the anchor's window.
		if ((popup != null) && popup.isShowing()) {
			popup.dismiss();
		}
	}
}
