/*
 * Posts a ShareContent to Sina Weibo, or first sends the user to an authorization screen. share
 * decides from stored expiry times whether a usable token exists. If one does, it runs
 * shareToWeibo on a worker thread. If not, it starts SnsAuthActivity for result with request code
 * 1, which ShareSNSFragment.onActivityResult handles by calling shareToWeibo itself. shareToWeibo
 * records the channel statistic, picks a token, builds the request parameters and reports the
 * outcome to the listener as XShareType.SINA.
 */
package com.netease.huatian.module.sns;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.module.profile.info.GlobalLoginInfo;
import com.netease.huatian.module.sns.share.ShareContent;
import com.netease.huatian.module.sns.share.ShareListenerCallbackUtils;
import com.netease.huatian.module.sns.share.sharecore.OnXShareListener;
import com.netease.huatian.module.sns.share.sharecore.XShareType;
import com.netease.huatian.module.sso.thridparty.SnsManager;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.net.URLEncoder;

public class OldSinaShareUtils {

    /**
     * Request code 1 must match the check in the hosting fragment's onActivityResult, or the share
     * is not resumed after authorization.
     */
    private static void startSinaAuth(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), SnsAuthActivity.class),
                1);
    }

    public static void share(final Fragment fragment, final ShareContent shareContent,
            final OnXShareListener listener) {

        // 分享授权已过期，且无可用的微博登录授权时，需要重新授权
        boolean isAuth = true;
        // Authorization is needed only when the share token has expired and no valid login token
        // exists either, because the user did not log in with Weibo or that login has also
        // expired. Example: with the share token expired but a valid Weibo login, isAuth stays
        // true.
        if (System.currentTimeMillis() >= SnsManager.getShareWeiboExpiresIn(fragment.getActivity())
                && (GlobalLoginInfo.getInstance().getLoginInfo().getLoginType() != GlobalLoginInfo.LoginType.WEIBO
                        || System.currentTimeMillis() >= SnsManager.getWeiboExpiresIn(fragment
                                .getActivity()))) {
            isAuth = false;
        }
        if (isAuth == false) {
            L.info("OldSinaShareUtils", "sina weibo need to login first ");
            startSinaAuth(fragment);
        } else {
            // The network request runs off the calling thread.
            ThreadHelp.execute(new Runnable() {
                @Override
                public void run() {
                    L.info("OldSinaShareUtils", "sina weibo share begin ");
                    shareToWeibo(fragment, shareContent, listener);
                }
            });
        }
    }

    /**
     * 在新浪微博分享。
     */
    public static void shareToWeibo(final Fragment fragment, ShareContent shareContent,
            final OnXShareListener listener) {
        // 统计分享渠道
        ShareStatistic.anchorPlatform2(fragment.getActivity());

        WeiboParameters params = new WeiboParameters();

        String accessToken = "";
        // A Weibo login token that has not expired is preferred; otherwise the separately stored
        // share token is used.
        if (GlobalLoginInfo.getInstance().getLoginInfo().getLoginType() == GlobalLoginInfo.LoginType.WEIBO
                && System.currentTimeMillis() < SnsManager
                        .getWeiboExpiresIn(fragment.getActivity())) {
            accessToken = SnsManager.getWeiboToken(fragment.getActivity());
        } else {
            accessToken = SnsManager.getShareWeiboToken(fragment.getActivity());
        }
        params.a("access_token", accessToken);

        // With no content, the picture and status text are sent empty.
        String url = (null != shareContent) ? shareContent.image_url : "";
        params.a("pic", url);

        String content = "";
        if (null != shareContent) {
            content = shareContent.content;
        }
        // The status text is URL-encoded before it is added.
        params.a("status", URLEncoder.encode(content));

        params.a("Content-type", "multipart/form-data");

        L.info("OldSinaShareUtils", "sina share request");
        
        String requestUrl = Weibo.c + "statuses/share.json";
        AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(Weibo.d());
        weiboRunner.b(fragment.getActivity(), requestUrl, params, "POST",
                new AsyncWeiboRunner.RequestListener() {
                    @Override
                    public void a(String response) {
                        // Logs the raw response and reports success for the Sina channel.
                        L.info("OldSinaShareUtils", "share to weibo  complete" + response);
                        ShareListenerCallbackUtils.notifySuccess(listener, XShareType.SINA);
                    }

                    @Override
                    public void b(WeiboException e) {
                        L.error("sina", "exception: " + e);
                        // Forwards the exception's status code and message as the error.
                        ShareListenerCallbackUtils.notifyError(listener, XShareType.SINA, e.getStatusCode(), e.getMessage());
                    }
                });
    }
}
