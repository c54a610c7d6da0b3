package com.netease.huatian.view;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.huatian.module.main.TabChangeInfo;

import java.io.Serializable;

/**
 * 以 Fragment 为内容的 TabHost，并约定各 tab 页面可实现的接口：
 * 有子页的 tab（ITabPager）、能保存/恢复位置的 tab（ITabFragment）、关心 tab 切换的 tab（TabChangeListener）。
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A tab whose page has pages of its own; the host opens one of them.
     */
    public interface ITabPager {
        void setCurrentPage(int page);
    }

    /**
     * A tab that hands out where it stands (e.g. its list position) and restores it from the
     * "tab_info" argument.
     */
    public interface ITabFragment {
        Serializable getTabInfo();

        boolean tackleTabInfo();
    }

    /**
     * A tab that is told which tab the main screen switched to.
     */
    public interface TabChangeListener extends ITabFragment {
        void onTabChange(TabChangeInfo tabChangeInfo);
    }
}
