package com.netease.huatian.module.sso;

import android.app.Activity;

import com.netease.huatian.common.utils.sp.PrefHelper;

/**
 * Checks, before a login starts, that the user has agreed to the terms and privacy policy.
 */
public class PolicyHandler {

    public interface Callback {
        void onResult(Boolean allow);
    }

    public void checkPolicy(Activity activity, Callback callback) {
        callback.onResult(PrefHelper.getBoolean2("pref_key_agree_term", false));
    }
}
