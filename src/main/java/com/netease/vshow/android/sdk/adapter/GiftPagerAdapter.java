/*
 * Builds the three gift tabs of a ViewPager, each a cached GiftPagerFragment. Position maps to a
 * group key (0 normal, 1 advanced, 2 special), and instantiateItem fills the fragment with that
 * group's gifts from the map given to setGiftsByType. The first tab also gets a header, the
 * "package" gifts as secondary items and the gift passed to setGift. getItemPosition returns
 * POSITION_NONE, so each notifyDataSetChanged from these setters makes the pager run
 * instantiateItem again and push fresh data into the fragments.
 */
package com.netease.vshow.android.sdk.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.entity.Gift;
import com.netease.vshow.android.sdk.fragment.GiftPagerFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 礼物分组列表的适配器
 * 
 * 
 */

public class GiftPagerAdapter extends FragmentPagerAdapter {

	private Context context;
	private String[] tabTitles;
	private GiftPagerFragment[] fragments;
	/**
	 * Starts empty, so lookups before setGiftsByType return null lists instead of throwing.
	 */
	private Map<String, List<Gift>> giftsByType = new HashMap<String, List<Gift>>();

	private AdapterView.OnItemClickListener itemClickListener;
	protected Gift gift;

	public GiftPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
		tabTitles = new String[] { this.context.getResources().getString(R.string.live_gift_tab_hot),
				this.context.getResources().getString(R.string.live_gift_tab_advanced),
				this.context.getResources().getString(R.string.live_gift_tab_special) };
		fragments = new GiftPagerFragment[tabTitles.length];
	}

	public void setGiftsByType(Map<String, List<Gift>> giftsByType) {
		this.giftsByType = giftsByType;
		notifyDataSetChanged();
	}
	
	@Override
	public Fragment getItem(int position) {
		if (fragments[position] != null) {
			return fragments[position];
		}
		GiftPagerFragment fragment = new GiftPagerFragment();
		fragments[position] = fragment;
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super.instantiateItem reuses a fragment the FragmentManager already holds and calls
		// getItem only when it has none. The data below is set on every call either way.
		GiftPagerFragment fragment = (GiftPagerFragment) super.instantiateItem(container, position);
		String key = "";
		switch (position) {
		case 0:
			key = "normal";
			break;
		case 1:
			key = "advanced";
			break;
		case 2:
			key = "special";
			break;
		default:
			key = "normal";
			break;
		}
		// A key missing from the map passes a null list to the fragment.
		List<Gift> giftList = giftsByType.get(key);
		fragment.setGiftGroup(key);
		fragment.setPrimaryGifts(giftList);
		if (position == 0) {
			fragment.setHeaderEnabled(true);
			List<Gift> secondaryGifts = giftsByType.get("package");
			if (secondaryGifts != null) {
				fragment.setSecondaryGifts(secondaryGifts);
			}
			if (this.gift != null) {
				fragment.setHeaderGift(this.gift);
			}
		}
		// The listener is attached once per fragment, so a listener set later does not replace one
		// already attached.
		if (itemClickListener != null && !fragment.hasItemClickListener()) {
			fragment.setOnItemClickListener(itemClickListener);
		}
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return tabTitles.length;
	}


	@Override
	public CharSequence getPageTitle(int position) {
		return tabTitles[position % tabTitles.length];
	}

	public void refreshPage(int position) {
		GiftPagerFragment fragment = (GiftPagerFragment) getItem(position);
		fragment.scrollToTop();
	}
	
	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public void setGift(Gift gift) {
		this.gift = gift;
		notifyDataSetChanged();
	}
}
