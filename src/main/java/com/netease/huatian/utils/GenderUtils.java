package com.netease.huatian.utils;

import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;

/**
 * 获取性别信息的工具类
 * <p>
 * To util operation which manager gender related.
 * </p>
 */
public class GenderUtils {

    public static int getGender() {
        JSONUserPageInfo userInfo = UserInfoManager.getManager().getUserPageInfo();
        return getGenderFromInfo(userInfo);
    }

    /**
     * Gender used when no user info is available.
     */
    private static int defaultGender;

    public static void setDefaultGender(int sex) {
        GenderUtils.defaultGender = sex;
    }

    /**
     * With user info present, an unparsable sex yields 0, not defaultGender. Without user info,
     * defaultGender is returned, which is 0 until it is set.
     */
    public static int getGenderFromInfo(JSONUserPageInfo userPageInfo) {
        int sex = 0;
        if (userPageInfo != null) {
            sex = NumberUtils.parseInt(userPageInfo.sex, sex);
        } else {
            sex = defaultGender;
        }
        return sex;
    }

    /**
     * An unparsable value yields 0.
     */
    public static int parseGender(String value) {
        return NumberUtils.parseInt(value, 0);
    }

    public static boolean isMale() {
        // Only code 1 counts as male.
        return getGender() == 1;
    }

    public static boolean isFemale() {
        // Only code 2 counts as female; 0 is unknown.
        return getGender() == 2;
    }

    public static boolean isMaleCode(int gender) {
        return gender == 1;
    }

}
