/*
 * Supplies the cell view for each share item in the share views. It reuses or newly inflates a
 * grid cell, then fills it with the item's icon resource and title.
 */
package com.netease.huatian.module.sns.share;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.module.sns.share.sharecore.BaseShareAdapter;
import com.netease.huatian.module.sns.share.shareitem.XBaseShareItem;

public final class DefaultShareAdapter implements BaseShareAdapter {
	@Override
	public View getView(int position,LayoutInflater inflater,  View convertView, ViewGroup parent) {
		
		// A view handed back for reuse skips inflation, so only cells not yet created are
		// inflated, and with no parent.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grideviewshare_item, null);
		}
		return convertView;
	}

	@Override
	public void bindView(int position, View view, XBaseShareItem item) {
		
		ImageView img = (ImageView) view.findViewById(R.id.icon);
		TextView tv = (TextView) view.findViewById(R.id.tv);
		img.setImageResource(item.getIconRes());
		tv.setText(item.getTitle());
	}
}
