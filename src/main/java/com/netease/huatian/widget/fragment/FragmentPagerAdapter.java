package com.netease.huatian.widget.fragment;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter that tags each page fragment with makeFragmentName, so a page can be found again
 * by tag instead of being built anew. Subclasses only supply getItem.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {
    /**
     * Set in startUpdate. Until then it is 0, so tags built before the first startUpdate use 0 as
     * the container part.
     */
    private int viewId;
    /** The FragmentManager this adapter uses. */
    protected final FragmentManager fragmentManager;
    /** Current fragment transaction. */
    private FragmentTransaction curTransaction = null;
    /** Current primary fragment. */
    private Fragment curFragment = null;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    /**
     *
     * @see PagerAdapter#destroyItem(android.view.ViewGroup, int, Object)
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // One curTransaction is shared by destroyItem and instantiateItem until finishUpdate
        // clears it, so all page changes of one update go through the same object.
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        curTransaction.detach((Fragment) object);
    }

    /**
     *
     * @see PagerAdapter#finishUpdate(android.view.ViewGroup)
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        // After finishUpdate the field is null, so the next update gets a fresh transaction. When
        // nothing changed there is nothing to finish.
        if (null != curTransaction) {
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    /**
     * Return a unique identifier for the item at the given position.
     */
    public long getItemId(int position) {
        // Tags are built from this id, so overriding it changes which fragment a position maps
        // to.
        return position;
    }

    /**
     *
     * @see PagerAdapter#instantiateItem(android.view.ViewGroup, int)
     */
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);
        final String name = makeFragmentName(itemId);

        // A fragment already held under this tag is taken back. getItem runs only for positions
        // that have no tagged fragment yet.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            curTransaction.add(container.getId(), fragment, name);
        }
        // Every page except the current primary starts with its menu and user-visible hint off.
        // setPrimaryItem turns them on for the shown page.
        if (fragment != curFragment) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    /**
     * Return {@code true} if the value returned from {@link #instantiateItem(ViewGroup,
     * int)} is the fragment whose view is the given {@link View}.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Compares by identity. A fragment whose view is not created yet matches no view.
        return ((Fragment) object).getView() == view;
    }

    /**
     *
     * @see PagerAdapter#restoreState(android.os.Parcelable,
     *      java.lang.ClassLoader)
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     *
     * @see PagerAdapter#saveState()
     */
    @Override
    public Parcelable saveState() {
        // Nothing is saved and restoreState ignores its input, so after recreation pages are
        // recovered only through their tags.
        return null;
    }

    /**
     *
     * @see PagerAdapter#setPrimaryItem(android.view.ViewGroup, int,
     *      Object)
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the primary changes. A null object just hides the previous fragment and
        // leaves curFragment null.
        if (fragment != curFragment) {
            if (curFragment != null) {
                curFragment.setMenuVisibility(false);
                curFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            curFragment = fragment;
        }
    }

    /**
     *
     * @see PagerAdapter#startUpdate(android.view.ViewGroup)
     */
    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        viewId = container.getId();
        // Tags embed the container id. Without an id, every pager would share the same tag prefix.
        if (viewId == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    /**
     * Find already attached fragment by position.
     * 
     * @param position The position of the fragment within the adapter's data set.
     * @return Attached fragment in pager.
     */
    public Fragment findFragmentByPosition(int position) {
        return fragmentManager.findFragmentByTag(makeFragmentName(getItemId(position)));
    }

    /**
     * Make fragment name.
     * 
     * @param itemId
     * @return Fragment name.
     */
    protected String makeFragmentName(long itemId) {
        // Example: viewId 2131 and itemId 3 give "android:switcher:2131:3".
        return "android:switcher:" + viewId + ":" + itemId;
    }
}
