package com.netease.huatian.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.fragment.SimpleWebFragment;
import com.netease.huatian.base.navi.SingleFragmentHelper;

/**
 * Intents for the addresses the app opens: a web address opens in the app's web page
 * (SimpleWebFragment in BaseFragmentActivity), an app address (jiaoyou://...) goes to the app's
 * own screen that handles it.
 */
public final class UrlRouter {

    private UrlRouter() {
    }

    /**
     * @param withToken whether the user's access token goes into the address (for the app's own
     *                  pages that need the signed-in user)
     * @param keyFrom   where the page is opened from (for its statistics)
     * @param args      more arguments for the page (may be null)
     * @return the intent, or null for an empty address
     */
    public static Intent buildIntent(Context context, String url, boolean withToken, String keyFrom, Bundle args) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(context.getPackageName());
            if (args != null) {
                intent.putExtra("bundle", args);
            }
            return intent;
        }
        String target = url;
        if (withToken) {
            String token = Utils.getUserId(context);
            if (!TextUtils.isEmpty(token)) {
                target = url + (url.contains("?") ? "&" : "?") + "access_token=" + Uri.encode(token);
            }
        }
        Bundle bundle = args != null ? new Bundle(args) : new Bundle();
        bundle.putString(SimpleWebFragment.BUNDLE_KEY_URL, target);
        if (keyFrom != null) {
            bundle.putString(SimpleWebFragment.SWF_KEY_FROM, keyFrom);
        }
        return SingleFragmentHelper.createIntentByName(context, SimpleWebFragment.class.getName(),
                "SimpleWebFragment", bundle, null, BaseFragmentActivity.class);
    }
}
