package com.netease.huatian.module.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.componentlib.router.Router;
import com.netease.componentlib.service.UriService;
import com.netease.huatian.module.publish.PeachMessageListFragment;

/**
 * Turns what the main screen is launched with (a notification's extras, or a link from outside
 * the app) into the screen to open above it.
 */
public class HomeIntentResolveHelper {

    /**
     * The extras of a notification forwarded by the welcome screen, as Notifier wrote them; an
     * empty bundle when there are none.
     */
    public static Bundle resolvePushExtras(Bundle bundle) {
        return bundle == null ? new Bundle() : bundle;
    }

    /**
     * A drift bottle message opens its conversation in the encounter tab's drift bottle page.
     */
    public static void putDriftBottleMsgExtras(Bundle extras, String friendName, String friendUid) {
        extras.putInt("tab_launch", 1);
        extras.putInt("subtab_launch", 2);
        extras.putString("friend_id", friendUid);
        extras.putString("friend_name", friendName);
        extras.putSerializable("fragmentClass", PeachMessageListFragment.class);
    }

    /**
     * Opens the "fragmentClass" of a notification with the extras as its arguments, or the "uri"
     * an outside link was redirected from.
     */
    public static void handleIntent(Activity activity, Bundle bundle, String from) {
        if (activity == null || bundle == null) {
            return;
        }
        Object target = bundle.getSerializable("fragmentClass");
        if (target instanceof Class) {
            UriService service = Router.getService(UriService.class);
            if (service != null) {
                Bundle arguments = new Bundle(bundle);
                arguments.remove("fragmentClass");
                Intent intent = service.parseIntent(activity, target, arguments);
                service.startActivity(activity, intent, null);
            }
            return;
        }
        String uri = bundle.getString("uri");
        if (!TextUtils.isEmpty(uri)) {
            bundle.remove("uri");
            // flagged "viewId", so ActionInterceptor opens it instead of wrapping it into main again
            Router.build(uri).setFrom(from).withBoolean("viewId", true).navigate(activity);
        }
    }
}
