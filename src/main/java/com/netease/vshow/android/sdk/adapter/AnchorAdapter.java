/*
 * Supplies the home screen's anchor-category pages to a ViewPager. Three parallel structures are
 * indexed by page position: display titles, type ids and lazily created MainAnchorFragment
 * instances. AppConfig.selectedMode decides which pages exist. When it is off, a fixed "hot" page
 * comes first, followed by one page per non-null server type; when it is on, there are four fixed
 * pages. updateTypes rebuilds all three structures with the same rules as the constructor, and the
 * refresh, pause and resume helpers fetch the fragment through getItem and forward one call to it.
 */
package com.netease.vshow.android.sdk.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.entity.AnchorTypeItem;
import com.netease.vshow.android.sdk.fragment.MainAnchorFragment;
import com.netease.vshow.android.sdk.utils.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 *         主页各版块的fragment生成适配器 或者根据服务器端的type类型
 * 
 */

public class AnchorAdapter extends FragmentPagerAdapter {
	private MainAnchorFragment[] fragments; // 保存多个fragment的数组
	private ArrayList<String> titles; // 保存page的title
	/**
	 * Public and replaced by updateTypes, so outside readers see a new list after each rebuild.
	 */
	public ArrayList<String> typeIds; // 保存page的主播type集合
	private final Context context;

	public AnchorAdapter(FragmentManager supportFragmentManager, Context context,
			List<AnchorTypeItem> types) {
		super(supportFragmentManager);
		this.context = context;
		// Example: types A and B with ids a and b give titles [hot string, A, B], typeIds ["hot",
		// a, b] and a fragment array of length 3. Null entries are skipped in both lists, so the
		// lists stay aligned.
		if (!AppConfig.selectedMode) {
			titles = new ArrayList<String>();
			titles.add(this.context.getResources().getString(R.string.hot));
			typeIds = new ArrayList<String>();
			typeIds.add("hot");
			if (types != null) {
				for (int i = 0; i < types.size(); i++) {
					if (types.get(i) == null) {
						continue;
					}
					titles.add(types.get(i).name);
					typeIds.add(types.get(i).typeId);
				}
			}
			// The array is sized from the finished title list, so every position that getCount
			// allows has a slot.
			fragments = new MainAnchorFragment[titles.size()];
		} else {
			titles = new ArrayList<String>();
			titles.add(this.context.getResources().getString(R.string.selected));
			titles.add(this.context.getResources().getString(R.string.actor));
			titles.add(this.context.getResources().getString(
					R.string.risingstar));
			titles.add(this.context.getResources()
					.getString(R.string.mainland));
			// The ids follow the order of the four titles above, index for index.
			typeIds = new ArrayList<String>(titles.size());
			typeIds.add("selected");
			typeIds.add("actor");
			typeIds.add("risingstar");
			typeIds.add("mainland");
			fragments = new MainAnchorFragment[titles.size()];
		}
	}

	/**
	 * 获取每个page对应的fragment
	 */
	@Override
	public Fragment getItem(int position) {
		// Fragments are cached per position, so repeated calls return the same instance. A new
		// fragment receives its type id and its position as arguments.
		if (fragments[position] != null) {
			return fragments[position];

		} else {
			MainAnchorFragment fragment = new MainAnchorFragment();
			Bundle args = new Bundle();
			args.putString("anchorType", typeIds.get(position));
			args.putInt("position", position);
			fragment.setArguments(args);
			fragments[position] = fragment;
			return fragment;
		}
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo wraps a position past the end back onto an existing title; for example,
		// position 5 with 4 titles gives the second title.
		return titles.get(position % titles.size());
	}

	/**
	 * getItem creates and caches the fragment if the position has none yet.
	 */
	public void refreshPage(int position) {
		MainAnchorFragment fragment = (MainAnchorFragment) getItem(position);
		fragment.reload();
	}

	/**
	 * Forwards to the fragment's loadMore.
	 */
	public void pausePage(int position) {
		MainAnchorFragment fragment = (MainAnchorFragment) getItem(position);
		fragment.loadMore();
	}

	/**
	 * Forwards to the fragment's reportGridHeight.
	 */
	public void resumePage(int position) {
		MainAnchorFragment fragment = (MainAnchorFragment) getItem(position);
		fragment.reportGridHeight();
	}

	/**
	 * Empties titles and ids and nulls every cached fragment but keeps the array length. getCount
	 * returns 0 until updateTypes runs again.
	 */
	public void clearTypes() {
		titles.clear();
		typeIds.clear();
		for (int i = 0; i < fragments.length; i++) {
			fragments[i] = null;
		}
	}

	/**
	 * Replaces the lists and the fragment array using the constructor's rules. This method makes
	 * no notifyDataSetChanged call.
	 */
	public void updateTypes(List<AnchorTypeItem> types) {
		if (!AppConfig.selectedMode) {

			titles = new ArrayList<String>();
			titles.add(context.getResources().getString(R.string.hot));
			typeIds = new ArrayList<String>();
			typeIds.add("hot");
			if (types != null) {
				for (int i = 0; i < types.size(); i++) {
					if (types.get(i) == null) {
						continue;
					}
					titles.add(types.get(i).name);
					typeIds.add(types.get(i).typeId);
				}
			}
			fragments = new MainAnchorFragment[titles.size()];
		} else {
			titles = new ArrayList<String>();
			titles.add(context.getResources().getString(R.string.selected));
			titles.add(context.getResources().getString(R.string.actor));
			titles.add(context.getResources().getString(
					R.string.risingstar));
			titles.add(context.getResources()
					.getString(R.string.mainland));
			typeIds = new ArrayList<String>(titles.size());
			typeIds.add("selected");
			typeIds.add("actor");
			typeIds.add("risingstar");
			typeIds.add("mainland");
			fragments = new MainAnchorFragment[titles.size()];
		}
	}
}
