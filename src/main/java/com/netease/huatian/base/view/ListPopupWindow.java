package com.netease.huatian.base.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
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

import com.netease.huatian.common.log.L;

/**
 * Wraps a PopupWindow whose list view, and the hint container if any, are built in show() and
 * thrown away in dismiss().
 */
public class ListPopupWindow {
	public interface DataChangedListener {
		public void onDataChanged();
	}

	public static interface ListViewFactory {
		PopupListView createListView(Context context, boolean forcedFocus);
	}

	private Context context;
	private PopupWindow popupWindow;
	private ListAdapter adapter;
	private PopupListView listView;
	private int dropdownItemHeight;
	/** The popup height, or MATCH_PARENT / WRAP_CONTENT. */
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
	/** The offset of the popup position. */
	private int horizontalOffset;
	private int verticalOffset;
	private AdapterView.OnItemClickListener itemClickListener;
	private AdapterView.OnItemSelectedListener itemSelectedListener;
	private boolean modal = false;
	private DataSetObserver observer;
	private boolean outsideTouchDisabled = false;
	private View anchorView;
	private int listSelector;
	private int listDivider;
	int maxChildCount = Integer.MAX_VALUE;

	private View hintView;
	private int hintPositionDefault = 0;
	private DataChangedListener dataChangedListener;

	private final ExpandRunnable expandRunnable = new ExpandRunnable();
	private final TouchListener touchListener = new TouchListener();
	private final LayoutRunnable layoutRunnable = new LayoutRunnable();
	private Runnable showRunnable;
	private Handler handler = new Handler();
	private Rect tempRect = new Rect();
	private boolean focusableSet;
	private ListViewFactory viewFactory;
	/** The popup width, or MATCH_PARENT / WRAP_CONTENT. */
	private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	/**
	 * Whether or not the popup window should ignore the background padding.
	 */
	private boolean ignoreBackgroundPadding;

	private boolean enabled = true;

	public ListPopupWindow(Context context) {
		this(context, null, 0, 0);
	}

	public ListPopupWindow(Context context, AttributeSet attrs) {
		this(context, attrs, 0, 0);
	}

	public ListPopupWindow(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public ListPopupWindow(Context context, AttributeSet attrs, int defStyle,
			int styleRes) {
		this.context = context;
		this.popupWindow = new PopupWindow(context, attrs);
		this.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	}

	/**
	 * Set the adapter of the popup window
	 * 
	 * @param adapter
	 *            The adapter used to provide the data which backs the window
	 */
	public void setAdapter(ListAdapter adapter) {
		// One observer is reused for every adapter. It is unregistered from the previous adapter
		// first, so an old adapter cannot keep triggering show() or dismiss(). Passing null only
		// unregisters.
		if (observer == null) {
			observer = new DataObserver();
		} else {
			if (this.adapter != null) {
				this.adapter.unregisterDataSetObserver(observer);
			}
		}
		this.adapter = adapter;
		if (this.adapter != null) {
			this.adapter.registerDataSetObserver(observer);
		}

		// Before the first show there is no list; buildDropDown attaches the adapter then.
		if (listView != null) {
			listView.setAdapter(this.adapter);
		}
	}

	/**
	 * Set the position of hint view
	 * 
	 * @param position
	 *            0 to place the hint above the list, 1 to place it below
	 */
	public void setHintPosition(int position) {
		this.hintPositionDefault = position;
	}

	/**
	 * Whether the popup window should be focusable.
	 * 
	 * @param focusable
	 *            If true, the popup window will receive input focus.
	 */
	public void setFocusable(boolean focusable) {
		// Records that focus was chosen explicitly. If this is never called, the list is created
		// with forcedFocus true and a layout pass is posted after showing.
		focusableSet = true;
		popupWindow.setFocusable(focusable);
	}

	/**
	 * <p>
	 * Set the selector of the list; 0 uses a transparent selector.
	 * </p>
	 * 
	 * @param selector
	 *            A Drawable selector resource ID
	 */
	public void setListSelector(int selector) {
		this.listSelector = selector;
	}

	/**
	 * <p>
	 * Set the drawable for the divider between the items of the popup window;
	 * 0 means no divider.
	 * </p>
	 * 
	 * @param divider
	 *            A Drawable resource ID
	 */
	public void setListDivider(int divider) {
		this.listDivider = divider;
	}

	/**
	 * @return The background drawable for the popup window.
	 * @see #setBackgroundDrawable(android.graphics.drawable.Drawable)
	 */
	public Drawable getBackground() {
		return popupWindow.getBackground();
	}

	/**
	 * <p>
	 * Sets a drawable to be the background for the popup window.
	 * </p>
	 * 
	 * @param background
	 *            The background of the popup
	 */
	public void setBackgroundDrawable(Drawable background) {
		popupWindow.setBackgroundDrawable(background);
	}

	/**
	 * @return The view used to anchor the popup
	 * @see #setAnchorView(android.view.View)
	 */
	public View getAnchorView() {
		return anchorView;
	}

	/**
	 * Set the view to anchor the popup
	 * 
	 * @param anchor
	 *            the view which may be used as an anchor for this popup
	 */
	public void setAnchorView(View anchor) {
		anchorView = anchor;
	}

	/**
	 * Set the horizontal offset of the popup.
	 * 
	 * @param offset
	 *            The horizontal offset of the popup from its anchor in pixels.
	 */
	public void setHorizontalOffset(int offset) {
		this.horizontalOffset = offset;
	}

	/**
	 * Set the width of the popup.
	 * 
	 * @param width
	 *            Width in pixels, or MATCH_PARENT / WRAP_CONTENT
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Set the height of a single list item, used to compute the popup height.
	 * 
	 * @param height
	 *            Item height in pixels
	 */
	public void setHeight(int height) {
		this.dropdownItemHeight = height;
	}

	/**
	 * Register a callback to be invoked when an item in this AdapterView has
	 * been clicked.
	 * 
	 * @param clickListener
	 *            The callback that will be invoked.
	 */
	public void setOnItemClickListener(
			AdapterView.OnItemClickListener clickListener) {
		this.itemClickListener = clickListener;
	}

	/**
	 * Show the pop up list.
	 */
	public void show() {
		if (!enabled) {
			return;
		}

		// Must run first: it creates the list on the first show and computes the wrap height used
		// below.
		int height = buildDropDown();

		final boolean noInputMethod = isInputMethodNotNeeded();

		// When already showing, for example after a data change, the window is resized in place
		// instead of being shown again.
		if (popupWindow.isShowing()) {
			final int widthSpec, heightSpec;
			if (this.width == ViewGroup.LayoutParams.MATCH_PARENT) {
				widthSpec = ViewGroup.LayoutParams.MATCH_PARENT;
			} else if (this.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
				widthSpec = getAnchorView().getWidth();
			} else {
				widthSpec = this.width;
			}
			if (this.height == ViewGroup.LayoutParams.MATCH_PARENT) {
				if (!noInputMethod) {
					height = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				if (noInputMethod) {
					popupWindow
							.setWindowLayoutMode(
									(this.width == ViewGroup.LayoutParams.MATCH_PARENT ? ViewGroup.LayoutParams.MATCH_PARENT
											: 0), 0);
				} else {
					popupWindow
							.setWindowLayoutMode(
									(this.width == ViewGroup.LayoutParams.MATCH_PARENT ? ViewGroup.LayoutParams.MATCH_PARENT
											: 0),
									ViewGroup.LayoutParams.MATCH_PARENT);
				}
				heightSpec = height;
			} else if (this.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
				heightSpec = height;
			} else {
				heightSpec = this.height;
			}
			L.debug(this, "aaaaaaaaa " + widthSpec + " " + heightSpec + " "
					+ getAnchorView().getLeft() + " "
					+ getAnchorView().getRight() + " " + horizontalOffset + " "
					+ verticalOffset);

			popupWindow.setOutsideTouchable(!outsideTouchDisabled && !modal);
			popupWindow.update(getAnchorView(), horizontalOffset,
					verticalOffset, widthSpec, heightSpec);
		} else {
			final int widthSpec, heightSpec;
			if (this.width == ViewGroup.LayoutParams.MATCH_PARENT) {
				widthSpec = ViewGroup.LayoutParams.MATCH_PARENT;
			} else if (this.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
				// A layout mode of 0 lets the explicit setWidth and setHeight values apply;
				// MATCH_PARENT overrides them.
				widthSpec = 0;
				popupWindow.setWidth(getAnchorView().getWidth());
			} else {
				widthSpec = 0;
				popupWindow.setWidth(this.width);
			}
			if (this.height == ViewGroup.LayoutParams.MATCH_PARENT) {
				heightSpec = ViewGroup.LayoutParams.MATCH_PARENT;
			} else if (this.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
				heightSpec = 0;
				popupWindow.setHeight(height);
			} else {
				heightSpec = 0;
				popupWindow.setHeight(this.height);
			}
			popupWindow.setWindowLayoutMode(widthSpec, heightSpec);
			popupWindow.setOutsideTouchable(!(outsideTouchDisabled || modal));
			popupWindow.setTouchInterceptor(touchListener);
			popupWindow.showAsDropDown(getAnchorView(), horizontalOffset,
					verticalOffset);
			// Clears any keyboard selection left after showing; DropdownSpinner reapplies its
			// checked row after this returns.
			listView.setSelection(AdapterView.INVALID_POSITION);

			if (!focusableSet || listView.isInTouchMode()) {
				forceLayout();
			}
			if (!focusableSet) {
				// Posted so the forced layout runs after the window has been attached and laid
				// out.
				handler.post(layoutRunnable);
			}
		}
	}

	/**
	 * Dismiss the popup window.
	 */
	public void dismiss() {
		if (!enabled) {
			return;
		}
		// The content view and list are cleared so the next show rebuilds them, picking up a
		// changed selector, divider or hint. The pending expand is cancelled so it cannot show the
		// popup again.
		popupWindow.dismiss();
		removeHintView();
		popupWindow.setContentView(null);
		listView = null;
		handler.removeCallbacks(expandRunnable);
	}

	private void removeHintView() {
		if (hintView != null) {
			// A view can have only one parent, so the hint must be detached before a rebuilt
			// container adds it again.
			final ViewParent parent = hintView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(hintView);
			}
		}
	}

	/**
	 * Set the input method mode of the popup.
	 * 
	 * @param mode
	 *            The new mode
	 * @see PopupWindow#setInputMethodMode(int)
	 */
	public void setInputMethodMode(int mode) {
		popupWindow.setInputMethodMode(mode);
	}

	/**
	 * Set the selected position of the list
	 * 
	 * @param position
	 *            List item position to be checked
	 */
	public void setSelection2(int position) {
		PopupListView list = listView;
		// Ignored before the first show, because no list exists yet.
		if ((isShowing() || !enabled) && (list != null)) {
			list.selectedPosition = position;
			// Makes isInTouchMode fall back to the real mode so the selection highlight is drawn.
			list.touchAllowed = false;
			if (enabled) {
				listView.setSelection(position);
			}
			final int choiceMode = list.getChoiceMode();
			if (choiceMode != AbsListView.CHOICE_MODE_NONE) {
				list.setItemChecked(position, true);
			}
		}
	}

	/**
	 * Lets the list treat itself as being in touch mode and requests a new
	 * layout of it.
	 */
	public void forceLayout() {
		final PopupListView list = listView;
		if (list != null) {
			list.touchAllowed = true;
			list.requestLayout();
		}
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	/**
	 * @return Whether the popup's input method mode says that no IME
	 *         (software keyboard) is needed.
	 */
	public boolean isInputMethodNotNeeded() {
		return popupWindow.getInputMethodMode() == PopupWindow.INPUT_METHOD_NOT_NEEDED;
	}

	private boolean performItemClick(int position) {
		boolean handled;
		if (isShowing() || !enabled) {
			if (itemClickListener != null) {
				final PopupListView list = listView;
				// getChildAt returns null when the position is not on screen, so the listener may
				// receive a null view.
				final View child = list.getChildAt(position
						- list.getFirstVisiblePosition());
				final ListAdapter adapter = list.getAdapter();
				itemClickListener.onItemClick(list, child, position,
						adapter.getItemId(position));
			}
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}

	private void performItemSelect(int position) {
		if ((isShowing() || !enabled) && (itemSelectedListener != null)) {
			final PopupListView list = listView;
			final View child = list.getChildAt(position
					- list.getFirstVisiblePosition());
			final ListAdapter adapter = list.getAdapter();
			itemSelectedListener.onItemSelected(list, child, position,
					adapter.getItemId(position));
		}
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * Builds the popup window's content if needed and returns the height the
	 * popup should have.
	 * 
	 * @return the popup's height
	 */
	private int buildDropDown() {
		ViewGroup dropDownView;
		int otherHeights = 0;

		if (listView == null) {
			showRunnable = new Runnable() {
				public void run() {
					// Do the expand if the anchor is still attached
					final View anchor = getAnchorView();
					if ((anchor != null)
							&& (anchor.getWindowToken() != null)) {
						show();
					}
				}
			};

			if (viewFactory != null) {
				// The list fakes focus exactly when setFocusable was never called.
				listView = viewFactory.createListView(context, !focusableSet);
			} else {
				listView = new PopupListView(context, !focusableSet);
			}
			if (listSelector != 0) {
				listView.setSelector(listSelector);
			} else {
				listView.setSelector(android.R.color.transparent);
			}
			if (listDivider != 0) {
				listView.setDivider(context.getResources().getDrawable(
						listDivider));
			} else {
				listView.setDivider(null);
				listView.setDividerHeight(0);
			}

			listView.setAdapter(adapter);

			listView.setFocusable(true);
			listView.setFocusableInTouchMode(true);
			listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					listView.selectedPosition = position;
					if (position != AdapterView.INVALID_POSITION) {
						listView.touchAllowed = false;
					}
					performItemSelect(position);
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					performItemClick(position);
				}
			});

			final PopupListView list = listView;
			final View hint = hintView;
			ViewGroup hintContainer = null;
			if (hint != null) {
				hintContainer = new LinearLayout(context);
				LinearLayout.LayoutParams params;
				((LinearLayout) hintContainer).setOrientation(LinearLayout.VERTICAL);
				// A height of 0 with weight 1 gives the list all the space the hint does not take.
				params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
				switch (hintPositionDefault) {
				case 0:
					// hint above the list
					hintContainer.addView(hint);
					hintContainer.addView(list, params);
					break;

				case 1:
					// hint below the list
					hintContainer.addView(list, params);
					hintContainer.addView(hint);
					break;

				default:
					L.warn(this,
							"Invalid hint position " + hintPositionDefault);
					break;
				}

				final int hintWidth = width >= 0 ? width
						: (width == ViewGroup.LayoutParams.WRAP_CONTENT ? getAnchorView().getWidth()
								: context.getResources().getDisplayMetrics().widthPixels);
				hint.measure(
						View.MeasureSpec.makeMeasureSpec(hintWidth,
								View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);

				// The cast holds because addView into a LinearLayout gives the hint
				// LinearLayout.LayoutParams.
				params = (LinearLayout.LayoutParams) hint.getLayoutParams();
				otherHeights = hint.getMeasuredHeight() + params.topMargin
						+ params.bottomMargin;
			} else {
				hintContainer = list;
			}

			dropDownView = hintContainer;
			popupWindow.setContentView(hintContainer);
		} else {
			// On later calls the hint's earlier measurement is reused; it is not measured again.
			dropDownView = (ViewGroup) popupWindow.getContentView();
			final View hint = hintView;
			if (hint != null) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hint
						.getLayoutParams();
				otherHeights = hint.getMeasuredHeight() + params.topMargin
						+ params.bottomMargin;
			}
		}

		final Drawable background = popupWindow.getBackground();
		int bgOffset = 0;
		if (background != null) {
			background.getPadding(tempRect);
			// Vertical background padding, e.g. 8 top and 8 bottom gives 16, is added to the
			// height.
			bgOffset = tempRect.top + tempRect.bottom;

			// If we don't have an offset imposed, use the
			// background's.
			if (!ignoreBackgroundPadding) {
				// Raises the popup by the top padding so the content starts at the anchor's bottom
				// edge. This overwrites verticalOffset on every show.
				verticalOffset = -tempRect.top;
			}
		}

		// Max height available on the screen for a popup.
		final int maxHeight = popupWindow.getMaxAvailableHeight(
				getAnchorView(), verticalOffset)
				+ (popupWindow.getInputMethodMode() == PopupWindow.INPUT_METHOD_NOT_NEEDED ? 0
						: 0);

		// In modal or MATCH_PARENT mode the popup takes all available height, whatever the item
		// count.
		if (modal || this.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			return maxHeight + bgOffset;
		}

		int adapterHeight = 0;

		if (adapter != null && !adapter.isEmpty()) {
			final int count = adapter.getCount();
			// Each item counts one divider, the last included. For example, 5 items of 48px with a
			// 1px divider give 245px; with 16px of padding that is 261px, capped at maxHeight +
			// 16.
			adapterHeight = (dropdownItemHeight + listView.getDividerHeight())
					* count;
		}

		// Padding is added only when items exist, so an empty adapter yields just the hint height,
		// or 0 without a hint.
		if (adapterHeight > 0) {
			otherHeights += bgOffset;
		}

		return Math.min(adapterHeight + otherHeights, maxHeight + bgOffset);
	}

	private class DataObserver extends DataSetObserver {
		@Override
		public void onChanged() {
			// A data change while showing goes through the update branch of show() to resize the
			// window.
			if (isShowing()) {
				show();
			}
			if (dataChangedListener != null) {
				dataChangedListener.onDataChanged();
			}
		}

		@Override
		public void onInvalidated() {
			dismiss();
		}
	}

	/**
	 * Runs 250ms after a press inside the popup. If the list has more items than laid-out rows,
	 * and no more than maxChildCount rows, it drops the IME need and re-shows to grow the window.
	 */
	private class ExpandRunnable implements Runnable {
		public void run() {
			if (listView != null
					&& (listView.getCount() > listView.getChildCount() && listView
							.getChildCount() <= maxChildCount)) {
				popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
				show();
			}
		}
	}

	private class LayoutRunnable implements Runnable {
		public void run() {
			forceLayout();
		}
	}

	private class TouchListener implements View.OnTouchListener {
		public boolean onTouch(View view, MotionEvent motionEvent) {
			final int action = motionEvent.getAction();
			final int x = (int) motionEvent.getX();
			final int y = (int) motionEvent.getY();

			if (action == MotionEvent.ACTION_DOWN
					&& (popupWindow != null) && popupWindow.isShowing()
					&& ((x >= 0) && (x < popupWindow.getWidth()))
					&& ((y >= 0) && (y < popupWindow.getHeight()))) {
				handler.postDelayed(expandRunnable, 250);
			} else if (action == MotionEvent.ACTION_UP) {
				// Lifting before 250ms cancels the expand. onTouch returns false so the touch is
				// still handled normally.
				handler.removeCallbacks(expandRunnable);
			}

			return false;
		}
	}

	/**
	 * When forcedFocus is set, the list reports window focus and focus even if the popup window is
	 * not focusable, so keyboard selection and the selector still work.
	 */
	static public class PopupListView extends ListView implements
			AbsListView.OnScrollListener {
		private AbsListView.OnScrollListener scrollListener;
		private boolean touchAllowed;
		private boolean forcedFocus;
		private int selectedPosition = AdapterView.INVALID_POSITION;

		public PopupListView(Context context, boolean focus) {
			super(context, null);
			this.forcedFocus = focus;
			setCacheColorHint(0);
			setOnScrollListener(this);
		}

		@Override
		public void setOnScrollListener(AbsListView.OnScrollListener listener) {
			// The list stays its own scroll listener, so updateSelectedState runs on every scroll;
			// any other listener is stored and called from here.
			if (listener == this) {
				super.setOnScrollListener(listener);
			} else {
				scrollListener = listener;
			}
		}

		@Override
		public boolean isInTouchMode() {
			return (forcedFocus && touchAllowed) || super.isInTouchMode();
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			updateSelectedState();
		}

		/**
		 * Rows are recycled, so the selected flag is reapplied after each layout and scroll. Child
		 * i shows position first + i, e.g. first 3 and selected 5 marks child 2.
		 */
		void updateSelectedState() {
			if (selectedPosition == AdapterView.INVALID_POSITION) {
				clearSelectedState();
				return;
			}

			final int first = getFirstVisiblePosition();
			final int last = getLastVisiblePosition();

			if (selectedPosition >= first && selectedPosition <= last) {
				final int count = getChildCount();
				for (int i = 0; i < count; i++) {
					final View child = getChildAt(i);
					final int position = first + i;
					child.setSelected(position == selectedPosition);
				}
			} else {
				clearSelectedState();
			}
		}

		private void clearSelectedState() {
			final int count = getChildCount();
			for (int i = 0; i < count; i++) {
				getChildAt(i).setSelected(false);
			}
		}

		@Override
		public boolean hasWindowFocus() {
			return forcedFocus || super.hasWindowFocus();
		}

		@Override
		public boolean isFocused() {
			return forcedFocus || super.isFocused();
		}

		@Override
		public boolean hasFocus() {
			return forcedFocus || super.hasFocus();
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			updateSelectedState();
			if (scrollListener != null) {
				scrollListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		}
	}
}
