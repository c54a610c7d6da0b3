/*
 * Stores the Weibo sign-in, Weibo share and QQ sign-in tokens in preferences through PrefHelper
 * under fixed keys. The save methods turn the "expires_in" seconds of each answer into an absolute
 * time in ms. The getters return "" or 0 when nothing is stored. QQLogin.logout removes the QQ
 * entries through clearQqLoginInfo.
 */
package com.netease.huatian.module.sso.thridparty;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.netease.huatian.common.utils.sp.PrefHelper;

import org.json.JSONObject;

/**
 * Keeps the third-party tokens the app signed in or shared with: the Weibo sign-in token, the
 * Weibo share token and the QQ sign-in, each with the time (ms) it expires at.
 */
public class SnsManager {

    /**
     * These strings are the preference keys; renaming one makes values saved under the old name
     * unreadable.
     */
    private static final String WEIBO_TOKEN = "sns_weibo_token";
    private static final String WEIBO_EXPIRES_IN = "sns_weibo_expires_in";
    private static final String SHARE_WEIBO_TOKEN = "sns_share_weibo_token";
    private static final String SHARE_WEIBO_EXPIRES_IN = "sns_share_weibo_expires_in";
    private static final String QQ_OPEN_ID = "sns_qq_openid";
    private static final String QQ_TOKEN = "sns_qq_token";
    private static final String QQ_EXPIRES_IN = "sns_qq_expires_in";

    public static String getWeiboToken(Context context) {
        return PrefHelper.getString2(WEIBO_TOKEN, "");
    }

    public static long getWeiboExpiresIn(Context context) {
        return PrefHelper.getLong2(WEIBO_EXPIRES_IN, 0L);
    }

    public static String getShareWeiboToken(Context context) {
        return PrefHelper.getString2(SHARE_WEIBO_TOKEN, "");
    }

    public static long getShareWeiboExpiresIn(Context context) {
        return PrefHelper.getLong2(SHARE_WEIBO_EXPIRES_IN, 0L);
    }

    public static void clearShareWeiboExpiresIn() {
        PrefHelper.remove2(SHARE_WEIBO_EXPIRES_IN);
    }

    /**
     * Saves the token that Weibo's authorization answered with ("access_token", and
     * "expires_in" in seconds) as the share token.
     */
    public static void handleShareWeiboResult(Intent data, int type, Fragment fragment) {
        if (data == null) {
            return;
        }
        String token = data.getStringExtra("access_token");
        // An absent or empty token returns early and keeps whatever share token was saved before.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // For example, "7200" stored at time T gives an expiry of T + 7,200,000 ms; a missing or
        // non-numeric value becomes 0, so the expiry is T itself.
        long expiresIn = parseSeconds(data.getStringExtra("expires_in"));
        PrefHelper.putString3(SHARE_WEIBO_TOKEN, token);
        PrefHelper.putLong2(SHARE_WEIBO_EXPIRES_IN, System.currentTimeMillis() + expiresIn * 1000L);
    }

    /**
     * Saves QQ's sign-in answer: "openid", "access_token" and "expires_in" in seconds.
     */
    public static void saveQqLoginInfo(JSONObject response, int type) {
        if (response == null) {
            return;
        }
        // optString returns "" for a missing key, so an incomplete answer overwrites the stored
        // values with empty strings.
        PrefHelper.putString3(QQ_OPEN_ID, response.optString("openid"));
        PrefHelper.putString3(QQ_TOKEN, response.optString("access_token"));
        long expiresIn = parseSeconds(response.optString("expires_in"));
        PrefHelper.putLong2(QQ_EXPIRES_IN, System.currentTimeMillis() + expiresIn * 1000L);
    }

    public static String getQqOpenId(Context context) {
        return PrefHelper.getString2(QQ_OPEN_ID, "");
    }

    /**
     * Package-private so QQLogin.logout can call it; all three QQ keys are removed together.
     */
    static void clearQqLoginInfo(Context context) {
        PrefHelper.remove2(QQ_OPEN_ID);
        PrefHelper.remove2(QQ_TOKEN);
        PrefHelper.remove2(QQ_EXPIRES_IN);
    }

    /**
     * Long.parseLong also throws NumberFormatException on null, so a missing value lands in the
     * catch and yields 0.
     */
    private static long parseSeconds(String seconds) {
        try {
            return Long.parseLong(seconds);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
