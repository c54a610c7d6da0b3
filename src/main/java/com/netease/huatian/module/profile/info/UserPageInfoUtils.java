/*
 * Static readers over the page info currently held by UserInfoManager, each returning a fixed
 * fallback when none is loaded.
 */
package com.netease.huatian.module.profile.info;

import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.jsonbean.JSONUserPageInfo;

public class UserPageInfoUtils {


    public static String getAvatar(){
        JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
        if(userPageInfo != null){
            return userPageInfo.avatar;
        }
        // The avatar falls back to the empty string, while getAvatarFlag below falls back to "0".
        return "";
    }

    public static String getAvatarFlag(){
        JSONUserPageInfo userPageInfo = UserInfoManager.getManager().getUserPageInfo();
        if(userPageInfo != null){
            return userPageInfo.avatarFlag;
        }
        return "0";
    }

    /**
     * 判断用户信息是否已完善，大于等于70
     * @param userPageInfo userPageInfo
     * @return 是否完善
     */
    public static boolean isProfileComplete(JSONUserPageInfo userPageInfo) {
        if (userPageInfo == null) {
            return false;
        }
        // For example, a profilePercent of 69 gives false and 70 gives true.
        return userPageInfo.profilePercent >= 70;
    }

    public static boolean isAvatarFlagSet(JSONUserPageInfo userPageInfo) {
        if (userPageInfo == null) {
            return false;
        }
        // -1 is passed as the fallback to NumberUtils.parseInt and never equals 1, so only a flag
        // that parses to 1 counts; "0" gives false.
        return NumberUtils.parseInt(userPageInfo.avatarFlag, -1) == 1;
    }
}
