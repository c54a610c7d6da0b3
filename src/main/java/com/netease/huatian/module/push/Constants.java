package com.netease.huatian.module.push;

import com.netease.huatian.constants.ConfigHelper;
import com.netease.huatian.utils.Utils;

/**
 * Per-session preference keys for push settings.
 */
public class Constants {
    /**
     * The session token prefix gives each session its own key. Being static final, it is built
     * once when the class is loaded, and later token changes do not alter it.
     */
    public static final String hiddenEnableKey = Utils.getSessionToken() + "_setting_hidden_enable";

    public static final String noAvatarFilterKey = Utils.getSessionToken() + "_setting_no_avatar_filter";

    static {
        ConfigHelper.isDebug();
    }
}
