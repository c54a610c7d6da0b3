/*
 * Builds one SSORetrofitService from the shared Retrofit instance on first use, with
 * double-checked locking on a volatile field so threads racing the first call get the same object.
 */
package com.netease.huatian.module.sso.http;

import com.netease.huatian.service.http.HTHttpManager;

public class SSORetrofitApi {

    private static volatile SSORetrofitService service;

    public static SSORetrofitService getService(){
        if (service == null) {
            synchronized (SSORetrofitService.class) {
                if (service == null) {
                    service = HTHttpManager.getRetrofit().create(SSORetrofitService.class);
                }
            }
        }
        return service;
    }
}
