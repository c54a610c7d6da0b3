/*
 * Decides whether a server reply lets an action go on: codes 1201 and -1 yield false after a
 * credit-upgrade dialog or a loading toast, anything else yields true.
 */
package com.netease.huatian.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.view.CommonDialogFactory;

/**
 * CreditLimitedUtil
 * <p>
 * 信用限制检查工具
 * </p>
 */
public class CreditLimitedUtil {
    /**
     * A null activity also yields false. An empty message or errorCode skips both code checks and
     * returns true.
     */
    public static boolean checkCreditLimited(Activity activity, String message, String errorCode) {
        if (activity == null) return false;
        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(errorCode)) {
            if ("1201".equals(errorCode)) {
                CommonDialogFactory.showUpgradeCreditDialog(activity, message);
                return false;
            }
            if ("-1".equals(errorCode)) {
                CustomToast.showToastImmediately(activity, R.string.loading_data);
                return false;
            }
        }
        return true;
    }
}
