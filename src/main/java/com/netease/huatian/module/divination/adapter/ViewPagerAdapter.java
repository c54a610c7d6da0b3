/*
 * Supplies a fixed list of prebuilt page views, with a matching title list, to a ViewPager. Each
 * page's view doubles as its page key: instantiateItem adds the view and returns it,
 * isViewFromObject compares by identity, and destroyItem removes it again.
 */
package com.netease.huatian.module.divination.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views;
    private List<String> titles;

    public ViewPagerAdapter(List<View> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null or empty list yields zero pages.
        if (views != null && views.size() > 0) {
            return views.size();
        }
        return 0;
    }

    /**
     * Titles are read by the same position as views.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    /**
     * POSITION_NONE makes the pager drop and re-create every page on each notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
