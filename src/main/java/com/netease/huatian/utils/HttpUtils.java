/*
 * Wraps OkHttp for the app's HTTP calls: asynchronous JSON and form POSTs, a blocking form POST, a
 * blocking GET that sends a Cookie header, a blocking multipart upload, and cancellation of queued
 * work. The asynchronous methods enqueue the call and use the shared mainHandler to deliver
 * results, so listeners run on the main thread. The blocking methods return the body text, or an
 * empty string when the URL does not parse or an exception is thrown. JSON posts and uploads use
 * HTHttpManager.getCommonClient(), while form posts and GETs use getApiClient(). Exceptions are
 * logged through L rather than thrown to the caller.
 */
package com.netease.huatian.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.huatian.common.log.L;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.http.core.okhttp.OkHttpHelper;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.CommonHttpElkBean;
import com.netease.huatian.service.http.HTHttpManager;
import com.netease.mam.agent.android.instrumentation.OkHttp3Instrumentation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 该类封装http请求，使用okHttp进行post与get请求
 */
public class HttpUtils {

    /**
     * Receives the response body as text. In the async methods it is posted to the main thread,
     * except when the URL does not parse: then it is called at once on the caller's thread.
     */
    public interface Listener<T> {
        void onResult(T result);
    }

    /**
     * Receives the IOException of a failed enqueued call, posted to the main thread.
     */
    public interface ErrorListener {
        void onError(Exception e);
    }

    /**
     * Bound to the main looper when the class loads; every async callback below posts through it
     * so that listeners never run on OkHttp's dispatcher threads.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The body is empty; calling it only forces class initialization, which creates mainHandler.
     */
    public static void init() {
    }

    /**
     * 发送一个post请求<br>
     * API有些会发json
     */
    public static void postJson(String url, final String body, final Listener<String> listener,
                                final ErrorListener errorListener) {
        // Any exception while building or enqueueing is logged and swallowed, so neither listener
        // hears about it.
        try {
            HttpUrl parsedUrl = HttpUrl.parse(url);
            // An unparseable URL completes at once with an empty result on the calling thread;
            // errorListener is not called.
            if (parsedUrl == null) {
                if (listener != null) {
                    listener.onResult("");
                }
                return;
            }
            // A null or empty body is sent as a zero-length JSON body instead of failing.
            RequestBody body2 = RequestBody.create(MediaType.parse("application/json"), TextUtils.isEmpty(body) ? "" : body);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(parsedUrl);
            requestBuilder.post(body2);
            OkHttpClient ok = HTHttpManager.getCommonClient();
            Request request = requestBuilder.build();
            // ok is declared as OkHttpClient, so any non-null client takes the
            // OkHttp3Instrumentation.newCall branch.
            Call call = !(ok instanceof OkHttpClient) ? ok.newCall(request) : OkHttp3Instrumentation.newCall(ok, request);
            // The request runs on OkHttp's dispatcher threads, and both callbacks below run there
            // until they post to mainHandler.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // With no errorListener, a failure is dropped without notice.
                    if (errorListener != null) {
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                errorListener.onError(e);
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws
                        IOException {
                    if (listener != null) {
                        // The body is read here, off the main thread, because string() blocks on
                        // network I/O; it also consumes and closes the body, so only the finished
                        // String crosses to the main thread.
                        final String result = response.body() != null ? response.body().string()
                                : "";
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(result);
                            }
                        });

                    } else {
                        // With no listener the body is never read, so it is closed here to release
                        // the connection.
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            responseBody.close();
                        }
                    }
                }
            });

        } catch (Exception ex) {
            L.error(ex);
        }
    }

    /**
     * Passes an empty listener rather than null so that the response body is still read and
     * closed; failures are ignored because no errorListener is given.
     */
    public static void postFormIgnoreResult(String url, List<? extends NameValuePair> pars) {
        postFormAsync(url, pars, new Listener<String>() {
            @Override
            public void onResult(String result) {

            }
        });
    }

    /**
     * Failures reach no one: errorListener is fixed to null, so listener is only called on a
     * response or on an unparseable URL.
     */
    public static void postFormAsync(String url, List<? extends NameValuePair> pars,
                                     final Listener<String> listener) {
        sendForm(url, pars, listener, null);
    }

    /**
     * Follows the same flow as postJson, but sends a URL-encoded form through the API client; the
     * listener rules are the same, including the immediate empty result for a bad URL.
     */
    private static void sendForm(String url, List<? extends NameValuePair> pars,
                                 final Listener<String> listener, final ErrorListener errorListener) {
        try {
            HttpUrl parsedUrl = HttpUrl.parse(url);
            if (parsedUrl == null) {
                if (listener != null) {
                    listener.onResult("");
                }
                return;
            }
            FormBody.Builder formBuilder = new FormBody.Builder();
            // A null list sends an empty form; otherwise the pairs are added in list order.
            if (pars != null) {
                Iterator<? extends NameValuePair> iterator = pars.iterator();
                while (iterator.hasNext()) {
                    NameValuePair nameValuePair = iterator.next();
                    OkHttpHelper.addFormField(formBuilder, nameValuePair.getName(), nameValuePair.getValue());
                }
            }
            FormBody body = formBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(parsedUrl);
            requestBuilder.post(body);
            OkHttpClient ok = HTHttpManager.getApiClient();
            Request request = requestBuilder.build();
            Call call = !(ok instanceof OkHttpClient) ? ok.newCall(request) : OkHttp3Instrumentation.newCall(ok, request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    if (errorListener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                errorListener.onError(e);
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws
                        IOException {
                    if (listener != null) {
                        // As in postJson, the body is read and closed on the dispatcher thread
                        // before the result is posted.
                        final String result = response.body() != null ? response.body().string()
                                : "";
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onResult(result);
                            }
                        });
                    } else {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            responseBody.close();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            L.error(ex);
        }
    }

    /**
     * 给请求添加参数
     *
     * @param formParams 不需要为空
     */
    public static List<NameValuePair> addParams(List<NameValuePair> formParams, String[] key,
                                                String[] vaule) {
        // When either array is null or empty, the list comes back as given, which may still be
        // null.
        if (key == null || vaule == null || key.length == 0 || vaule.length == 0) {
            return formParams;
        }
        // A new list is created only when there may be something to add, so callers must use the
        // returned list.
        if (formParams == null) {
            formParams = new ArrayList<NameValuePair>();
        }
        // Keys and values pair by index up to the shorter array; for example keys {a,b,c} with
        // values {x,y} give at most a=x and b=y, and c is dropped.
        int length = key.length < vaule.length ? key.length : vaule.length;
        for (int i = 0; i < length; i++) {
            if (i >= key.length || i >= vaule.length) {
                break;
            }
            String k = key[i];
            String v = vaule[i];
            // Pairs whose value fails Utils.isNotBlank are skipped; the key is not checked.
            if (Utils.isNotBlank(v)) {
                formParams.add(new BasicNameValuePair(k, v));
            }
        }
        return formParams;
    }

    /**
     * 上传图片,上传视频
     */
    public static String uploadFile(Context context, String url, MultipartBody body) {
        // execute() below blocks until the response arrives, so this must run off the main thread.
        String result = "";
        try {
            HttpUrl parsedUrl = HttpUrl.parse(url);
            // The parse serves only as a validity check; the builder is given the raw string.
            if (parsedUrl == null) {
                return result;
            }
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.post(body);
            // The test is case-sensitive, so any URL not starting with lowercase "https" gets a
            // "protocol" header and a "signature" computed by HTUtils.encrypt from the full URL
            // and the token secret for context.
            if (!url.startsWith("https")) {
                requestBuilder.addHeader("protocol", "http");
                requestBuilder.addHeader("signature", HTUtils
                        .encrypt(url, Utils.getTokenSecret(context)));
            }
            OkHttpClient ok = HTHttpManager.getCommonClient();
            Request build = requestBuilder.build();
            Call newCall = !(ok instanceof OkHttpClient) ? ok.newCall(build) : OkHttp3Instrumentation.newCall(ok, build);
            Response response = newCall.execute();
            // The body is returned whatever the HTTP status, so an error page comes back like a
            // success; the status code appears only in the debug log.
            result = response.body() != null ? response.body().string() : "";
            if (L.isDebug) {
                int code = response.code();
                L.debug(HttpUtils.class, "postFile code:" + code + "\nresult: " + result
                        + "\nurl: " + url);
            }
        } catch (Exception ex) {
            L.error(ex);
        }
        return result;
    }

    /**
     * http Get方法不要乱用（必须跟cookie打交道的时候才允许使用）
     */
    @Deprecated
    public static String httpGetLegacy(Context context, String sessionId, String url) {
        // sessionId becomes the raw Cookie header value.
        return httpGetWithCookie(sessionId, url);
    }

    /**
     * 请求核心http get方法（!!注意!!）<br>
     * 这是一个get请求而且有传递cookie的需求所以一律用okhttp处理
     */
    private static String httpGetWithCookie(String cookie, String url) {
        // Logging happens before the empty check, so empty URLs are logged too.
        if (L.isDebug) {
            L.debug("HttpUtils", "send http get url: " + url);
        }
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String result = "";
        try {
            HttpUrl parsedUrl = HttpUrl.parse(url);
            if (parsedUrl == null) {
                return result;
            }
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder = requestBuilder.url(parsedUrl);
            requestBuilder = requestBuilder.get();
            // header() replaces any Cookie already set, and the value is sent verbatim; a null
            // cookie sends no Cookie header.
            if (cookie != null) {
                requestBuilder.header("Cookie", cookie);
            }
            OkHttpClient ok = HTHttpManager.getApiClient();
            Request request = requestBuilder.build();
            Call call = !(ok instanceof OkHttpClient) ? ok.newCall(request) : OkHttp3Instrumentation.newCall(ok, request);
            Response response = call.execute();
            result = response.body() != null ? response.body().string() : "";
        } catch (Exception e) {
            L.error(e);
            CommonHttpElkBean elkBean = new CommonHttpElkBean();
            elkBean.setErrmsg(L.getStackTraceString(e));
            elkBean.setHttpUrl(url);
            elkBean.setResponseCode("-101");
            SendStatistic.recordStatistic("http_get_exception", "http", elkBean);
        }
        return result;
    }

    /**
     * http Post方法不要乱用（必须是与cookie无关的时候才允许使用）
     */
    @Deprecated
    public static String postFormLegacy(Context context, String url, List<? extends NameValuePair> pars) {
        // Forwards straight to postFormSync.
        return postFormSync(url, pars);
    }

    /**
     * 发送一个post请求，需要加参数(必须是与cookie无关的时候才允许使用)
     */
    public static String postFormSync(String url, List<? extends NameValuePair> pars) {
        // Blocking counterpart of postFormAsync, with the same form building and API client;
        // execute() waits on the calling thread, and any exception is only logged, with no
        // statistic recorded.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String result = "";
        try {
            HttpUrl parsedUrl = HttpUrl.parse(url);
            if (parsedUrl == null) {
                return result;
            }
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (pars != null) {
                Iterator<? extends NameValuePair> iterator = pars.iterator();
                while (iterator.hasNext()) {
                    NameValuePair nameValuePair = iterator.next();
                    OkHttpHelper.addFormField(formBuilder, nameValuePair.getName(), nameValuePair.getValue());
                }
            }
            FormBody body = formBuilder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(parsedUrl);
            requestBuilder.post(body);
            OkHttpClient ok = HTHttpManager.getApiClient();
            Request request = requestBuilder.build();
            Call call = !(ok instanceof OkHttpClient) ? ok.newCall(request) : OkHttp3Instrumentation.newCall(ok, request);
            Response response = call.execute();
            result = response.body() != null ? response.body().string() : "";
        } catch (Exception ex) {
            L.error(ex);
        }
        return result;
    }

    /** Cancels every request under way or waiting, on both clients. */
    public static void cancelAll() {
        // Dispatcher.cancelAll cancels both queued and running calls on that client, so calls
        // enqueued by this class go to onFailure, and errorListener sees the cancellation when one
        // was given.
        OkHttpClient api = HTHttpManager.getApiClient();
        if (api != null) {
            api.dispatcher().cancelAll();
        }
        OkHttpClient common = HTHttpManager.getCommonClient();
        // The identity check avoids a second cancelAll when both getters return the same client
        // instance.
        if (common != null && common != api) {
            common.dispatcher().cancelAll();
        }
    }
}
