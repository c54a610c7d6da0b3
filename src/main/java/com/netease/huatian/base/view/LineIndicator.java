/*
 * An indicator drawn as one translucent bar segment. The width is split evenly into totalItems
 * slots, and the slot at the current item is filled. The inner view holds the segment geometry. A
 * position set before the view has a width is saved and applied from onLayout.
 */
package com.netease.huatian.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LineIndicator extends Indicator {
	private LineIndicatorItem indicatorItem;

	public LineIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LineIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LineIndicator(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		indicatorItem = new LineIndicatorItem(context);
		indicatorItem.setDrawingCacheEnabled(true);
		addView(indicatorItem, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void updateCurrentItem() {
		// Both values are passed because the inner view recomputes the segment from scratch each
		// time.
		indicatorItem
				.setIndicatorPosition(getTotalItems(), getCurrentItem());
	}

	@Override
	protected void updateTotalItems() {
		indicatorItem.setItemCount(getTotalItems());
	}

	private class LineIndicatorItem extends View {

		private Rect indicatorRect = new Rect();
		private Rect clipRect = new Rect();
		private Runnable pendingLayoutAction;

		public LineIndicatorItem(Context context) {
			super(context);
		}

		void setIndicatorPosition(final int itemCount, final int position) {
			// An invalid count or position empties the rect, so draw paints nothing.
			if (itemCount <= 0 || position < 0 || position >= itemCount) {
				indicatorRect.setEmpty();
				invalidate();
				return;
			}
			int width = getWidth();
			// Only the latest deferred call is kept; each new call with zero width replaces the
			// saved runnable.
			if (width == 0) {
				// retried from onLayout once the view has a width
				pendingLayoutAction = new Runnable() {

					public void run() {
						setIndicatorPosition(itemCount, position);
					}

				};
				return;
			}
			pendingLayoutAction = null;
			// Integer division. Example: width 1000 and 3 items give w 333, so position 2 spans
			// 666 to 999 and the last pixel is never covered.
			int w = width / itemCount;
			indicatorRect.left = position * w;
			indicatorRect.right = indicatorRect.left + w;
			invalidate();
		}

		void setItemCount(int itemCount) {
		}

		@Override
		public void draw(Canvas canvas) {
			// The segment always spans the full view height, whatever top and bottom indicatorRect
			// holds.
			clipRect.set(indicatorRect);
			clipRect.top = 0;
			clipRect.bottom = getHeight();
			if (clipRect.isEmpty()) {
				return;
			}
			// Only one edge is clamped per draw: the right edge is checked only when the left edge
			// is not negative.
			if (clipRect.left < 0) {
				clipRect.left = 0;
			} else if (clipRect.right > getWidth()) {
				clipRect.right = getWidth();
			}

			canvas.save();
			canvas.clipRect(clipRect);
			// Fills only the clipped segment with translucent white.
			canvas.drawColor(0x66ffffff);
			canvas.restore();
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// A deferred position runs on the next layout and clears itself once the width is
			// nonzero. Otherwise, a changed layout with a segment showing recomputes it through
			// the outer updateCurrentItem to fit the new width.
			if (pendingLayoutAction != null) {
				pendingLayoutAction.run();
			} else if (changed && indicatorRect.right > indicatorRect.left) {
				updateCurrentItem();
			}
		}

	}

}
