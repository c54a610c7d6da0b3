/*
 * Measures a RecyclerView at the size of its content instead of its bounds. When both specs are
 * exact, onMeasure defers to LinearLayoutManager. Otherwise it asks measureChild for each
 * position; measureChild writes that item's size into the shared itemSizes array, and onMeasure
 * adds those sizes up along the scroll axis. Around each measurement, markInsetsDirty sets a
 * private LayoutParams field by reflection. If the list was built with a RecyclerView whose
 * over-scroll mode was 1, each measure pass resets that mode from whether the content fit.
 */
package com.netease.huatian.module.profile.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.huatian.common.log.L;

import java.lang.reflect.Field;

/**
 * 可以根据内容调整尺寸的 LinearLayoutManager，用于按内容撑开的 RecyclerView
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

	/**
	 * Static, so the first reflection failure turns the step off for every instance.
	 */
	private static boolean reflectionEnabled = true;

	/**
	 * Width and height of the last measured item at indexes 0 and 1, reused for each position;
	 * when no view can be fetched, the previous values are counted again.
	 */
	private final int[] itemSizes = new int[2];
	private boolean layoutSuppressed;
	private int defaultItemSize = 100;
	private static Field insetsDirtyField;
	private final RecyclerView recyclerView;
	/**
	 * Stays 0 for the Context constructors, which also leave recyclerView null, so onMeasure never
	 * changes over-scroll for them.
	 */
	private int overScrollMode = 0;
	private final Rect decorInsets = new Rect();

	public FullyLinearLayoutManager(RecyclerView recyclerView) {
		super(recyclerView.getContext());
		this.recyclerView = recyclerView;
		this.overScrollMode = ViewCompat.getOverScrollMode(recyclerView);
	}

	public FullyLinearLayoutManager(Context context) {
		super(context);
		recyclerView = null;
	}

	public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
		recyclerView = null;
	}

	public FullyLinearLayoutManager(RecyclerView recyclerView, int orientation, boolean reverseLayout) {
		super(recyclerView.getContext(), orientation, reverseLayout);
		this.recyclerView = recyclerView;
		this.overScrollMode = ViewCompat.getOverScrollMode(recyclerView);
	}

	/**
	 * Seeds placeholders only when both sizes are zero, which happens on the first measure or
	 * after an orientation change. For example, a vertical list with a 1080 width gives 1080 by
	 * 100.
	 */
	private void initItemSizes(int widthSize, int heightSize, boolean isVertical) {
		if (itemSizes[0] == 0 && itemSizes[1] == 0) {
			if (isVertical) {
				itemSizes[0] = widthSize;
				itemSizes[1] = defaultItemSize;
			} else {
				itemSizes[0] = defaultItemSize;
				itemSizes[1] = heightSize;
			}
		}
	}

	/**
	 * Caches the Field in a static after the first lookup; a missing field or denied access logs
	 * the error and disables the step.
	 */
	private static void markInsetsDirty(RecyclerView.LayoutParams layoutParams) {
		if (!reflectionEnabled) {
			return;
		}
		try {
			if (insetsDirtyField == null) {
				insetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
				insetsDirtyField.setAccessible(true);
			}
			insetsDirtyField.set(layoutParams, true);
		} catch (NoSuchFieldException e) {
			disableInsetsFix();
			L.error(e);
		} catch (IllegalAccessException e) {
			disableInsetsFix();
			L.error(e);
		}
	}

	/**
	 * Passed as the scroll-axis size so items are not limited by the list's own length.
	 */
	public static int unspecifiedMeasureSpec() {
		return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthMeasureSpec, int heightMeasureSpec) {
		final int wMode = View.MeasureSpec.getMode(widthMeasureSpec);
		final int hMode = View.MeasureSpec.getMode(heightMeasureSpec);

		final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

		// Determine whether each dimension is bounded and/or exact
		final boolean scrollVertical = getOrientation() == VERTICAL;
		final boolean hasWidthBound = wMode != View.MeasureSpec.UNSPECIFIED;
		final boolean hasHeightBound = hMode != View.MeasureSpec.UNSPECIFIED;
		final boolean exactWidth = wMode == View.MeasureSpec.EXACTLY;
		final boolean exactHeight = hMode == View.MeasureSpec.EXACTLY;
		final int unspecifiedMeasureSpec = unspecifiedMeasureSpec();

		if (exactWidth && exactHeight) {
			super.onMeasure(recycler, state, widthMeasureSpec, heightMeasureSpec);
			return;
		}

		initItemSizes(widthSize, heightSize, scrollVertical);
		recycler.clear();
		final int state_itemCount = state.getItemCount();
		final int totalItem = getItemCount();
		int width = 0, height = 0;
		// Example: vertical, heightSize 500 AT_MOST, items 200 tall; the totals run 200, 400, 600,
		// and the loop breaks at i = 2. The cross-axis size comes from item 0 only.
		for (int i = 0; i < totalItem; i++) {
			if (scrollVertical) {
				if (!layoutSuppressed) {
					if (i < state_itemCount) {
						measureChild(recycler, i, widthSize, unspecifiedMeasureSpec, itemSizes);
					} else {
						skipItem(i);
					}
				}
				height += itemSizes[1];
				if (i == 0) {
					width = itemSizes[0];
				}
				if (hasHeightBound && height >= heightSize) {
					break;
				}
			} else {
				if (!layoutSuppressed) {
					if (i < state_itemCount) {
						measureChild(recycler, i, unspecifiedMeasureSpec, heightSize, itemSizes);
					} else {
						skipItem(i);
					}
				}
				width += itemSizes[0];
				if (i == 0) {
					height = itemSizes[1];
				}
				if (hasWidthBound && width >= widthSize) {
					break;
				}
			}
		}
		// Padding is added only on non-exact axes, then the bound clamps; in the example 600
		// becomes min(600, 500) = 500.
		if (exactWidth) {
			width = widthSize;
		} else {
			width += getPaddingLeft() + getPaddingRight();
			if (hasWidthBound) {
				width = Math.min(width, widthSize);
			}
		}
		if (exactHeight) {
			height = heightSize;
		} else {
			height += getPaddingTop() + getPaddingBottom();
			if (hasHeightBound) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);

		// Fitting or unbounded content gets mode 2 and content that reaches its bound gets 0; in
		// the example 500 is not below 500, so 0.
		if (recyclerView != null && overScrollMode == 1) {
			boolean contentFits = (scrollVertical && (!hasHeightBound || height < heightSize))
					|| (!scrollVertical && (!hasWidthBound || width < widthSize));
			ViewCompat.setOverScrollMode(recyclerView, contentFits ? 2 : 0);
		}
	}

	/**
	 * The list's padding plus the child's margins and decoration insets are subtracted from the
	 * available size; the decorated size plus margins is then written out. On
	 * IndexOutOfBoundsException, dimensions stays unchanged.
	 */
	private void measureChild(RecyclerView.Recycler recycler, int position, int widthSize, int heightSize, int[] dimensions) {
		View view;
		try {
			view = recycler.getViewForPosition(position);
		} catch (IndexOutOfBoundsException e) {
			L.error(e);
			return;
		}
		RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();

		// Pre-compute padding and margin
		int hPadding = getPaddingLeft() + getPaddingRight();
		int vPadding = getPaddingTop() + getPaddingBottom();
		int hMargin = layoutParams.leftMargin + layoutParams.rightMargin;
		int vMargin = layoutParams.topMargin + layoutParams.bottomMargin;

		markInsetsDirty(layoutParams);

		// Pre-compute ItemDecorations if any
		calculateItemDecorationsForChild(view, decorInsets);
		int hDecoration = getRightDecorationWidth(view) + getLeftDecorationWidth(view);
		int vDecoration = getTopDecorationHeight(view) + getBottomDecorationHeight(view);

		view.measure(RecyclerView.LayoutManager.getChildMeasureSpec(widthSize, hPadding + hMargin + hDecoration,
				layoutParams.width, canScrollHorizontally()),
				RecyclerView.LayoutManager.getChildMeasureSpec(heightSize, vPadding + vMargin + vDecoration,
						layoutParams.height, canScrollVertically()));
		dimensions[0] = getDecoratedMeasuredWidth(view) + layoutParams.leftMargin + layoutParams.rightMargin;
		dimensions[1] = getDecoratedMeasuredHeight(view) + layoutParams.bottomMargin + layoutParams.topMargin;

		markInsetsDirty(layoutParams);
		recycler.recycleView(view);
	}

	private void skipItem(int index) {

	}

	private static void disableInsetsFix() {
		reflectionEnabled = false;
	}

	/**
	 * Resets itemSizes only on a real orientation change. The null check covers calls made before
	 * field initializers run, as from the superclass constructor.
	 */
	@Override
	public void setOrientation(int orientation) {
		if (itemSizes != null) {
			if (getOrientation() != orientation) {
				itemSizes[0] = 0;
				itemSizes[1] = 0;
			}
		}
		super.setOrientation(orientation);
	}
}
