package com.netease.huatian.module.publish.topic.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.widget.fragment.TabLayoutFragment;
import com.netease.huatian.widget.fragment.TabsFragment;

import java.util.ArrayList;

/**
 * Topic home: one FragmentTopicList page per FragmentTopicList.TopicType, under tabs. The pages
 * report their pull-down state (1007), the end of a refresh (1008) and a topic module picked in the
 * latest list (1012) through the bridge.
 */
public class FragmentTopicMain extends TabLayoutFragment {

    private boolean mRefreshing;

    @Override
    public String getTitle() {
        return ResUtil.getString(R.string.topic);
    }

    @Override
    public boolean needsBridge() {
        return true;
    }

    @Override
    protected ArrayList<TabsFragment.TabItem> createTabItems() {
        String[] titles = ResUtil.getStringArray(R.array.topic_main_tabs);
        ArrayList<TabsFragment.TabItem> items = new ArrayList<>();
        for (int i = 0; i < FragmentTopicList.TopicType.values().length; i++) {
            items.add(new TabsFragment.TabItem(i, titles[i]));
        }
        return items;
    }

    @Override
    protected Fragment createTabFragment(TabsFragment.TabItem tabItem) {
        // FragmentTopicList reads its type from "topic_index".
        Bundle args = new Bundle();
        args.putInt("topic_index", tabItem.getType());
        FragmentTopicList fragment = new FragmentTopicList();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onFragmentViewCreated(View view, Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        getViewPager().setOffscreenPageLimit(1);
    }

    /**
     * A page's pull-down moved; -1 means it was released and the page refreshes.
     */
    public void onDownRefresh(Integer state) {
        if (state != null && state == -1 && !mRefreshing) {
            mRefreshing = true;
            if (getToolbar() != null) {
                getToolbar().setTitle(ResUtil.getString(R.string.down_refreshing));
            }
        }
    }

    public void onDownRefreshFinish() {
        if (mRefreshing) {
            mRefreshing = false;
            if (getToolbar() != null) {
                getToolbar().setTitle(getTitle());
            }
        }
    }

    /**
     * Opens the tab of the topic section whose id is groupId.
     */
    public void onTopicModuleChange(String groupId) {
        if (TextUtils.isEmpty(groupId) || getViewPager() == null) {
            return;
        }
        FragmentTopicList.TopicType[] types = FragmentTopicList.TopicType.values();
        for (int i = 0; i < types.length; i++) {
            if (String.valueOf(types[i].sectionId).equals(groupId)) {
                getViewPager().setCurrentItem(i);
                return;
            }
        }
    }
}
