package com.netease.huatian.love;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.common.utils.view.SelectorUtil;
import com.netease.huatian.event.LoveIdeaWallMsgMarkReadEvent;
import com.netease.huatian.widget.fragment.TabLayoutFragment;
import com.netease.huatian.widget.fragment.TabsFragment;

import java.util.ArrayList;

/**
 * Message screen with two tabs, position 0 for praise and position 1 for comments. Each tab shows
 * the unread count passed in at launch.
 */
public class LoveIdeaWallMsgFragment extends TabLayoutFragment {

    private int commentCount;
    private int praiseCount;
    LoveIdeaWallMsgListFragment praiseFragment;
    LoveIdeaWallMsgListFragment commentFragment;

    private View createTabView(ViewGroup parent,final int index) {
        View customView = LayoutInflater.from(getContext()).inflate(R.layout.love_msg_item,parent, false);
        TextView tv = customView.findViewById(R.id.love_msg_item_tv);
        if (index == 0) {
            tv.setText(R.string.love_idea_wall_msg_item_praise);
        } else {
            tv.setText(R.string.love_idea_wall_msg_item_comment);
        }
        int tabCount = index == 0 ? praiseCount : commentCount;
        if (tabCount > 0) {
            TextView unreadText = customView.findViewById(R.id.unread_text);
            // Counts of 100 or more show "N", e.g. 99 shows "99" and 150 shows "N". Zero or a
            // negative count shows no badge.
            unreadText.setText((tabCount >= 100) ? "N" : (tabCount + ""));
            unreadText.setVisibility(View.VISIBLE);
        }
        // Both variables get the same icon for the tab. They are tinted apart, #a0a0a0 and
        // #fc795b, and combined into one selector.
        Drawable praiseDrawable = getResources().getDrawable(index == 0 ? R.drawable.home_praise_normal : R.drawable.topic_detail_comment_icon);
        Drawable praiseDrawableNight = getResources().getDrawable(index != 0 ? R.drawable.topic_detail_comment_icon : R.drawable.home_praise_normal);
        // mutate() gives each drawable its own state, so tinting one does not change others loaded
        // from the same resource.
        DrawableCompat.setTint(DrawableCompat.wrap(praiseDrawable.mutate()), Color.parseColor("#a0a0a0"));
        DrawableCompat.setTint(DrawableCompat.wrap(praiseDrawableNight.mutate()), Color.parseColor("#fc795b"));
        ImageView view = customView.findViewById(R.id.tab_icon);
        view.setImageDrawable(SelectorUtil.createSelector(praiseDrawable, praiseDrawableNight));
        return customView;
    }

    public static void launch(Activity activity, int praiseCount,int commentCount) {
        if (activity != null && !activity.isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putInt("praiseCount", praiseCount);
            bundle.putInt("commentCount", commentCount);
            activity.startActivity(SingleFragmentHelper.createIntentByName(activity, LoveIdeaWallMsgFragment.class.getName(), "LoveIdeaWallMsgFragment", bundle, null, BaseFragmentActivity.class));
        }
    }

    private void updateTabState(View view, int position, boolean selected) {
        if (!selected) {
            // Only the unselected path acts: it clears the badge and asks the list to show its
            // unread divider.
            TextView unreadText = view.findViewById(R.id.unread_text);
            unreadText.setText(null);
            unreadText.setVisibility(View.GONE);
            LoveIdeaWallMsgListFragment fragment = position == 0 ? praiseFragment : commentFragment;
            if (fragment != null) {
                fragment.showUnreadDivider();
            }
        }
    }

    @Override
    public String getTitle() {
        return ResUtil.getString(R.string.message_title);
    }

    @Override
    protected void handleArguments(@NonNull Bundle arguments) {
        commentCount = arguments.getInt("commentCount");
        praiseCount = arguments.getInt("praiseCount");
    }

    @Override
    protected ArrayList<TabsFragment.TabItem> createTabItems() {
        ArrayList<TabsFragment.TabItem> arrayList = new ArrayList<>();
        TabsFragment.TabItem tabItem1 = new TabsFragment.TabItem(0, null);
        TabsFragment.TabItem tabItem2 = new TabsFragment.TabItem(1, null);
        arrayList.add(tabItem1);
        arrayList.add(tabItem2);
        return arrayList;
    }

    @Override
    protected Fragment createTabFragment(TabsFragment.TabItem tabItem) {
        if (tabItem.getType() == 0) {
            // Tab type 0 maps to list type 1 and tab type 1 to list type 2. The references are
            // kept for updateTabState.
            return praiseFragment = LoveIdeaWallMsgListFragment.newInstance(1);
        } else {
            return commentFragment = LoveIdeaWallMsgListFragment.newInstance(2);
        }
    }

    public void onMsgMarkread(LoveIdeaWallMsgMarkReadEvent event) {
        // msgId 1 clears the praise count and any other value clears the comment count. Badges
        // already shown are not redrawn here.
        if (event.msgId == 1) {
            praiseCount = 0;
        } else {
            commentCount = 0;
        }
    }

    @Override
    public boolean needsBridge() {
        return true;
    }

    @Override
    public void onFragmentViewCreated(View view, Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        // With two pages, a limit of 1 keeps both list fragments alive when switching tabs.
        getViewPager().setOffscreenPageLimit(1);
        // Opens on the comment tab only when nothing is unread for praise but something is unread
        // for comments.
        if (praiseCount<=0 && commentCount > 0) {
            getViewPager().setCurrentItem(1);
        }
        getTabLayout().getTabAt(0).setCustomView(createTabView(getTabLayout(), 0));
        getTabLayout().getTabAt(1).setCustomView(createTabView(getTabLayout(), 1));
        getTabLayout().addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passes false, so this tab's badge is cleared and its list shows the unread
                // divider.
                updateTabState(tab.getCustomView(), tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Passes true, which updateTabState ignores.
                updateTabState(tab.getCustomView(), tab.getPosition(), true);
            }
        });
    }
}
