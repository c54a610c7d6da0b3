/*
 * Opens the profile detail screen for the signed-in user, but only when the page info cached by
 * UserInfoManager has the same id as the value from Utils.getSessionToken(). Otherwise it shows a
 * throttled toast and asks UserInfoManager to load the page info again, so that a later call can
 * find matching data. isCurrentUser is the match test behind that choice.
 */
package com.netease.huatian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.ProfileDetailFragment;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.utils.Utils;

/**
 * 资料页的跳转管理类
 */
public class StartActivityManager {

    private final static String TAG = StartActivityManager.class.getName();


    /**
     * True only when jsInfo and its userId are non-null and userId equals curUserId; a null
     * curUserId never matches, because equals(null) returns false.
     */
    public static boolean isCurrentUser(String curUserId, JSONUserPageInfo jsInfo){
        if(jsInfo == null || jsInfo.userId == null || !jsInfo.userId.equals(curUserId)){
            return false;
        }
        return true;
    }

    public static void openProfileDetail(Activity activity, String channelType){
        /*
            传递的参数： 1. UserId 2. UserPageInfo 3. 渠道号
        */
        JSONUserPageInfo pageInfo = UserInfoManager.getManager().getUserPageInfo();
        String userId = Utils.getSessionToken();

        String tag = TAG;
        L.info(tag, "method->getUserInfo,cur userId: " + userId);
        if(pageInfo != null){
            L.info(tag, "method->getUserInfo,pageInfo: " + pageInfo.toString());
        }
        /* 如果请求到的UserInfo和当前的用户ID不一致，则不跳转 */
        if(isCurrentUser(userId, pageInfo)){
            //starts fragment
            Bundle args = new Bundle();
            final String curUserId =  pageInfo.userId;
            args.putString("userId", curUserId);
            args.putSerializable("user_info", pageInfo);
            args.putString("channel_type", channelType);
            // The fragment is hosted in BaseFragmentActivity and gets userId, user_info and
            // channel_type as its arguments.
            Intent intent = SingleFragmentHelper.createIntentByName(activity.getApplicationContext(),
                    ProfileDetailFragment.class.getName(), "ProfileDetailFragment", args, null, BaseFragmentActivity.class);
            // Request code 110 identifies this launch in the calling activity's onActivityResult.
            activity.startActivityForResult(intent, 110);
        }else{
            CustomToast.showThrottledShortToast(activity, R.string.avatar_unready);
            UserInfoManager.getManager().loadUserPageInfo();
        }
    }

}
