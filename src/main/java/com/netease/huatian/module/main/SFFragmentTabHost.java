/*
 * Swaps fragments in one container as the TabHost's selection changes. setup() must come before
 * addTab, since addTab uses the stored context and the FragmentManager. Each TabInfo keeps the tag
 * shared by its tab and its fragment, and lastTab points at the tab whose fragment is showing.
 * doTabChanged builds one transaction that adds or shows the new fragment and hides the old one.
 * While the view is detached, changes only move the TabHost's selection; onAttachedToWindow
 * re-links restored fragments by tag and applies the current tab.
 */
package com.netease.huatian.module.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tab host: each tab is a fragment shown in the container given to setup(),
 * created on first selection and hidden, not destroyed, when another tab is selected; selected
 * again, it is shown. While frozen, selecting another tab is ignored.
 */
public class SFFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * Kept in the order tabs were added, so it matches the TabHost's tabs.
     */
    private final List<TabInfo> tabs = new ArrayList<>();
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;
    /**
     * The outside listener; the TabHost's own listener slot holds this host, see setup().
     */
    private OnTabChangeListener onTabChangeListener;
    /**
     * Null until the first fragment is shown.
     */
    private TabInfo lastTab;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow; fragment transactions run only
     * while it is set.
     */
    private boolean attached;
    private boolean freezeTabChange;

    public static final class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;
        private Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }

        /**
         * The tab's fragment, or null while it was never shown.
         */
        public Fragment getFragment(FragmentManager fm) {
            // Looks the fragment up by tag only while none is cached, and keeps the result.
            if (fragment == null && fm != null) {
                fragment = fm.findFragmentByTag(tag);
            }
            return fragment;
        }
    }

    /**
     * TabHost needs content for each tab; a zero-size empty View is given, because the real
     * content is the fragment in the container.
     */
    static class DummyTabFactory implements TabContentFactory {
        private final Context context;

        DummyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(context);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public SFFragmentTabHost(Context context) {
        super(context, null);
    }

    public SFFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        // super.setup() binds the TabWidget and content frame that TabHost needs.
        super.setup();
        this.context = context;
        this.fragmentManager = manager;
        this.containerId = containerId;
        // Registered through super, because the override below only stores outside listeners.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        onTabChangeListener = l;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(context));
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, args);
        if (attached) {
            // A fragment restored for this tab stays hidden until its tab is selected.
            info.fragment = fragmentManager.findFragmentByTag(tag);
            if (info.fragment != null && !info.fragment.isHidden()) {
                fragmentManager.beginTransaction().hide(info.fragment).commit();
            }
        }
        // Added to tabs before addTab(tabSpec), because TabHost makes the first tab added current,
        // which reaches onTabChanged and doTabChanged, and they must find it.
        tabs.add(info);
        addTab(tabSpec);
    }

    public List<TabInfo> getTabs() {
        return tabs;
    }

    public void setFreezeTabChange(boolean freeze) {
        freezeTabChange = freeze;
    }

    public boolean isFreezeTabChange() {
        return freezeTabChange;
    }

    @Override
    public void setCurrentTab(int index) {
        // Example: frozen on tab 0, setCurrentTab(2) is dropped; only a call for the current tab
        // gets through, and TabHost itself ignores that.
        if (freezeTabChange && index != getCurrentTab()) {
            return;
        }
        super.setCurrentTab(index);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        String currentTag = getCurrentTabTag();
        FragmentTransaction ft = null;
        for (TabInfo tab : tabs) {
            tab.fragment = fragmentManager.findFragmentByTag(tab.tag);
            // A visible restored fragment for the current tag becomes lastTab, so doTabChanged
            // does not add it again; visible ones for other tabs are hidden in one transaction.
            if (tab.fragment != null && !tab.fragment.isHidden()) {
                if (tab.tag.equals(currentTag)) {
                    lastTab = tab;
                } else {
                    if (ft == null) {
                        ft = fragmentManager.beginTransaction();
                    }
                    ft.hide(tab.fragment);
                }
            }
        }
        attached = true;
        // Example: after recreation with "a" and "b" both visible and "b" current, "a" is hidden,
        // lastTab is "b", and doTabChanged returns ft unchanged.
        ft = doTabChanged(currentTag, ft);
        if (ft != null) {
            ft.commit();
            // Runs the commit at once, so the fragment is in place before the listener hears of
            // the change.
            fragmentManager.executePendingTransactions();
        }
        // a tab chosen before the host was attached is heard now that its screen is shown
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(currentTag);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Ignored while detached; onAttachedToWindow applies the selection instead.
        if (!attached) {
            return;
        }
        FragmentTransaction ft = doTabChanged(tabId, null);
        if (ft != null) {
            // The new tab's screen is added, and so on the message bus, or shown before the
            // listener hears of the change; the old one, hidden, stays on the bus: both hear it.
            ft.commit();
            fragmentManager.executePendingTransactions();
        }
        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabId);
        }
    }

    private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
        TabInfo newTab = null;
        // On duplicate tags, the last match wins.
        for (TabInfo tab : tabs) {
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        // An unknown tag, or the tab already shown, changes nothing.
        if (newTab == null || lastTab == newTab) {
            return ft;
        }
        if (ft == null) {
            ft = fragmentManager.beginTransaction();
        }
        if (newTab.fragment == null) {
            // Made on first selection with the tab's args, under its tag, so findFragmentByTag can
            // find it later.
            newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
            ft.add(containerId, newTab.fragment, newTab.tag);
        } else {
            ft.show(newTab.fragment);
        }
        if (lastTab != null && lastTab.fragment != null) {
            ft.hide(lastTab.fragment);
        }
        lastTab = newTab;
        return ft;
    }
}
