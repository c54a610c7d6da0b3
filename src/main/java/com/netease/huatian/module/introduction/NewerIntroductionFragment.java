/*
 * Starts this web fragment in a BaseFragmentActivity found by class name, passing the guide's page
 * address under "bundle_url" and the entry point under "key_from" as the fragment's arguments.
 */
package com.netease.huatian.module.introduction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.base.webview.SimpleWebFragment;
import com.netease.huatian.constants.ApiUrls;

/**
 * 新人介绍: the newcomer guide page, opened right after registration and from the settings screen.
 */
public class NewerIntroductionFragment extends SimpleWebFragment {

    /**
     * fromRegister tells the page whether it follows a just-completed registration.
     */
    public static void start(Context context, boolean fromRegister) {
        if (context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("bundle_url", ApiUrls.NEWER_INTRODUCTION_URL);
        // The entry point is "register" when fromRegister is true, otherwise "setting".
        bundle.putString("key_from", fromRegister ? "register" : "setting");
        Intent intent = SingleFragmentHelper.createIntentByName(context,
                NewerIntroductionFragment.class.getName(), "NewerIntroductionFragment", bundle, null,
                BaseFragmentActivity.class);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
