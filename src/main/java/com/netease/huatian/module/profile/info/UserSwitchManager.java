/*
 * Keeps app-wide state in step with the signed-in user's profile: the single instance, built when
 * the class loads, registers one observer on UserInfoManager's user page info in its constructor.
 * Each non-null update is split in two. A ThreadHelp background task refreshes the head-view cache
 * for that user, syncs notifier switches from the server data, sends a bridge event and writes
 * URL, VIP, tag, avatar and notifier settings to preferences. Meanwhile the observer's own thread
 * updates the crash-report identity and the head status monitor.
 */
package com.netease.huatian.module.profile.info;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyPostEntity;
import com.netease.huatian.base.view.headview.bean.HeadViewBean;
import com.netease.huatian.base.view.headview.service.HeadDataMonitorHelper;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ConfigHelper;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.head.HeadStatusMonitor;
import com.netease.huatian.module.push.Notifier;
import com.netease.huatian.module.push.NotifierSwitchManager;
import com.netease.sfmsg.SFBridgeManager;

public class UserSwitchManager implements LifecycleOwner {
    /**
     * Created eagerly with the class, so the constructor's observer registration runs as soon as
     * the class is initialized, before any caller gets the instance.
     */
    private static UserSwitchManager instance = new UserSwitchManager();

    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    private UserSwitchManager() {
        observeUserPageInfo();
    }

    public static synchronized UserSwitchManager getInstance() {
        return instance;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    void observeUserPageInfo() {
        UserInfoManager.getManager().observeUserPageInfoForever(new Observer<JSONUserPageInfo>() {
            @Override
            public void onChanged(@Nullable final JSONUserPageInfo userInfo) {
                // Null updates are dropped, so the preference values written by the last non-null
                // update stay in place.
                if (userInfo == null) {
                    return;
                }
                // These steps run off the observer's thread; putHeadViewBean comes before
                // notifyAllGroups so that the notified groups can read the new bean.
                ThreadHelp.execute(new Runnable() {
                    @Override
                    public void run() {
                        HeadViewBean bean = new HeadViewBean(userInfo.avatar,
                                userInfo.avatarBox, userInfo.sex);
                        HeadDataMonitorHelper.getInstance().putHeadViewBean(userInfo.userId, bean);
                        HeadDataMonitorHelper.getInstance().notifyAllGroups();
                        NotifierSwitchManager.getInstance(AppUtil.getApplication())
                                .syncFromServer(userInfo);
                        sendBridgeEvent();
                        saveUserUrl(userInfo);
                        saveVipInfo(userInfo);
                        saveHasNewOptionalTag(userInfo);
                        saveAvatarPath(userInfo);
                        applyNotifierSettings(userInfo);
                    }
                });
                // Runs right away on the observer's thread, so the crash identity and head status
                // can change before the background task above has finished.
                updateCrashReportUser(userInfo.userId, userInfo.nickName,
                        ConfigHelper.getServerUrl());
                HeadStatusMonitor.getInstance().setStatusFromUserInfo(userInfo);
            }
        });
    }

    private void saveAvatarPath(JSONUserPageInfo userInfo) {
        PrefHelper.putString3("avatar_path", userInfo.avatar);
    }

    private void saveVipInfo(JSONUserPageInfo userInfo) {
        String vipCacheKeyId = userInfo.userId;
        // Both VIP fields are parsed with 0 passed as the fallback value.
        int vipType = NumberUtils.parseInt(userInfo.vipType, 0);
        int vipRemainDays = NumberUtils.parseInt(userInfo.vipRemainDays, 0);
        // Keys carry the user id, so each account's VIP state is stored apart: user 42 writes
        // vipType_42 and vipRemainDays_42.
        PrefHelper.putInt2("vipType_" + vipCacheKeyId,
                vipType);
        PrefHelper.putInt2("vipRemainDays_" + vipCacheKeyId,
                vipRemainDays);
    }

    private void saveUserUrl(final JSONUserPageInfo userInfo) {
        PrefHelper.putString3("user_url_id", userInfo.url);
    }

    private void saveHasNewOptionalTag(final JSONUserPageInfo userInfo) {
        PrefHelper.putBoolean3("user_info_has_new_tag", userInfo.hasNewOptionalTag);
    }

    private void applyNotifierSettings(final JSONUserPageInfo userInfo) {
        Notifier notifier = new Notifier(AppUtil.getApplication());
        // Hidden mode is enabled only when the parsed value is exactly 1.
        notifier.setHiddenEnabled(NumberUtils.parseInt(userInfo.stealthVisit) == 1);
        notifier.setNoAvatarFilter(NumberUtils.parseInt(userInfo.invalidAvatarFilter));
        // Inverted sense: a push status of 0 enables the feature, and because the fallback is 1, a
        // value that can't be parsed leaves it disabled.
        notifier.setPeachEnabled(NumberUtils.parseInt(userInfo.driftBottlePushStatus, 1) == 0);
        int receiveHighAndMiddleCreditMsg = userInfo.receiveHighAndMiddleCreditMsg;
        int onlyReceiveHighCreditMsg = userInfo.onlyReceiveHighCreditMsg;
        // Argument order is high-only first, then high-and-middle, the reverse of the two reads
        // above.
        notifier.saveCreditRank(AppUtil.getApplication(), onlyReceiveHighCreditMsg, receiveHighAndMiddleCreditMsg);
        notifier.setBlockUnwanted(NumberUtils.parseInt(userInfo.notMeetRequireFilter) == 1);
    }

    private void sendBridgeEvent() {
        SFBridgeManager.send(1074);
    }

    /**
     * Only sets params on the crash handler's default post entity; nothing is sent here, and the
     * username gets a fixed suffix appended.
     */
    public void updateCrashReportUser(String userId, String username,
                                      String server) {
        MyPostEntity mc = AndroidCrashHandler.getInstance().getNetworkUtils().getDefaultPostEntity();
        mc.setParam("server_name", server);
        mc.setParam("uid", userId);
        mc.setParam("username", username + "_837");
    }
}
