/*
 * Scopes preference keys per session: a non-empty key gets an underscore and the current session
 * token appended, or stays unchanged when there is no token.
 */
package com.netease.huatian.constant;

import android.text.TextUtils;

import com.netease.huatian.utils.AssertUtils;
import com.netease.huatian.utils.Utils;

public class PrefKeys {

    public static String withUserSuffix(String key) {
        AssertUtils.checkWithMessage(!TextUtils.isEmpty(key), "key should not empty");
        if (TextUtils.isEmpty(Utils.getSessionToken())) {
            return key;
        } else {
            return key + "_" + Utils.getSessionToken();
        }
    }
}
