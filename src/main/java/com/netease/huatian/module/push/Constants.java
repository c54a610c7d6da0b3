package com.netease.huatian.module.push;

import com.netease.huatian.constants.ConfigHelper;
import com.netease.huatian.utils.Utils;

/**
 * Per-session preference keys for push settings.
 */
public class Constants {
    /**
     * The session token prefix gives each session its own key. It is read on each call, so the
     * key follows the account that is logged in now.
     */
    public static String hiddenEnableKey() {
        return Utils.getSessionToken() + "_setting_hidden_enable";
    }

    public static String noAvatarFilterKey() {
        return Utils.getSessionToken() + "_setting_no_avatar_filter";
    }

    static {
        ConfigHelper.isDebug();
    }
}
