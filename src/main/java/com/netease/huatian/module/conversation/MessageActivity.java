package com.netease.huatian.module.conversation;

import com.netease.huatian.base.activity.BaseFragmentActivity;

/**
 * Hosts a chat screen (MessageFragment, PeachMessageListFragment, GroupFragment). Tracks whether
 * a chat is in the foreground, so voice recording and message sending can tell whether the user
 * is looking at it.
 */
public class MessageActivity extends BaseFragmentActivity {

    /**
     * Static, so it is shared by every instance; true until a chat is paused.
     */
    private static boolean sIsForeground = true;

    public static boolean isForeground() {
        return sIsForeground;
    }

    public static void setIsForeground(boolean isForeground) {
        sIsForeground = isForeground;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setIsForeground(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        setIsForeground(false);
    }
}
