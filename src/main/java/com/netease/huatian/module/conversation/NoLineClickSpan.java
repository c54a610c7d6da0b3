/*
 * Clickable text span that draws without an underline, in one of two fixed colors, and routes its
 * url when clicked. Some paths are handled first: the pay path also reports a guide event; the
 * mobile-verify path may stop with a toast, based on cached user page info; verified paths open
 * the certification page when the context is an Activity. Everything else goes through the Router
 * with a from-message tag.
 */
package com.netease.huatian.module.conversation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.constants.JiaoYou;
import com.netease.huatian.custom.CustomToast;
import com.netease.huatian.jsonbean.JSONUserPageInfo;
import com.netease.huatian.module.profile.CertificationUtils;
import com.netease.huatian.module.profile.info.UserInfoManager;
import com.netease.huatian.utils.AnchorUtil;

/**
 * ClickSpan without underline that opens its url when clicked
 */
public class NoLineClickSpan extends ClickableSpan {
    private String url;
    private boolean lightTheme;
    private Context context;

    public NoLineClickSpan(Context context, String url, boolean lightTheme) {
        this.url = url;
        this.context = context;
        this.lightTheme = lightTheme;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Without a context nothing can be shown or opened, so the click is ignored.
        if (context == null) return;
        if (JiaoYou.pathStartsWith(url, "/pay/services")) {
            // Reporting does not return, so a pay link still goes on to navigate below.
            AnchorUtil.reportVipGuide(context, 11);
        }
        if (JiaoYou.pathStartsWith(url, "/wap/user/verified/new/mobile")) {
            JSONUserPageInfo info = UserInfoManager.getManager().getUserPageInfo();
            // If no page info is cached, both checks are skipped and the click falls through to
            // the later branches.
            if (info != null) {
                if (!info.useClientVerify) {
                    CustomToast.showThrottledShortToast(context, R.string.native_auth_unavailable);
                    return;
                }
                // isCheckMobile is compared as the string "true"; any other value, null included,
                // lets the click continue.
                if (TextUtils.equals("true", info.isCheckMobile)) {
                    CustomToast.showThrottledShortToast(context, R.string.phone_already_verify);
                    return;
                }
            }
        }
        // Needs an Activity; with any other Context a verified path falls through to the Router.
        // Only the path part of the url is passed.
        if (JiaoYou.isVerifiedPath(url) && context instanceof Activity) {
            CertificationUtils.openVerifiedPage((Activity) context, Uri.parse(url).getPath());
            return;
        }
        // Any exception from building or navigating is caught, so a failed route leaves the click
        // with no effect.
        try {
            Postcard postcard = Router.build(url);
            postcard.setFrom("from_message");
            postcard.navigate(context);
        } catch (Exception e) {
            L.error(e);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // lightTheme picks between the two colors; the underline is turned off in both cases.
        if (lightTheme) {
            ds.setColor(Color.parseColor("#abe2ff"));
        } else {
            ds.setColor(Color.parseColor("#497ab4"));
        }
        ds.setUnderlineText(false);
    }
}
