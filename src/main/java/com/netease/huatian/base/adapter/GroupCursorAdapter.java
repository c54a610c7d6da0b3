/*
 * Binds cursor rows as SimpleCursorAdapter does, then styles each row as part of a titled group. A
 * row with an entry in titles starts a group, and a row ends its group when the next position has
 * a title or it is the last row. The row's group role picks a padding from paddings, or
 * firstGroupStyle for a heading at position 0 when that is not -1. Whether the row's content can
 * be used depends on locked and disabledPositions.
 */
package com.netease.huatian.base.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.utils.ViewUtils;

import java.util.ArrayList;

public class GroupCursorAdapter extends SimpleCursorAdapter {
	protected boolean locked;
	/**
	 * Keyed by cursor position; a non-null entry marks the first row of a group and holds its
	 * heading text.
	 */
	protected SparseArray<String> titles;
	protected ArrayList<Integer> disabledPositions;
	protected int firstGroupStyle;
	/**
	 * Read by group role: index 0 for a heading row, 1 for a middle row, 2 for a group's last row,
	 * 3 for a row that both opens and closes a group.
	 */
	protected int[] paddings;
	protected GroupCursorAdapter() {
		super(null, 0, null, null, null, 0);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		int pos = cursor.getPosition();
		bindGroupView(view, pos);
	}

	public void bindGroupView(View view, int position) {
		view.setEnabled(false);
		String title = titles.get(position);
		TextView titleView = (TextView) view.findViewById(R.id.group_title);
		L.info("setGroupView", position + "," + title);
		View v = view.findViewById(R.id.divide_view);
		if (null != v) {
			// The divider is hidden only for a null title, but the title view below is also hidden
			// for "". So an empty-string title still starts a group and shows the divider without
			// heading text.
			if (null == title) {
				v.setVisibility(View.GONE);
			} else {
				v.setVisibility(View.VISIBLE);
			}
		}
		L.info("setGroupView", "setgroupview " + titleView + "," + title);
		if (null != titleView) {
			if (TextUtils.isEmpty(title)) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(title);
			}
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Rows without a heading overlap the row above by 2 pixels; the branches for heading rows
		// reset this to 0.
		params.setMargins(0, -2, 0, 0);
		View groupContentView = view.findViewById(R.id.group_content);
		groupContentView.setEnabled(!locked && !disabledPositions.contains(position));
		// Example: titles at 0 and 3 with 5 rows. Row 2 is a tail because position 3 has a title,
		// and row 4 is a tail because it is the last row.
		boolean isGroupTail = titles.get(position + 1) != null || (position == getCount() - 1);
		int padding = paddings[1];
		// A heading row that is also a tail is a one-row group.
		if (null != title && isGroupTail) {
			padding = paddings[3];
			params.setMargins(0, 0, 0, 0);
			ViewUtils.applyGroupStyle(groupContentView, padding);
		} else if (null != title){
			params.setMargins(0, 0, 0, 0);
			if (position == 0 && firstGroupStyle != -1) {
				padding = firstGroupStyle;
			} else {
				padding = paddings[0];
			}
		} else if (isGroupTail) {
			padding = paddings[2];
		}
		ViewUtils.applyGroupStyle(groupContentView, padding);
		groupContentView.setLayoutParams(params);
	}
}
