/*
 * Abstract request settings that NetCenter reads: a URL, a method that defaults to POST, headers,
 * connect and read timeouts of 5000 ms each, and params. It also holds a NetCallbackImpl that is
 * only stored and returned here. Subclasses supply onResponse, onInterrupt and call.
 */
package com.netease.androidcrashhandler.net;

import android.text.TextUtils;

import com.netease.androidcrashhandler.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public abstract class NetRequest implements NetResponseImpl, NetInterrupterImpl, Callable<Integer> {
    protected String url = "";
    protected String method = "POST";
    protected HashMap<String, Object> headerMap = new HashMap<>();
    protected int connectTimeout = 5 * 1000;
    protected int readTimeout = 5 * 1000;
    protected Map<String, Object> params = new HashMap<>();

    private NetCallbackImpl callback = null;

    /**
     * Ignores empty keys and null values, so no null value ever reaches the joined parameter
     * string. A repeated key overwrites the earlier value.
     */
    public void addParam (String key, Object value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            params.put(key, value);
        }
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public HashMap<String, Object> getHeaderMap() {
        return headerMap;
    }

    public String getMethod() {
        return method;
    }

    public NetCallbackImpl getCallback() {
        return callback;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Stores the given map itself rather than a copy. A null map is allowed, and NetCenter then
     * sends only its own headers.
     */
    public void setHeaderMap(HashMap<String, Object> headerMap) {
        this.headerMap = headerMap;
    }

    public void setCallback(NetCallbackImpl callback) {
        this.callback = callback;
    }

    public void setUrl(String url) {
        LogUtils.d("trace", "NetRequest [setmUrl] url = " + url);

        this.url = url;
    }

    @Override
    public String toString() {
        String result = "NetRequest mUrl=" + url + ", mMethod=" + method;
        if (headerMap != null) {
            result += ", mHeaderMap=" + headerMap.toString();
        }
        if (params != null) {
            result += ", mParams=" + params.toString();
        }

        return result;
    }
}
