/*
 * Router interceptor for jiaoyou-scheme links. It shows a newcomer dialog for the newComer host
 * and, for launches from outside the app, rewrites the target to the login or main page. intercept
 * returns true only for newComer, which ends routing there. A redirect returns false, so routing
 * continues with the rewritten uri.
 */
package com.netease.huatian.router;

import android.net.Uri;
import android.os.Bundle;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.interceptor.IInterceptor;
import com.netease.componentlib.router.ui.ResultAction;
import com.netease.componentlib.utils.UriUtils;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.string.StringUtils;
import com.netease.huatian.module.index.NewComerDialogBean;
import com.netease.huatian.module.profile.ProfileTaskHelper;
import com.netease.huatian.module.welcome.StepHelper;
import com.netease.huatian.utils.Utils;
import com.netease.sfmsg.SFBridgeManager;

public class ActionInterceptor implements IInterceptor {

    @Override
    public boolean intercept(Postcard postcard, ResultAction resultAction) {
        if (StringUtils.isEmpty(postcard.getUri())) return false;
        Uri uri = Uri.parse(postcard.getUri());
        if (StringUtils.isEqual(uri.getScheme(), "jiaoyou")) {
            return handleUri(uri, postcard);
        }
        return false;
    }

    boolean handleUri(Uri uri, Postcard postcard) {
        String host = uri.getHost();
        if (StringUtils.isEqual(host, "newComer")) {
            showNewComerDialog(postcard.getBundle());
            return true;
        } else if (StringUtils.isEqual(postcard.getFrom(), "from_outer_launch")
                && !postcard.getBundle().getBoolean("viewId", false) && !"pay".equals(host)) {
            // The postcard is rewritten in place and false is still returned below, so the next
            // routing step uses the new uri. Launches whose bundle has viewId set to true, or
            // whose host is pay, keep their target.
            handleLaunchRedirect(uri, postcard);
        }
        return false;
    }

    void showNewComerDialog(Bundle bundle) {
        // Parses the JSON stored under detailBean; the send runs 2000 ms later through ThreadHelp,
        // after intercept has returned.
        NewComerDialogBean.DetailBean detailBean = GsonUtil.fromJson(bundle.getString("detailBean"), NewComerDialogBean.DetailBean.class);
        ThreadHelp.postDelayed(new Runnable() {
            @Override
            public void run() {
                SFBridgeManager.send(1080, detailBean);
            }
        }, 2000);
    }

    /**
     * Routes launches from outside the app through login or the main page,
     * except for the welcome and push hosts.
     */
    void handleLaunchRedirect(Uri uri, Postcard postcard) {
        if (StringUtils.isEqual("welcome", uri.getHost()) || StringUtils.isEqual("ngpush", uri.getHost())) {
            return;
        }
        if (!Utils.hasUserId()) {
            // The original target is dropped here; only the login page opens.
            postcard.setUri(UriUtils.buildJiaoyouUri("login"));
            return;
        }
        // Recorded before any redirect, including when the host is already main.
        ProfileTaskHelper.profileComplete = StepHelper.isInfoStepDone();
        if (!StringUtils.isEqual("main", uri.getHost())) {
            // keep the original target so the main page can open it afterwards
            postcard.withString("uri", uri.toString());
            postcard.setUri(UriUtils.buildJiaoyouUri("main"));
        }
    }
}
