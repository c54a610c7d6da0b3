package com.netease.huatian.module.loveclass;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.event.LoveIdeaWallMsgMarkReadEvent;
import com.netease.huatian.love.LoveIdeaWallMainFragment;
import com.netease.huatian.widget.fragment.TabLayoutFragment;
import com.netease.huatian.widget.fragment.TabsFragment;

import java.util.ArrayList;

/**
 * The love section: the love class home and the idea wall under two tabs. Tab info messages put a
 * note after a tab's title; marking idea wall messages read clears the wall tab's unread mark.
 */
public class LoveTabFragment extends TabLayoutFragment {

    private static final int TAB_LOVE_HOME = 0;
    private static final int TAB_IDEA_WALL = 1;

    private boolean mPraiseUnread;
    private boolean mCommentUnread;

    @Override
    public String getTitle() {
        return ResUtil.getString(R.string.love_class_string_room_main);
    }

    @Override
    public boolean needsBridge() {
        return true;
    }

    @Override
    protected ArrayList<TabsFragment.TabItem> createTabItems() {
        ArrayList<TabsFragment.TabItem> items = new ArrayList<>();
        items.add(new TabsFragment.TabItem(TAB_LOVE_HOME, ResUtil.getString(R.string.love_class_string_room_main)));
        items.add(new TabsFragment.TabItem(TAB_IDEA_WALL, ResUtil.getString(R.string.love_idea_wall_title)));
        return items;
    }

    @Override
    protected Fragment createTabFragment(TabsFragment.TabItem tabItem) {
        if (tabItem.getType() == TAB_IDEA_WALL) {
            Fragment fragment = new LoveIdeaWallMainFragment();
            fragment.setArguments(LoveIdeaWallMainFragment.buildBundle(null, null, null));
            return fragment;
        }
        return new LoveHomeFragment();
    }

    /**
     * msgId 1 marks the praise messages read, any other id the comment messages.
     */
    public void onMsgMarkread(LoveIdeaWallMsgMarkReadEvent event) {
        if (event.msgId == 1) {
            mPraiseUnread = false;
        } else {
            mCommentUnread = false;
        }
        if (!mPraiseUnread && !mCommentUnread) {
            setTabNote(TAB_IDEA_WALL, null);
        }
    }

    /**
     * tabType is the tab's type as a string; note goes after the tab's title.
     */
    public void onTabInfoReceived(String tabType, String note) {
        onTabInfoReceivedWithFlag(tabType, note, false);
    }

    /**
     * With unread set, the note on the idea wall tab stays until its messages are marked read.
     */
    public void onTabInfoReceivedWithFlag(String tabType, String note, Boolean unread) {
        int type;
        try {
            type = Integer.parseInt(tabType);
        } catch (NumberFormatException e) {
            return;
        }
        if (type == TAB_IDEA_WALL && Boolean.TRUE.equals(unread)) {
            mPraiseUnread = true;
            mCommentUnread = true;
        }
        setTabNote(type, note);
    }

    private void setTabNote(int type, String note) {
        if (getTabLayout() == null || getPagerAdapter() == null) {
            return;
        }
        ArrayList<TabsFragment.TabItem> items = createTabItems();
        for (int i = 0; i < items.size() && i < getTabLayout().getTabCount(); i++) {
            if (items.get(i).getType() == type) {
                TabLayout.Tab tab = getTabLayout().getTabAt(i);
                if (tab != null) {
                    String title = items.get(i).getTitle();
                    tab.setText(TextUtils.isEmpty(note) ? title : title + " " + note);
                }
                return;
            }
        }
    }
}
