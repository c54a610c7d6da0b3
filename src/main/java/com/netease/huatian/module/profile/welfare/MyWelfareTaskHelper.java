/*
 * Gathers the navigation actions of the welfare task screen: each static method takes the calling
 * Activity or Context and either returns an Intent or starts a page itself, through router paths,
 * explicit intents or the app market. The methods share no state; the only side effects besides
 * navigation are analytics reports in the invite path and a preference flag in the return-to-main
 * path.
 */
package com.netease.huatian.module.profile.welfare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.activity.UploadAvatarActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.elk.SimpleStatics;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.main.MainActivity;
import com.netease.huatian.module.profile.MyAvatarViewFragment;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.module.profile.info.UserPageInfoUtils;
import com.netease.huatian.module.sns.InviteUtils;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.GetMarketUri;
import com.netease.huatian.utils.Utils;

/**
 * 我的任务辅助类
 */
public class MyWelfareTaskHelper {
    public static final String TAG = "MyWelfareTaskHelper";

    /**
     * Returns null when no user page info is cached. Otherwise, if the user already has an avatar,
     * it returns an intent for the avatar view fragment hosted in BaseFragmentActivity, and if
     * not, an intent for the avatar upload activity. Callers must handle the null result.
     */
    public static Intent buildAvatarIntent(Context context) {
        Intent intent = null;
        JSONUserPageInfo pageInfo = UserInfoManager.getManager().getUserPageInfo();
        String userId = Utils.getSessionToken();
        L.info(TAG, "method->getUserInfo,cur userId: " + userId);
        if (pageInfo == null) {
            return null;
        } else if (!TextUtils.isEmpty(UserPageInfoUtils.getAvatar())) {
            Bundle args = new Bundle();
            args.putString("avatar_status", pageInfo.avatarFlag);
            args.putString("avatar_score", pageInfo.avatarScore);
            args.putString("facevote_user_facevote", "facevote_user_facevote");
            // The numeric score and count are stored as strings by concatenating an empty string,
            // so a score of 3 is put as "3".
            args.putString("avatar_score_my_given", pageInfo.myScore + "");
            args.putString("avatar_score_total_given_num", pageInfo.avatarScoredCount + "");
            intent = SingleFragmentHelper.createIntentByName(context, MyAvatarViewFragment.class.getName(),
                    "AvararViewFragment", args, null, BaseFragmentActivity.class);
        } else {
            intent = new Intent(context, UploadAvatarActivity.class);
        }
        return intent;
    }

    /**
     * Navigates through the router to the mine/riches route with page index 0.
     */
    public static void openRichesPage(Activity activity) {
        Postcard postcard = Router.build("mine/riches");
        postcard.withInt("page", 0);
        postcard.navigate(activity);
    }

    /**
     * Opens this app's page in the app market for the rating task: the Play listing on Google
     * Play builds, the market intent elsewhere, and a toast when no market app is there.
     */
    public static void openAppMarket(Activity activity) {
        if (Utils.isGooglePlayChannel(activity)) {
            Utils.openGooglePlayMarket(activity, activity.getPackageName());
            return;
        }
        Intent intent = GetMarketUri.getMarketIntent(activity);
        if (GetMarketUri.isMarketMissing(activity, intent)) {
            CustomToast.showThrottledShortToast(activity, R.string.no_market_manager);
            return;
        }
        // The launch is also guarded and shows the same toast if no activity accepts the intent.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CustomToast.showThrottledShortToast(activity, R.string.no_market_manager);
        }
    }

    /**
     * Opens the welfare task page, the "mywelfare" route.
     */
    public static void openWelfareTask(Activity activity) {
        Router.build("mywelfare").navigate(activity);
    }

    /**
     * Reports the invite click, starts the invite web page, and then sends two more events: one
     * tagged for the profile page and one user event.
     */
    public static void openInvitePage(Activity activity) {
        // 打点
        AnchorUtil.report(activity, "invite_settingpage", "invite_settingpage");
        // 页面跳转
        Intent intent = InviteUtils.createInviteWebIntent(activity);
        activity.startActivity(intent);
        AnchorUtil.report(activity, "my_profile", "邀请好友");
        //打点
        SimpleStatics.reportUserEvent(activity, "invite", "pageInfo_invite_click");

    }

    /**
     * 从我的任务跳入主页
     */
    public static void returnToMainFromWelfare(Activity activity) {
        // Finishes the welfare screen before starting MainActivity with the bundle from
        // buildBundle(null, 1, 1). The preference flag is written before startActivity, so it is
        // already set when the main activity is created.
        activity.finish();
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtras(MainActivity.buildBundle(null, 1, 1));
        PrefHelper.putBoolean3("pref_key_is_from_my_welfare", true);
        activity.startActivity(intent);
    }
}
