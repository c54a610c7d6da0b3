/*
 * A ListView measured tall enough to hold all of its rows, rather than the height its parent
 * offers.
 */
package com.netease.huatian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

@Deprecated
public class FixedListView extends ListView {
	public FixedListView(Context context) {
		super(context);
	}

	public FixedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a near-maximum size makes ListView add up its rows' heights; the shift
		// keeps the size clear of the mode bits.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
