/*
 * Supplies cookies without storing any: response cookies are discarded, and every request gets one
 * freshly built access_token cookie from the current user token, whatever the URL.
 */
package com.netease.huatian.service.http;

import com.netease.huatian.service.token.IUserApi;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * cookie管理
 *
 */
public class HTCookie implements CookieJar {

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<Cookie>();
        Cookie.Builder builder = new Cookie.Builder();
        builder.domain("dating.example");
        builder.name("access_token");
        builder.value(IUserApi.Default.getApi().getAccessToken2());
        cookies.add(builder.build());
        return cookies;
    }

}
