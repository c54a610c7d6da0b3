/*
 * Callbacks that the HTTP layer calls on account expiry, error responses and failed requests,
 * resolved through the Router with a fallback when no implementation is registered.
 */
package com.netease.huatian.service.http;

import com.netease.componentlib.router.Router;
import com.netease.huatian.common.log.L;

import okhttp3.Request;

public interface IHttpHandler {


    boolean shouldHandleExpired();
    void onAccountExpired();

    void onResponseError(Request request, int code, int bcode, String msg);

    void onRequestFailed(Request request, Exception e);


    class Default {

        /**
         * With no registered service, each call returns a new handler that never handles expiry,
         * only logs in onAccountExpired, and ignores errors and failures.
         */
        public static IHttpHandler getHandler() {
            IHttpHandler service = Router.getService(IHttpHandler.class);
            if (service == null) {
                return new IHttpHandler() {


                    @Override
                    public boolean shouldHandleExpired() {
                        return false;
                    }

                    @Override
                    public void onAccountExpired() {
                        L.log("IHttpHandler","账号过期请重新登录");
                    }

                    @Override
                    public void onResponseError(Request request, int code, int bcode, String msg) {

                    }

                    @Override
                    public void onRequestFailed(Request request, Exception e) {

                    }
                };
            }
            return service;
        }

    }
}
