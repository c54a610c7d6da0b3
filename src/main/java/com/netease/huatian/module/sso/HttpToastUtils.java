package com.netease.huatian.module.sso;

import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.custom.CustomToast;

/**
 * Toasts the message of a failed login request, or the common error text when it has none.
 */
public class HttpToastUtils {

    public static void showToast(String message) {
        if (TextUtils.isEmpty(message)) {
            CustomToast.showShortToast(R.string.common_error);
        } else {
            CustomToast.showShortText(message);
        }
    }
}
