/*
 * Obtains a URS web ticket whose recommended URL opens a password page, and hands that URL to a
 * listener. requestWebTicket picks the page by checkType: any value other than 2 builds a
 * set-password URL carrying the encrypted SSO token, while 2 builds an offline password-recovery
 * URL without a token. The model passes itself to the SDK as the callback, so onSuccess and
 * onError forward the outcome to the WebTicketCallback held weakly. setCallback has to be called
 * before a response arrives, because both callbacks dereference callbackRef.
 */
package com.netease.huatian.module.sso.model;

import com.netease.huatian.common.log.L;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.jsonbean.ResponseElkBean;
import com.netease.huatian.module.sso.SSOUtils;
import com.netease.huatian.module.sso.URSCiphers;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.WebTicket;
import com.netease.loginapi.util.Trace;

import java.lang.ref.WeakReference;

/**
 * 获取设置密码/找回密码页面的网页票据地址
 */
public class PhoneUserModel implements URSAPICallback {

    /**
     * The listener is held weakly so the model does not keep it alive. Once it has been collected,
     * results are dropped.
     */
    private WeakReference<WebTicketCallback> callbackRef;

    public void requestWebTicket(int checkType) {
        // SSOUtils is initialised first because the token, key and app id used below are all read
        // from its instance.
        SSOUtils.init();
        if (checkType != 2) {
            String params = "";
            try {
                // If encryption throws, params stays an empty string, and the URL is still built
                // and the ticket still requested with it.
                params = URSCiphers.encrypt("token=" + SSOUtils.getInstance().getToken(), SSOUtils.getInstance().getKey());
            } catch (Exception e) {
                L.error(e);
            }

            String faUrl = "https://aq.reg.163.com/yd/appin?module=passwordSet&id=%s&params=%s";
            // The two %s slots take the app id first and the encrypted params second.
            faUrl = String.format(faUrl, SSOUtils.getInstance().getAppId(), params);
            URSdk.attach(SSOUtils.getProductName(), this)
                    .aquireWebTicket(faUrl, "https://aq.reg.163.com/yd/sorry", "163.com", SSOUtils.getInstance().getToken());
        } else {
            String faUrl = "https://aq.reg.163.com/yd/appin?module=offlinePasswordFind&id=%s";
            faUrl = String.format(faUrl, SSOUtils.getInstance().getAppId());
            URSdk.attach(SSOUtils.getProductName(), this)
                    .aquireWebTicket(faUrl, "https://aq.reg.163.com/yd/sorry", "163.com");
        }
    }

    public void setCallback(WebTicketCallback callback) {
        this.callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void onError(URSAPI api, int errType, int errCode, String errMsg, Object data, Object tag) {
        // Every error is traced and reported as a statistic carrying the error code. Then the
        // listener, if it is still alive, receives a null URL and a new Exception.
        String info = String.format("新SDK回调[%s Error] ErrorType:%s, Code:%s, Message:%s, Tag:%s", api, URSException.typeDescription(errType), errCode, errMsg, tag);
        Trace.p(PhoneUserModel.class, info);
        SendStatistic.reportStatistic("urs_sdk_on_error", "sso", new ResponseElkBean().setResponseCode(String.valueOf(errCode)).setErrmsg(info));
        WebTicketCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onResult(null, new Exception());
        }
    }

    @Override
    public void onSuccess(URSAPI api, int statusCode, Object data, Object tag) {
        WebTicketCallback callback = callbackRef.get();
        if (callback == null) {
            return;
        }
        // Only AQUIRE_WEB_TICKET results are forwarded to the listener. Success from any other API
        // is ignored, and data is cast to WebTicket only in that branch.
        switch (api) {
            case AQUIRE_WEB_TICKET:// 获取到了票据
                WebTicket ticket = (WebTicket) data;
                Trace.p(PhoneUserModel.class, "ticket:%s\nurl:%s", ticket.getTicket(), ticket.getRecommendUrl());
                callback.onResult(ticket.getRecommendUrl(), null);
                break;

            default:
                break;
        }
    }

    public interface WebTicketCallback {

        /**
         * On error, url is null and e is set. On success, e is null and url is the ticket's
         * recommended URL.
         */
        void onResult(String url, Exception e);

    }

}
