/*
 * Signs and enriches requests and inspects responses. intercept calls addAuthParams for tokens,
 * signatures, device info and dunToken fields, then addCommonHeaders, then sends the request. The
 * body is buffered and parsed without being consumed. A code 521 outside the skip URLs resets
 * handlerReady; if the handler agrees, the request is rebuilt with a fresh token and sent once
 * more, and that response is returned as is. Other responses with a body are reported to
 * IHttpHandler with code, status and message.
 */
package com.netease.huatian.service.http;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.netease.huatian.base.Env;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.UrlBuilder;
import com.netease.huatian.http.core.okhttp.OkHttpHelper;
import com.netease.huatian.service.token.IUserApi;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 主要功能;
 * 1. 特定请求添加参数，包括token，固定参数以及security相关
 * 2. 对于一些共用的参数的设置 channel等
 * 3. 对于一些共用的响应回调的处理
 * 
 */
public class HTHttpInterceptor implements Interceptor {

    /**
     * Reseeded with the current time on each randomDigits call.
     */
    private static Random random = new Random();

    /**
     * Cleared before each expired-token retry, so the handler is asked again on every 521.
     */
    private static volatile boolean handlerReady = false;

    /**
     * Token used for signatures and POST parameters; getAccessToken below returns the one used for
     * the GET query parameter.
     */
    private static String getSignToken() {
        return IUserApi.Default.getApi().getAccessToken();
    }

    /**
     * Produces "<current millis>-<10..99>-<random UUID>".
     */
    private static String generateRequestId() {
        long now = System.currentTimeMillis();
        int randDigits = randomDigits(2);
        String id = now + "-" + randDigits + "-" + UUID.randomUUID().toString();
        return id;
    }

    private static String getAccessToken() {
        return IUserApi.Default.getApi().getAccessToken2();
    }

    /**
     * 路径是否需要附加dunToken
     */
    private static boolean needsDunToken(String path) {
        if (TextUtils.isEmpty(path))
            return false;

        // Matching is exact on the encoded path, so a trailing slash misses.
        if (DunCheckMap.dunCheckWhitelist.containsKey(path)) {
            return true;
        }
        return false;
    }
    
    /**
     * 请求是否为https
     */
    private static boolean isHttpsRequest(Request request) {
        if (request == null || request.url() == null) {
            return false;
        }
        return request.url().isHttps();
    }

    /**
     * Returns a number with count digits: for count 2, count1 = 10 and count2 = 90, so 10 + [0,90)
     * gives 10..99; count below 2 gives 0..9.
     */
    private static int randomDigits(int count) {
        random.setSeed(System.currentTimeMillis());
        if (count < 2) {
            return random.nextInt(10);
        } else {
            int count1 = Double.valueOf(Math.pow(10.0d, (double)(count - 1))).intValue();
            int count2 = count1 * 9;
            return count1 + random.nextInt(count2);
        }
    }

    /**
     * Once one call succeeds, later calls return true without asking the handler until
     * handlerReady is cleared.
     */
    private static synchronized boolean ensureHandlerReady() {
        if (handlerReady) {
            return true;
        }
        handlerReady = IHttpHandler.Default.getHandler().shouldHandleExpired();
        return handlerReady;
    }

    /**
     * 设置一些公共字段
     */
    private static void addCommonHeaders(Request request, Request.Builder requestBuilder) {
        Application context = AppUtil.getApplication();
        // Both branches add the same headers except platform, which only GET gets; newHttpApi is
        // added to all.
        boolean isGetMethod = "GET".equals(request.method());
        if (isGetMethod) {
            OkHttpHelper.addHeader(requestBuilder, "channel", Env.getChannel(context));
            OkHttpHelper.addHeader(requestBuilder, "deviceNo", Env.getUuid(context));
            OkHttpHelper.addHeader(requestBuilder, "platform", "1");
            OkHttpHelper.addHeader(requestBuilder, "device_info", Env.getDeviceInfoJson(context));
            OkHttpHelper.addHeader(requestBuilder, "device_model", Build.MODEL);
            OkHttpHelper.addHeader(requestBuilder, "User-agent", HTHttpConstants.getUserAgent());
            OkHttpHelper.addHeader(requestBuilder, "X-App-Version", Env.getVersionName());
            OkHttpHelper.addHeader(requestBuilder, "X-Request-Id", generateRequestId());
            OkHttpHelper.addHeader(requestBuilder, "X-User-Id", PrefHelper.getString2("user_id", ""));
        } else {
            OkHttpHelper.addHeader(requestBuilder, "channel", Env.getChannel(context));
            OkHttpHelper.addHeader(requestBuilder, "deviceNo", Env.getUuid(context));
            OkHttpHelper.addHeader(requestBuilder, "device_info", Env.getDeviceInfoJson(context));
            OkHttpHelper.addHeader(requestBuilder, "device_model", Build.MODEL);
            OkHttpHelper.addHeader(requestBuilder, "User-agent", HTHttpConstants.getUserAgent());
            OkHttpHelper.addHeader(requestBuilder, "X-App-Version", Env.getVersionName());
            OkHttpHelper.addHeader(requestBuilder, "X-Request-Id", generateRequestId());
            OkHttpHelper.addHeader(requestBuilder, "X-User-Id", PrefHelper.getString2("user_id", ""));
        }
        OkHttpHelper.addHeader(requestBuilder, "newHttpApi", "1");
    }

    /**
     * ignoreToken here is true when tokens should be attached, since intercept passes the negated
     * ignore_token header. addOnlyOnLostToken true keeps a token already present; false replaces
     * it, as on the retry.
     */
    private static void addAuthParams(Request request, Request.Builder requestBuilder, boolean ignoreToken, boolean addOnlyOnLostToken) {
        AppUtil.getApplication();
        String method = request.method();
        // Only plain-HTTP GETs get a token and signature; HTTPS GETs and methods other than POST
        // are left unchanged.
        if ("GET".equals(method) && ignoreToken && !isHttpsRequest(request)) {
            HttpUrl url = request.url();
            HttpUrl.Builder urlBuilder = url.newBuilder();
            String tokenKey = "access_token";
            if (!addOnlyOnLostToken || request.url().queryParameter(tokenKey) == null) {
                urlBuilder.setQueryParameter(tokenKey, getAccessToken());
            }
            if (needsDunToken(request.url().encodedPath())) {
                long start = System.currentTimeMillis();
                urlBuilder.addQueryParameter("dunToken", "");
                long detTime = System.currentTimeMillis() - start;
                L.log("HTHttpInterceptor", "get method add dunToken detTime: " + detTime);
            }
            HttpUrl newUrl = urlBuilder.build();
            requestBuilder.url(newUrl);
            try {
                String url2 = request.url().toString();
                int queryIndex = url2.indexOf("?");
                if (queryIndex == -1) {
                    queryIndex = url2.length();
                }
                String dataString = url2.substring(0, queryIndex) + "?" + tokenKey + "=" + getSignToken();
                // A signing failure is logged and the request goes out without a signature header.
                String signature = IUserApi.Default.encrypt(dataString);
                requestBuilder.header("signature", signature);
            } catch (Exception e) {
                L.error(e);
            }
        } else if ("POST".equals(method)) {
            // A POST without a body gets nothing added, not even the URL token.
            RequestBody body = request.body();
            if (body == null) {
                return;
            }
            String signToken = getSignToken();
            if (body instanceof FormBody) {
                FormBody bodyNow = (FormBody)body;
                boolean hasDeviceInfo = false;
                boolean hasAccessToken = false;
                FormBody.Builder builder = new FormBody.Builder();
                // Copies fields with their encoded names and values so existing encoding is kept.
                for (int i = 0; i < bodyNow.size(); ++i) {
                    String key = bodyNow.name(i);
                    if (!hasDeviceInfo && "deviceInfo".equals(key)) {
                        hasDeviceInfo = true;
                    }
                    if ("access_token".equals(key)) {
                        // On the retry an old access_token field is dropped so a fresh one is
                        // appended; on the first pass it is kept and counts as present.
                        if (ignoreToken && !addOnlyOnLostToken) {
                            continue;
                        } else if (addOnlyOnLostToken && !hasAccessToken) {
                            hasAccessToken = true;
                        }
                    }
                    OkHttpHelper.addEncodedFormField(builder, bodyNow.encodedName(i), bodyNow.encodedValue(i));
                }
                if (needsDunToken(request.url().encodedPath())) {
                    long start = System.currentTimeMillis();
                    OkHttpHelper.addEncodedFormField(builder, "dunToken", "");
                    long detTime = System.currentTimeMillis() - start;
                    L.log("HTHttpInterceptor", "post method add dunToken detTime: " + detTime);
                }
                if (!hasDeviceInfo) {
                    OkHttpHelper.addEncodedFormField(builder, "deviceInfo", Env.getEncodedDeviceInfo());
                }
                // HTTPS requests get no token in the form.
                if (!hasAccessToken && ignoreToken && !isHttpsRequest(request)) {
                    OkHttpHelper.addFormField(builder, "access_token", signToken);
                }
                bodyNow = builder.build();
                requestBuilder.method(request.method(), bodyNow);
            } else if (body instanceof MultipartBody) {

            }
            // Plain-HTTP POSTs also get the URL token, a protocol header and a signature over the
            // original URL with access_token set.
            if (ignoreToken && !isHttpsRequest(request)) {
                HttpUrl url = request.url();
                HttpUrl.Builder urlBuilder = url.newBuilder();
                String tokenKey = "access_token";
                if (!addOnlyOnLostToken || request.url().queryParameter(tokenKey) == null) {
                    urlBuilder.setQueryParameter(tokenKey, getSignToken());
                }
                HttpUrl newUrl = urlBuilder.build();
                requestBuilder.url(newUrl);
                requestBuilder.header("protocol", "http");
                try {
                    String url2 = url.toString();
                    UrlBuilder builder = new UrlBuilder(url2);
                    builder.putString("access_token", signToken);
                    String signature = IUserApi.Default.encrypt(builder.toString());
                    requestBuilder.header("signature", signature);
                } catch (Exception e) {
                    L.error(e);
                }
            }
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request originalRequest = chain.request();
        Request.Builder builder = originalRequest.newBuilder();
        // Boolean.valueOf gives false for a missing header, so such requests get tokens.
        boolean ignoreToken = Boolean.valueOf(originalRequest.header("ignore_token")).booleanValue();
        addAuthParams(originalRequest, builder, !ignoreToken, true);
        addCommonHeaders(originalRequest, builder);
        Request request;
        // A build failure is reported with no request, a proceed failure with the built request;
        // both are rethrown.
        try {
            request = builder.build();
        } catch (Exception e) {
            IHttpHandler.Default.getHandler().onRequestFailed(null, e);
            throw e;
        }
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            IHttpHandler.Default.getHandler().onRequestFailed(request, e);
            throw e;
        }
        ResponseBody responseBody = response.body();
        if (responseBody == null)
            return response;
        BufferedSource source = responseBody.source();
        // Buffers the whole body; reading a clone leaves the original buffer intact, so the caller
        // can still read the returned body.
        source.request(Integer.MAX_VALUE);
        Buffer buffer = source.buffer();
        Charset charset = null;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            charset = contentType.charset();
        }
        Buffer cloneBuffer = buffer.clone();
        // Defaults to UTF-8 when the content type names no charset.
        if (charset == null) {
            charset = Util.UTF_8;
        }
        String content = cloneBuffer.readString(charset);
        HashMap<String, Object> map = HTHttpUtils.parseResponse(content);
        // 返回521时重新获取token后重试
        boolean isExpiredToken = HTHttpUtils.getCode(map) == 521;
        PrefHelper.getBoolean2("http_error_key", true);
        if(isExpiredToken){
            if(originalRequest.url().toString().contains(ApiUrls.TOKEN_EXPIRY_SKIP_URL)||originalRequest.url().toString().contains(ApiUrls.TOKEN_EXPIRY_SKIP_PREFIX)){
                isExpiredToken = false;
            }else{
                isExpiredToken = true;
            }
        }
        // The retry reuses the first builder, so common headers stay while addAuthParams rewrites
        // the token parts; the first body is closed before resending. If the handler declines,
        // onAccountExpired is called and the 521 is reported below.
        if (!ignoreToken && isExpiredToken) {
            handlerReady = false;
            if (ensureHandlerReady()) {
                addAuthParams(originalRequest, builder, true, false);
                responseBody.close();
                request = builder.build();
                return chain.proceed(request);
            } else {
                IHttpHandler.Default.getHandler().onAccountExpired();
            }
        }
        // Reported for every non-retried response with a body, not only failures; status is -1
        // when absent.
        int error_code = HTHttpUtils.getCode(map);
        int status = HashMapUtils.getInt(map,"status",-1);
        String msg = HTHttpUtils.getApiErrorMessage(map);
        IHttpHandler.Default.getHandler().onResponseError(originalRequest,error_code,status,msg);
        return response;
    }

}
