/*
 * Shows a user's viewpoints in two tabs, "liked" (type 0) and "sent" (type 1), each backed by a
 * LoveIdeaWallViewpointBaseFragment built with mode 1 or 2. createIntent packs uid, tab and
 * fromProfile, which handleArguments reads back. After view creation the title depends on whether
 * uid matches the session token, and a non-zero tab opens the second page.
 */
package com.netease.huatian.love.viewpoint;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.widget.fragment.TabLayoutFragment;
import com.netease.huatian.widget.fragment.TabsFragment;

import java.util.ArrayList;

public class LoveIdeaWallViewpointListFragment extends TabLayoutFragment {

    private String uid;
    private int tab;
    private boolean fromProfile;

    public static Intent createIntent(Context context, String uid, int tab, boolean fromProfile){
        Bundle args = new Bundle();
        args.putString("uid", uid);
        args.putInt("tab", tab);
        args.putBoolean("fromProfile", fromProfile);
        return SingleFragmentHelper.createIntentByName(context, LoveIdeaWallViewpointListFragment.class.getName(),
                "LoveIdeaWallViewpointListFragment", args, null, BaseFragmentActivity.class);
    }

    @Override
    protected void handleArguments(@NonNull Bundle arguments) {
        uid = arguments.getString("uid");
        tab = arguments.getInt("tab", 0);
        fromProfile = arguments.getBoolean("fromProfile", false);
    }

    @Override
    protected ArrayList<TabsFragment.TabItem> createTabItems() {
        ArrayList<TabsFragment.TabItem> tabs = new ArrayList<>();
        tabs.add(new TabsFragment.TabItem(0, ResUtil.getString(R.string.love_idea_wall_liked)));
        tabs.add(new TabsFragment.TabItem(1, ResUtil.getString(R.string.love_idea_wall_sent)));
        return tabs;
    }

    @Override
    protected Fragment createTabFragment(TabsFragment.TabItem tabItem) {
        // Type 0 maps to mode 1 and any other type to mode 2; both pass uid and fromProfile
        // through.
        if(tabItem.getType() == 0){
            return LoveIdeaWallViewpointBaseFragment.newInstance(uid, true, 1, fromProfile);
        } else {
            return LoveIdeaWallViewpointBaseFragment.newInstance(uid, true, 2, fromProfile);
        }
    }

    @Override
    public boolean needsBridge() {
        return true;
    }

    @Override
    public void onFragmentViewCreated(View view, Bundle savedInstanceState) {
        super.onFragmentViewCreated(view, savedInstanceState);
        // With only two tabs, an offscreen limit of 1 keeps both pages alive.
        getViewPager().setOffscreenPageLimit(1);

        // A null uid counts as someone else's list; result code -1 is set only for the user's own
        // list.
        boolean isMine = uid != null && uid.equals(Utils.getSessionToken());
        if (isMine) {
            setResultCode(-1);
            getToolbar().setTitle(R.string.love_idea_wall_more_my_viewpoint);
        } else {
            getToolbar().setTitle(R.string.love_idea_wall_more_others_viewpoint);
        }

        // Any non-zero tab, e.g. 1 or 5, selects the second page; 0 leaves the first.
        if (tab != 0) {
            getViewPager().setCurrentItem(1);
        }
    }

}
