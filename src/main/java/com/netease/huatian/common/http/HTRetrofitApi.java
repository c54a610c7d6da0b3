/*
 * Creates the HTRetrofitService implementation from HTHttpManager's Retrofit on the first
 * getService call, then returns that cached instance on every later call.
 */
package com.netease.huatian.common.http;

import com.netease.huatian.service.http.HTHttpManager;

/**
 * 目前只管理专门使用retrofit做请求的网络库
 */

public class HTRetrofitApi {
    private static HTRetrofitService service;
    public static HTRetrofitService getService(){
        if(null == service){
            service = HTHttpManager.getRetrofit().create(
                    HTRetrofitService.class);
        }
        return service;
    }
}
