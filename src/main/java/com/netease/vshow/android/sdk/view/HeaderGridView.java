/*
 * A grid view that grows to its full content height and draws an optional header above the first
 * row. onMeasure measures the header at the grid's width and pushes the items down by raising the
 * top padding by the header's height. onLayout puts the header at the top, and dispatchDraw paints
 * it after the children.
 */
package com.netease.vshow.android.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 顶部带标题的网格，高度撑开到全部内容（放在列表行里用）
 */
public class HeaderGridView extends GridView {

	private View headerView;
	/**
	 * Holds the top padding from before any header; -1 means it hasn't been captured yet. Without
	 * it, each measure would add the header height on top of the previous one.
	 */
	private int basePaddingTop = -1;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderView(View headerView) {
		this.headerView = headerView;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (basePaddingTop < 0) {
			basePaddingTop = getPaddingTop();
		}
		int headerHeight = 0;
		if (headerView != null) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			headerHeight = headerView.getMeasuredHeight();
		}
		setPadding(getPaddingLeft(), basePaddingTop + headerHeight, getPaddingRight(), getPaddingBottom());
		// AT_MOST with the largest possible size lets the grid lay out every row instead of
		// scrolling.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, r - l, headerView.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerView != null) {
			headerView.draw(canvas);
		}
	}
}
