/*
 * Sends a NetRequest through HttpURLConnection or HttpsURLConnection and wraps the status code,
 * the request and the reply stream in a NetResponse. execute chooses the HTTP or HTTPS path by the
 * URL prefix. Both paths read the URL, method, timeouts, params and headers from the request. They
 * join the params into key=value pairs, which go into the query string for GET or into the body
 * for POST, and during a POST they pass the raw output stream to the request's onInterrupt.
 * Invalid input found by the checks, and any exception raised inside the connection block, give a
 * null return instead of a thrown exception.
 */
package com.netease.androidcrashhandler.net;

import android.text.TextUtils;

import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.LogUtils;
import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Holds no fields, so each call works only on its own request and connection; the HTTPS path also
 * reads settings from the InitProxy singleton.
 */
public class NetCenter {
    /**
     * Returns null for a null request, for an empty URL, or for a URL that starts with neither
     * https nor http. The https test must come first because every https URL also starts with
     * http. startsWith is case-sensitive, so a URL beginning with "HTTP" gets null.
     */
    public static NetResponse execute(NetRequest request) {
        LogUtils.d("trace", "NetCenter [excute]");
        NetResponse netResponse = null;
        if (request == null) {
            LogUtils.d("trace", "NetCenter [excute] request error");
            return netResponse;
        }

        String oriUrl = request.getUrl();
        LogUtils.d("trace", "NetCenter [excute] oriUrl=" + oriUrl);
        if (TextUtils.isEmpty(oriUrl)) {
            LogUtils.d("trace", "NetCenter [excute] oriUrl error");
            return netResponse;
        }

        if (oriUrl.startsWith("https")) {
            LogUtils.d("trace", "NetCenter [excute] excuteHttps");
            netResponse = executeHttps(request);
        } else if (oriUrl.startsWith("http")) {
            LogUtils.d("trace", "NetCenter [excute] excuteHttp");
            netResponse = executeHttp(request);
        }

        return netResponse;
    }

    /**
     * Can be called directly, which skips the URL checks in execute; the checks in this method
     * only log and never return early.
     */
    public static NetResponse executeHttp(NetRequest request) {
        LogUtils.d("trace", "NetCenter [excuteHttp] start");
        NetResponse netResponse = null;
        if (request == null) {
            LogUtils.d("trace", "NetCenter [excuteHttp] request error");
            return netResponse;
        }

        String oriUrl = request.getUrl();
        String method = request.getMethod();
        int mConnectTimeout = request.getConnectTimeout();
        int mReadTimeout = request.getReadTimeout();
        Map<String, Object> mParam = request.getParams();

        LogUtils.d("trace", "NetCenter [excuteHttp] oriUrl=" + oriUrl + ", method=" + method + ", connectTimeOut=" + mConnectTimeout + ", readTimeOut=" + mReadTimeout);

        // Only logged, not rejected: the flow continues with the URL and method as they are.
        if (TextUtils.isEmpty(oriUrl)) {
            LogUtils.d("trace", "NetCenter [excuteHttp] oriUrl error");
        }

        if (TextUtils.isEmpty(method)) {
            LogUtils.d("trace", "NetCenter [excuteHttp] method error");
        }

        // Joins the params as key=value pairs separated by &, in the map's iteration order. Each
        // key and value is written in its toString form, with no encoding. For example, {a=1, b=2}
        // gives a=1&b=2 or b=2&a=1. The same string becomes the POST body further down.
        StringBuilder paramBuilder = new StringBuilder();
        if (mParam != null && mParam.size() > 0) {
            LogUtils.d("trace", "NetCenter [excuteHttp] mParam=" + mParam.toString());
            for (Map.Entry<String, Object> entry : mParam.entrySet()) {
                if (paramBuilder.length() > 0) {
                    paramBuilder.append("&");
                }
                paramBuilder.append(entry.getKey());
                paramBuilder.append("=");
                paramBuilder.append(entry.getValue());
            }

            if ("GET".equalsIgnoreCase(method) && paramBuilder.length() > 0) {
                if (oriUrl.endsWith("?")) {
                    oriUrl = oriUrl + paramBuilder.toString();
                } else if (oriUrl.contains("?")) {
                    oriUrl = oriUrl + "&" + paramBuilder.toString();
                } else {
                    oriUrl = oriUrl + "?" + paramBuilder.toString();
                }
            }
        }

        // From here on, any exception is logged and printed, and netResponse stays null.
        try {
            URL url = new URL(oriUrl);
            // Timeouts are in milliseconds. A timeout of 0 means no limit, and a negative value
            // throws inside this try, which gives null.
            HttpURLConnection urlConnection = (HttpURLConnection) HttpInstrumentation.openConnection(url);
            urlConnection.setConnectTimeout(mConnectTimeout);
            urlConnection.setReadTimeout(mReadTimeout);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod(method);
            urlConnection.setRequestProperty("Connection", "keep-alive");
            // This Content-Type is set before the request's own headers, so a Content-Type entry
            // in the header map replaces it.
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + "--------------------------THISISSAMPLEBOUNDARY");
            HashMap<String, Object> header = request.getHeaderMap();
            // Each header value is cast to String, so a value of any other type throws
            // ClassCastException and the call returns null. setRequestProperty replaces any
            // earlier value for the same key.
            if (header != null && header.size() > 0) {
                for (Map.Entry<String, Object> entry : header.entrySet()) {
                    LogUtils.d("trace", "NetCenter [excuteHttp] entry.getKey()=" + entry.getKey() + ", entry.getValue()=" + (String) entry.getValue());
                    urlConnection.setRequestProperty(entry.getKey(), (String) entry.getValue());
                }
            }
            LogUtils.d("trace", "NetCenter [excuteHttp] getRequestProperties=" + urlConnection.getRequestProperties().toString());
            // All request properties are set before connect, because setRequestProperty refuses
            // changes once the connection is made.
            urlConnection.connect();

            LogUtils.d("trace", "NetCenter [excuteHttp] method=" + method);
            // For POST the joined params are written as UTF-8 text. onInterrupt then receives an
            // empty url and the raw output stream before the writer is flushed. The finally block
            // closes both streams. A write failure disconnects and is rethrown to the outer
            // IOException catch, which returns null.
            if ("POST".equalsIgnoreCase(method)) {
                LogUtils.d("trace", "NetCenter [excuteHttp] post");
                OutputStream output = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
                try {
                    try {
                        writer.write(paramBuilder.toString());
                        request.onInterrupt("", output);
                        writer.flush();
                    } finally {
                        writer.close();
                        output.close();
                    }
                } catch (IOException e) {
                    urlConnection.disconnect();
                    throw e;
                }
            } else {
                urlConnection.setRequestMethod("GET");
            }

            // The status code is read before the stream. With HttpURLConnection, a status of 400
            // or above makes getInputStream throw, so such replies end as null on this path.
            if ("POST".equalsIgnoreCase(method)) {
                netResponse = new NetResponse(urlConnection.getResponseCode(), request, urlConnection.getInputStream());
                urlConnection.getResponseMessage();
            } else {
                netResponse = new NetResponse(urlConnection.getResponseCode(), request, urlConnection.getInputStream());
            }
        } catch (MalformedURLException e) {
            LogUtils.d("trace", "NetCenter [excuteHttp] MalformedURLException=" + e);
            e.printStackTrace();
        } catch (IOException e) {
            LogUtils.d("trace", "NetCenter [excuteHttp] IOException=" + e);
            e.printStackTrace();
        } catch (Exception e) {
            LogUtils.d("trace", "NetCenter [excuteHttp] Exception=" + e);
            e.printStackTrace();
        }

        return netResponse;
    }

    /**
     * Same flow as executeHttp, except that it may rewrite the domain and sets no Content-Type. A
     * POST with status 400 or above keeps its reply body by reading getErrorStream.
     */
    public static NetResponse executeHttps(NetRequest request) {
        LogUtils.d("trace", "NetCenter [excuteHttps] start");
        NetResponse netResponse = null;
        if (request == null) {
            LogUtils.d("trace", "NetCenter [excuteHttps] request error");
            return netResponse;
        }

        String oriUrl = request.getUrl();
        String method = request.getMethod();
        int mConnectTimeout = request.getConnectTimeout();
        int mReadTimeout = request.getReadTimeout();
        Map<String, Object> mParam = request.getParams();

        LogUtils.d("trace", "NetCenter [excuteHttps] oriUrl=" + oriUrl + ", method=" + method + ", connectTimeOut=" + mConnectTimeout + ", readTimeOut=" + mReadTimeout);

        if (TextUtils.isEmpty(oriUrl)) {
            LogUtils.d("trace", "NetCenter [excuteHttps] oriUrl error");
        }

        if (TextUtils.isEmpty(method)) {
            LogUtils.d("trace", "NetCenter [excuteHttps] method error");
        }

        StringBuilder paramBuilder = new StringBuilder();
        if (mParam != null && mParam.size() > 0) {
            LogUtils.d("trace", "NetCenter [excuteHttps] mParam=" + mParam.toString());
            for (Map.Entry<String, Object> entry : mParam.entrySet()) {
                if (paramBuilder.length() > 0) {
                    paramBuilder.append("&");
                }
                paramBuilder.append(entry.getKey());
                paramBuilder.append("=");
                paramBuilder.append(entry.getValue());
            }

            if ("GET".equalsIgnoreCase(method) && paramBuilder.length() > 0) {
                if (oriUrl.endsWith("?")) {
                    oriUrl = oriUrl + paramBuilder.toString();
                } else if (oriUrl.contains("?")) {
                    oriUrl = oriUrl + "&" + paramBuilder.toString();
                } else {
                    oriUrl = oriUrl + "?" + paramBuilder.toString();
                }
            }
        }

        // Switch to the alternate domain when the flag is "1"
        if (!InitProxy.getInstance().isDomestic() && "1".equals(InitProxy.getInstance().getEbFlag())) {
            LogUtils.d("trace", "NetCenter [excuteHttps] eb=1");
            oriUrl = oriUrl.replaceAll("\\.netease\\.", ".easebar.");
        }

        LogUtils.d("trace", "NetCenter [excuteHttps] oriUrl=" + oriUrl);

        try {
            URL url = new URL(oriUrl);
            // This method does no scheme check of its own; execute sends here only URLs that start
            // with https.
            HttpsURLConnection urlConnection = (HttpsURLConnection) HttpInstrumentation.openConnection(url);
            urlConnection.setConnectTimeout(mConnectTimeout);
            urlConnection.setReadTimeout(mReadTimeout);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod(method);
            urlConnection.setRequestProperty("Connection", "keep-alive");
            HashMap<String, Object> header = request.getHeaderMap();
            if (header != null && header.size() > 0) {
                for (Map.Entry<String, Object> entry : header.entrySet()) {
                    LogUtils.d("trace", "NetCenter [excuteHttps] entry.getKey()=" + entry.getKey() + ", entry.getValue()=" + (String) entry.getValue());
                    urlConnection.setRequestProperty(entry.getKey(), (String) entry.getValue());
                }
            }
            LogUtils.d("trace", "NetCenter [excuteHttps] getRequestProperties=" + urlConnection.getRequestProperties().toString());
            urlConnection.connect();

            // The body is written as in the HTTP path; the joined params are also logged before
            // they are sent.
            if ("POST".equalsIgnoreCase(method)) {
                LogUtils.d("trace", "NetCenter [excuteHttps] post");
                OutputStream output = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
                LogUtils.d("trace", "NetCenter [excuteHttps] post paramBuilder=" + paramBuilder.toString());
                try {
                    try {
                        writer.write(paramBuilder.toString());
                        request.onInterrupt("", output);
                        writer.flush();
                    } finally {
                        writer.close();
                        output.close();
                    }
                } catch (IOException e) {
                    urlConnection.disconnect();
                    throw e;
                }
            } else {
                urlConnection.setRequestMethod("GET");
            }

            LogUtils.d("trace", "NetCenter [excuteHttps] connect");


            if ("POST".equalsIgnoreCase(method)) {
                // getResponseCode may be called twice, but HttpURLConnection keeps the status
                // after the first call, so both calls return the same value. getErrorStream
                // returns null when the server sent no body, and that null is passed into the
                // NetResponse.
                if (urlConnection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
                    netResponse = new NetResponse(urlConnection.getResponseCode(), request, urlConnection.getInputStream());
                } else {
                    netResponse = new NetResponse(urlConnection.getResponseCode(), request, urlConnection.getErrorStream());
                }
            } else {
                // GET and every other non-POST method use getInputStream, so a status of 400 or
                // above throws here and the call returns null.
                netResponse = new NetResponse(urlConnection.getResponseCode(), request, urlConnection.getInputStream());
            }
        } catch (MalformedURLException e) {
            LogUtils.d("trace", "NetCenter [excuteHttps] MalformedURLException=" + e);
            e.printStackTrace();
        } catch (IOException e) {
            LogUtils.d("trace", "NetCenter [excuteHttps] IOException=" + e);
            e.printStackTrace();
        } catch (Exception e) {
            LogUtils.d("trace", "NetCenter [excuteHttps] Exception=" + e);
            e.printStackTrace();
        }

        return netResponse;
    }
}
