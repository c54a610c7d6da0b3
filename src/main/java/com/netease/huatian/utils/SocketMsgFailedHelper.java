/*
 * Shows an immediate toast for a failed socket message, using the message text when there is one
 * and a generic loading-failed string when it is null or empty.
 */
package com.netease.huatian.utils;

import android.text.TextUtils;

import com.netease.huatian.R;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.custom.CustomToast;

public class SocketMsgFailedHelper {
    public static void showFailedToast(String socketMsg){
        if (TextUtils.isEmpty(socketMsg)) {
            CustomToast.showToastImmediately(AppUtil.getApplication(), R.string.base_loading_failed);
        } else {
            CustomToast.showTextImmediately(AppUtil.getApplication(), socketMsg);
        }
    }
}
