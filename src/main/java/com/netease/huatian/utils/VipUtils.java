/*
 * Reads and writes the current user's VIP type, which is kept as a string on the user page info
 * from UserInfoManager.
 */
package com.netease.huatian.utils;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.info.UserInfoManager;

public class VipUtils {

    /**
     * Does nothing when no page info is loaded; the int is stored as its decimal string.
     */
    public static void setVipType(int vipType) {
        UserInfoManager manager = UserInfoManager.getManager();
        JSONUserPageInfo info = manager.getUserPageInfo();
        if (info != null) {
            info.vipType = String.valueOf(vipType);
        }
    }

    public static int getVipType() {
        UserInfoManager manager = UserInfoManager.getManager();
        JSONUserPageInfo info = manager.getUserPageInfo();
        int vipType = 0;
        if (info != null) {
            try {
                // A null or non-numeric stored value throws here, is logged, and leaves the result
                // at 0, the same as missing info.
                vipType = Integer.valueOf(info.vipType);
            } catch (NumberFormatException e) {
                L.error(e);
            }
            return vipType;
        } else {
            return 0;
        }
    }

    /**
     * Takes the info explicitly rather than reading the current user's, and compares the parsed
     * value with 8.
     */
    public static boolean isVipType8(JSONUserPageInfo info) {
        if (info == null) return false;
        return NumberUtils.parseInt(info.vipType, 0) == 8;
    }

    public static boolean isVipType7Or8(JSONUserPageInfo info) {
        if (info == null)  return false;
        int dstVipType = NumberUtils.parseInt(info.vipType, 0);
        return dstVipType == 8 || dstVipType == 7;
    }
}
