/*
 * A horizontal row of seats, rebuilt from the list on each setItems call. Each entry inflates a
 * layout, loads its avatar through the image loader with a URL built by ImageUrlBuilder, shows its
 * nick, and reports clicks with its index and entity to a single listener.
 */
package com.netease.vshow.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.entity.SofaEntity;
import com.netease.vshow.android.sdk.utils.ImageUrlBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 直播间的一排沙发：每个位置显示坐着的人的头像和昵称，空位可点击抢座
 */
public class SofaView extends LinearLayout {

	public interface OnSofaItemClickListener {
		void onSofaItemClick(int position, SofaEntity sofa);
	}

	private OnSofaItemClickListener onItemClickListener;

	public SofaView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public SofaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** 为空时保留原来的座位，空列表清空 */
	public void setItems(List<SofaEntity> items) {
		if (items == null) {
			return;
		}
		// Old seat views are thrown away each time, so click handlers always carry positions from
		// the latest list.
		removeAllViews();
		for (int i = 0; i < items.size(); i++) {
			addView(createItemView(i, items.get(i)));
		}
	}

	private View createItemView(final int position, final SofaEntity sofa) {
		View view = View.inflate(getContext(), R.layout.live_float_guard_view, null);
		TextView nick = (TextView) view.findViewById(R.id.live_float_guard_nick);
		ImageView avatarView = (ImageView) view.findViewById(R.id.live_float_guard_avatar);
		// Both child views are looked up by id and may be missing from the layout, hence the null
		// checks; a null avatar leaves the image as it was inflated.
		if (sofa.getAvatar() != null && avatarView != null) {
			ImageLoader.getInstance().displayImage(ImageUrlBuilder.buildUrl(sofa.getAvatar(), 100, 100, 0), avatarView);
		}
		if (nick != null) {
			nick.setText(sofa.getNick() == null ? "" : sofa.getNick());
		}
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read when the click happens, so one set after setItems still
				// gets clicks.
				if (onItemClickListener != null) {
					onItemClickListener.onSofaItemClick(position, sofa);
				}
			}
		});
		return view;
	}

	public void setOnItemClickListener(OnSofaItemClickListener listener) {
		this.onItemClickListener = listener;
	}
}
