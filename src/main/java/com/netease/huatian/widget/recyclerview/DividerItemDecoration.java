/*
 * Draws one divider drawable after each item of a linear list. getItemOffsets reserves the
 * divider's intrinsic height below each item (vertical) or its intrinsic width to the right
 * (horizontal), and onDraw paints the drawable into that strip for every visible child. shouldSkip
 * is used by both steps, so an item excluded as first or last gets neither space nor a line.
 */
package com.netease.huatian.widget.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;

	/**
	 * Either LinearLayoutManager.VERTICAL or HORIZONTAL; setOrientation throws
	 * IllegalArgumentException for any other value.
	 */
	private int orientation;

	/**
	 * Insets applied only to vertical-list dividers, shortening each line at its left and right
	 * ends.
	 */
	private int leftOffset;
	private int rightOffset;

	/**
	 * Scratch rectangle refilled for each child, so no Rect is allocated during a draw.
	 */
	private final Rect dividerBounds = new Rect();

	/**
	 * When set, the item at adapter position 0 (skipFirst) or at the layout manager's last
	 * position (skipLast) gets no offset and no divider.
	 */
	private boolean skipFirst = false;
	private boolean skipLast = false;

	public DividerItemDecoration(Context context) {
		this(context, LinearLayoutManager.VERTICAL);
	}

	public DividerItemDecoration(Context context, int orientation) {
		setOrientation(orientation);
	}

	public DividerItemDecoration(Drawable divider) {
		this(divider, LinearLayoutManager.VERTICAL);
	}

	public DividerItemDecoration(Drawable divider, int orientation) {
		this.divider = divider;
		setOrientation(orientation);
	}

	private boolean isFirstItem(View view, RecyclerView parent) {
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (layoutManager == null) {
			return false;
		}
		int position = parent.getChildAdapterPosition(view);
		return position == 0;
	}

	private boolean shouldSkip(View view, RecyclerView parent) {
		if (skipFirst && isFirstItem(view, parent)) {
			return true;
		}
		if (skipLast && isLastItem(view, parent)) {
			return true;
		}
		return false;
	}

	private boolean isLastItem(View view, RecyclerView parent) {
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (layoutManager == null) {
			return false;
		}
		int position = parent.getChildAdapterPosition(view);
		// With 10 items, only adapter position 9 is last. A view being removed reports NO_POSITION
		// (-1), so it counts as neither first nor last.
		return position == parent.getLayoutManager().getItemCount() - 1;
	}

	private void drawHorizontal(Canvas c, RecyclerView parent) {
		int top;
		int bottom;
		c.save();
		// With clipToPadding, dividers are limited and clipped to the padded area; otherwise they
		// span the full height.
		if (parent.getClipToPadding()) {
			top = parent.getPaddingTop();
			bottom = parent.getHeight() - parent.getPaddingBottom();
			c.clipRect(parent.getPaddingLeft(), top,
					parent.getWidth() - parent.getPaddingRight(), bottom);
		} else {
			top = 0;
			bottom = parent.getHeight();
		}
		final int childCount = parent.getChildCount();
		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			final View child = parent.getChildAt(childIndex);

			if (shouldSkip(child, parent)) {
				continue;
			}

			parent.getLayoutManager().getDecoratedBoundsWithMargins(child,
					dividerBounds);
			// The right edge follows the child's decorated right edge plus its translation, so the
			// line moves with animated items. The left edge sits one intrinsic width back, filling
			// the offset reserved in getItemOffsets.
			final int right = dividerBounds.right
					+ Math.round(ViewCompat.getTranslationX(child));
			final int left = right - divider.getIntrinsicWidth();
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
		c.restore();
	}

	private void drawVertical(Canvas c, RecyclerView parent) {
		int left;
		int right;

		c.save();
		if (parent.getClipToPadding()) {
			left = parent.getPaddingLeft();
			right = parent.getWidth() - parent.getPaddingRight();
			c.clipRect(left, parent.getPaddingTop(), right, parent.getHeight()
					- parent.getPaddingBottom());
		} else {
			left = 0;
			right = parent.getWidth();
		}
		final int childCount = parent.getChildCount();
		for (int childIndex = 0; childIndex < childCount; childIndex++) {
			final View child = parent.getChildAt(childIndex);
			if (shouldSkip(child, parent)) {
				continue;
			}

			parent.getDecoratedBoundsWithMargins(child, dividerBounds);
			// Example: decorated bottom 200, translationY 0 and intrinsic height 2 draw the
			// divider from 198 to 200, which is the strip getItemOffsets reserved.
			final int bottom = dividerBounds.bottom
					+ Math.round(ViewCompat.getTranslationY(child));
			final int top = bottom - divider.getIntrinsicHeight();
			divider.setBounds(left + leftOffset, top, right - rightOffset,
					bottom);
			divider.draw(c);
		}
		c.restore();
	}

	public void setSkipLast(boolean skipLast) {
		this.skipLast = skipLast;
	}

	/**
	 * Offsets and drawing then use the new drawable's intrinsic size.
	 */
	public void setDividerColor(int color) {
		divider = new ColorDrawable(color);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {

		if (shouldSkip(view, parent)) {
			outRect.set(0, 0, 0, 0);
			return;
		}

		if (orientation == LinearLayoutManager.VERTICAL) {
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
		}

	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// Nothing is drawn until the RecyclerView has a layout manager.
		if (parent.getLayoutManager() == null) {
			return;
		}
		if (orientation == LinearLayoutManager.VERTICAL) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}
	}

	public void setOrientation(int orientation) {
		if (orientation != LinearLayoutManager.HORIZONTAL
				&& orientation != LinearLayoutManager.VERTICAL) {
			throw new IllegalArgumentException(
					"Invalid orientation. It should be either HORIZONTAL or VERTICAL");
		}
		this.orientation = orientation;
	}
}
