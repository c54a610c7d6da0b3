/*
 * Fills one page of the gift grid. Each cell is a Rows.avatarText row holding the gift image, with
 * the name and price on two lines of the same text view.
 */
package com.netease.vshow.android.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.entity.Gift;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页礼物：图片、名称和价格
 */
public class GiftGridAdapter extends BaseAdapter {

	private final Context context;
	private List<Gift> gifts = new ArrayList<Gift>();

	public GiftGridAdapter(Context context) {
		this.context = context;
	}

	public void setGifts(List<Gift> gifts) {
		// Null becomes an empty list. This setter does not call notifyDataSetChanged, so the
		// caller must do so after swapping lists.
		this.gifts = gifts == null ? new ArrayList<Gift>() : gifts;
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the gift id rather than the position, so the id a click listener receives
		// identifies the gift directly.
		return gifts.get(position).getGiftId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : Rows.avatarText(context);
		Gift gift = gifts.get(position);
		// The image URL is loaded as given, without ImageUrlBuilder. For an ordinary gift the text
		// is the name, a line break and the price; for example, name "rose" and price 10 give
		// "rose\n10".
		ImageLoader.getInstance().displayImage(gift.getImageUrl(), (ImageView) row.getChildAt(0));
		// type 9999 is the free flowers' entry (LiveGiftFragment), which carries their count
		((TextView) row.getChildAt(1)).setText(gift.getType() == 9999
				? context.getString(R.string.red_flower_remain, gift.getFreeFlowerNum())
				: gift.getName() + "\n" + gift.getPrice());
		return row;
	}
}
