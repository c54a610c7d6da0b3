/*
 * Drives a ViewPager of tab pages from a list of TabItem objects. setupTabs restores the items
 * from the saved bundle or creates them, then attaches one of two inner adapters. Both adapters
 * build each page with createTabFragment and remember the fragments by position in a SparseArray.
 * refreshAdapter clears those records, so getItemPosition reports every existing page as gone and
 * the pager instantiates them again. getFragment and getCurrentFragment look pages up through
 * whichever adapter is in use.
 */
package com.netease.huatian.widget.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 基于{@link ViewPagerFragment}扩展了{@link TabsAdapter}用来支持与TAB相关的Fragment页面切换
 */

public abstract class TabsFragment extends ViewPagerFragment {
    /**
     * Stays null until setupTabs runs, so getPagerAdapter and getFragment return null before view
     * creation.
     */
    PagerAdapter pagerAdapter;
    /** TAB选项 */
    ArrayList<TabItem> tabItems;

    /**
     *
     * @see ViewPagerFragment#getPagerAdapter()
     */
    @Override
    public PagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * 创建TAB
     * @return
     */
    protected abstract ArrayList<TabItem> createTabItems();

    protected PagerAdapter createAdapter() {
        // TabsStateAdapter builds on FragmentStatePagerAdapter, which removes off-screen pages and
        // keeps only their saved state. TabsAdapter instead only detaches them, so the instances
        // stay in the FragmentManager.
        if (usesStateAdapter()) {
            return new TabsStateAdapter(getChildFragmentManager());
        }
        return new TabsAdapter(getChildFragmentManager());
    }

    /**
     * true 时，adapter 使用 {@link TabsStateAdapter}，否则使用 {@link TabsAdapter}
     * @return
     */
    public boolean usesStateAdapter() {
        return false;
    }

    protected abstract Fragment createTabFragment(TabItem tabItem);

    public Fragment getCurrentFragment() {
        return getFragment(getCurrentItemPosition());
    }

    /**
     * 刷新Adapter
     */
    public void refreshAdapter() {
        // Clearing the position map is what makes the following notifyDataSetChanged drop existing
        // pages, since getItemPosition returns POSITION_NONE for any fragment no longer in the
        // map. pagerAdapter is used directly, so this must be called after setupTabs.
        if (pagerAdapter instanceof TabsAdapter) {
            ((TabsAdapter) pagerAdapter).clearFragments();
        } else if (pagerAdapter instanceof TabsStateAdapter) {
            ((TabsStateAdapter) pagerAdapter).clearFragments();
        }
        pagerAdapter.notifyDataSetChanged();
    }

    protected void setupTabs(Bundle savedInstanceState) {
        // Restoring from the bundle keeps the tab definitions, tags included, the same across
        // recreation; onSaveInstanceState writes them under the same "items" key.
        tabItems = (savedInstanceState == null) ? createTabItems() : (ArrayList<TabItem>) savedInstanceState.getSerializable("items");
        // The adapter is attached after the parent's initViewPager has run, so the ViewPager has
        // already been found here.
        getViewPager().setAdapter(pagerAdapter = createAdapter());
        int defaultPosition = getDefaultPosition();
        // Only a positive default position is applied; for 0 the pager keeps its own starting
        // page.
        if (defaultPosition > 0)
            getViewPager().setCurrentItem(defaultPosition);
    }

    /**
     * 获取 Fragment
     *
     * @param position
     *            Fragment序号
     * @return
     */
    public Fragment getFragment(int position) {
        if (pagerAdapter == null) {
            return null;
        } else if (pagerAdapter instanceof TabsAdapter) {
            return ((TabsAdapter) pagerAdapter).findFragmentByPosition(position);
        } else if (pagerAdapter instanceof TabsStateAdapter) {
            return ((TabsStateAdapter) pagerAdapter).getCachedFragment(position);
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Exceptions from the subclass hook are printed and swallowed, so super.onDestroy still
        // runs.
        try {
            onTabsDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    protected void onTabsDestroy() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("items", tabItems);
    }

    @Override
    public void onFragmentViewCreated(View view, Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        setupTabs(savedInstanceState);
    }

    /**
     * Tab Adapter
     */
    public class TabsAdapter extends FragmentPagerAdapter {
        /**
         * Maps position to fragment and is filled by getItem and setPrimaryItem; getItemPosition
         * treats a fragment absent from it as removed.
         */
        SparseArray<Fragment> fragments;

        public TabsAdapter(FragmentManager fm) {
            super(fm);
            fragments = new SparseArray<>();
        }

        public void clearFragments() {
            fragments.clear();
        }

        /**
         *
         * @see PagerAdapter#destroyItem(android.view.ViewGroup,
         *      int, Object)
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * Call to {@link FragmentPagerAdapter#findFragmentByPosition(int)}
         * @param position
         * @return
         */
        @Override
        public Fragment findFragmentByPosition(int position) {
            return super.findFragmentByPosition(position);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment item = createTabFragment(tabItems.get(position));
            fragments.put(position, item);
            return item;
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        /**
         *
         * @see PagerAdapter#getCount()
         */
        @Override
        public int getCount() {
            return tabItems.size();
        }

        /**
         *
         * @see PagerAdapter#getPageTitle(int)
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).getTitle();
        }

        /**
         *
         * @see PagerAdapter#getItemPosition(Object)
         */
        @Override
        public int getItemPosition(Object object) {
            // indexOfValue compares by identity. A fragment still in the map falls through to the
            // default PagerAdapter answer, which keeps its page.
            final int index = fragments.indexOfValue((Fragment) object);
            if (index == -1)
                return PagerAdapter.POSITION_NONE;
            return super.getItemPosition(object);
        }

        /**
         *
         * @see PagerAdapter#setPrimaryItem(android.view.ViewGroup, int,
         *      Object)
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            // Recording the primary page refills the map after clearFragments. For example, a page
            // re-attached by tag in instantiateItem, without a getItem call, is recorded here.
            if (object instanceof Fragment)
                fragments.put(position, (Fragment) object);
        }
    }

    /**
     * Tab StateAdapter
     */
    public class TabsStateAdapter extends FragmentStatePagerAdapter {
        SparseArray<Fragment> fragments;

        public TabsStateAdapter(FragmentManager fm) {
            super(fm);
            fragments = new SparseArray<>();
        }


        public void clearFragments() {
            fragments.clear();
        }

        /**
         *
         * @see FragmentStatePagerAdapter#destroyItem(ViewGroup,
         *      int, Object)
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         *
         * @see FragmentStatePagerAdapter#getItemPosition(Object)
         */
        @Override
        public int getItemPosition(Object object) {
            final int index = fragments.indexOfValue((Fragment) object);
            if (index == -1)
                return PagerAdapter.POSITION_NONE;
            return super.getItemPosition(object);
        }

        /**
         *
         * @see FragmentStatePagerAdapter#getItem(int)
         */
        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment for the tab at that position and overwrites any
            // earlier entry for that position.
            Fragment item = createTabFragment(tabItems.get(position));
            fragments.put(position, item);
            return item;
        }

        /**
         *
         * @see FragmentStatePagerAdapter#getCount()
         */
        @Override
        public int getCount() {
            return tabItems.size();
        }

        /**
         *
         * @see FragmentStatePagerAdapter#getPageTitle(int)
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).getTitle();
        }

        /**
         *
         * @see PagerAdapter#setPrimaryItem(android.view.ViewGroup, int,
         *      Object)
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object instanceof Fragment)
                fragments.put(position, (Fragment) object);
        }

        public Fragment getCachedFragment(int position) {
            // Returns null for a position that has not been built or made primary since the last
            // clear.
            return fragments.get(position);
        }
    }

    /**
     * TAB选项
     */
    public static class TabItem implements Serializable {
        /**
         * TabItem lists are stored in the instance-state bundle, so any tag must be Serializable
         * too. The setters return this for chaining, e.g. new TabItem(1, "Hot").setTag(id).
         */
        private static final long serialVersionUID = -1162756298239591517L;

        /** * 类型 */
        private int type;

        /** * Tag-多样性 */
        private Serializable tag;

        /** * 名称 */
        private String title;

        /**
         * 构造方法
         */
        public TabItem() {
            super();
        }

        /**
         * 构造方法
         *
         * @param type
         *            类型
         * @param title
         *            名称
         */
        public TabItem(int type, String title) {
            this.type = type;
            this.title = title;
        }

        public Serializable getTag() {
            return tag;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public TabItem setTag(Serializable tag) {
            this.tag = tag;
            return this;
        }

        public TabItem setTitle(String title) {
            this.title = title;
            return this;
        }

        public TabItem setType(int type) {
            this.type = type;
            return this;
        }
    }
}
