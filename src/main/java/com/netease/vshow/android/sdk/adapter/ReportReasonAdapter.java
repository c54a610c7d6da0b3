/*
 * Lists report reasons as horizontal rows: a title that takes the spare width, then a check icon.
 * Rows are reused through a ViewHolder kept in each row's tag. Each reason is a key-value pair
 * whose value is the text shown.
 */
package com.netease.vshow.android.sdk.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;

import java.util.AbstractMap.SimpleEntry;

/**
 * 举报理由，选中的理由显示勾
 */
public class ReportReasonAdapter extends BaseAdapter {

	public static class ViewHolder {
		public View itemLayout;
		public TextView titleView;
		public ImageView checkIcon;
	}

	private final Context context;
	/**
	 * getItem and getView look reasons up by key with get(position), so keys must run from 0 to
	 * size minus 1 for every row to find its reason.
	 */
	private final SparseArray<SimpleEntry<String, String>> reasons;

	public ReportReasonAdapter(Context context, SparseArray<SimpleEntry<String, String>> reasons) {
		this.context = context;
		this.reasons = reasons;
	}

	@Override
	public int getCount() {
		return reasons.size();
	}

	@Override
	public Object getItem(int position) {
		return reasons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setBackgroundResource(R.drawable.live_report_item_normal);
			holder = new ViewHolder();
			holder.itemLayout = row;
			holder.titleView = Rows.text(context);
			holder.titleView.setTextColor(context.getResources().getColor(R.color.live_color_default));
			row.addView(holder.titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			holder.checkIcon = new ImageView(context);
			// The icon starts hidden, and getView never changes its visibility; showing the check
			// is left to code that reaches the holder.
			holder.checkIcon.setVisibility(View.GONE);
			row.addView(holder.checkIcon);
			row.setTag(holder);
			convertView = row;
		} else {
			// A non-null convertView is assumed to be a row built above that carries a ViewHolder
			// tag.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleView.setText(reasons.get(position).getValue());
		return convertView;
	}
}
