/*
 * Serves an ordered list of fragments to a pager, where list position is the page index. A page's
 * title comes from whichever of the two base fragment types it is. Out-of-range positions give an
 * empty title or a null page instead of throwing.
 */
package com.netease.huatian.module.index;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.utils.AssertUtils;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;

import java.util.ArrayList;
import java.util.List;

public class FragAdapter extends FragmentPagerAdapter {

	protected List<Fragment> fragments = new ArrayList<>();

	public FragAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (position < 0 || position >= fragments.size()) {
			return "";
		}
		Fragment fragment = fragments.get(position);
		if (fragment instanceof BaseFragment) {
			return ((BaseFragment) fragment).getFragmentTitle();
		} else if (fragment instanceof BaseWidgetFragment) {
			return ((BaseWidgetFragment) fragment).getTitle();
		} else {
			AssertUtils.checkWithMessage(false, "fragment is error");
			return "";
		}
	}

	@Override
	public Fragment getItem(int position) {
		if (position < 0 || position >= fragments.size()) {
			return null;
		}
		return fragments.get(position);
	}

	public void addFragment(Fragment f) {
		// Null fragments and ones already present (by equals) are skipped, so adding the same
		// fragment twice still yields one page.
		if (null != f && !fragments.contains(f)) {
			fragments.add(f);
		}
	}

}
