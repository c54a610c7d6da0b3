package com.netease.huatian.module.message.conversation;

import android.content.Context;

import com.netease.huatian.base.Env;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constant.PrefKeys;
import com.netease.huatian.module.push.Notifier;
import com.netease.huatian.utils.GenderUtils;

public class MessageNotifyHandler {

    /**
     * 记录登录次数，第二次时显示引导
     * @param context
     */
    static void handleLogin(Context context) {
        // The counter key is per user. The first login stamps the guide times, so the type2 guide
        // waits at least the full gap. The default guide shows only on the second login, and only
        // if notifications are off.
        int loginTimes = PrefHelper.getInt2(PrefKeys.withUserSuffix("pref_key_login_times"), 0);
        if (loginTimes == 0) { // first
            markGuideShownDefault();
        }
        loginTimes++;

        PrefHelper.putInt2(PrefKeys.withUserSuffix("pref_key_login_times"), loginTimes);
        if (loginTimes == 2 && !Env.isNotificationEnabled(context)) {
            new GuideOpenNotificationDialog(context).show();
        }
    }

    /**
     * 有新消息用户且距上次显示超过10天时显示引导
     * @param context
     */
    static void showGuideIfNeeded(Context context) {
        int newSessionUserCount = PrefHelper.getInt2("pref_key_new_message_user_count", 0);
        long lastShowTime = PrefHelper.getLong2("pref_key_last_show_guide_notification_type2_time", 0L);
        long milliseconds = System.currentTimeMillis() - lastShowTime;
        // Days are truncated, so 10.9 days gives 10, which fails days > 10; 11 whole days are
        // needed. With no stored time (0), days is large and the check passes.
        int days = (int) (milliseconds / 1000.0 / 60.0 / 60.0 / 24.0);

        if (newSessionUserCount > 0 && !Env.isNotificationEnabled(context) && days > 10) {
            boolean isMale = GenderUtils.isMale();
            new GuideOpenNotificationDialog(context, newSessionUserCount, isMale).show();
        }
    }

    /**
     * 静音判断
     */
    public static final void enableNoBotherIfNeeded() {
        // Here a missing no_bother key defaults to true, but isNoBother defaults to false. This
        // does nothing when Env.isTermFlag() is set.
        if (Notifier.isQuietHours(AppUtil.getApplication()) && PrefHelper.getBoolean2
                ("no_bother", true) && !Env.isTermFlag()) {
            setNoBother(true);
        }
    }

    /**
     * 静音标志
     */
    public static final boolean isNoBother() {
        return PrefHelper.getBoolean2("no_bother" , false);
    }

    public static final void setNoBother(boolean value) {
        PrefHelper.putBoolean3("no_bother", value);
    }

    /**
     * 消息提示已显示
     */
    public static void markGuideShownDefault(){
        markGuideShownByType(0);
    }

    /**
     * Type 0 writes the same now value to both keys; other types write nothing.
     */
    public static final void markGuideShownByType(int type){
        switch (type){
            case 0:
                final long now = System.currentTimeMillis();
                PrefHelper.putLong2("pref_key_last_show_guide_notification_type2_time", now);
                PrefHelper.putLong2("pref_key_last_show_guide_notification_type3_time", now);
                break;
            case 1:
                PrefHelper.putLong2("pref_key_last_show_guide_notification_type2_time", System.currentTimeMillis());
                break;
            case 2:
                PrefHelper.putLong2("pref_key_last_show_guide_notification_type3_time", System.currentTimeMillis());
                break;
        }
    }
}
