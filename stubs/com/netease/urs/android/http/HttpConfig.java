// Stand-in for the NetEase URS SDK's HTTP layer (com.netease.urs.android.http): the parts its HttpRequest and
// URSHttp (src/main/java) build on, over java.net.HttpURLConnection.
package com.netease.urs.android.http;

import com.netease.loginapi.http.HttpHandler;
import com.netease.urs.android.http.message.BasicHttpHeader;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;

public class HttpConfig {
    private boolean followRedirects = true;
    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    private boolean useCaches;
    private TrustManager trustManager;
    private HostnameVerifierDelegate hostnameVerifierDelegate;
    private boolean keepAlive = true;
    private boolean printHeaders;
    private String charset = "UTF-8";
    private HttpHandler handler;
    private final List<Header> headers = new ArrayList<>();

    public boolean isFollowRedirects() { return followRedirects; }
    public void setFollowRedirects(boolean v) { followRedirects = v; }
    public int getConnectTimeout() { return connectTimeout; }
    public HttpConfig setConnectTimeout(int ms) { connectTimeout = ms; return this; }
    public int getReadTimeout() { return readTimeout; }
    public HttpConfig setReadTimeout(int ms) { readTimeout = ms; return this; }
    public boolean isUseCaches() { return useCaches; }
    public void setUseCaches(boolean v) { useCaches = v; }
    public TrustManager getTrustManager() { return trustManager; }
    public void setTrustManager(TrustManager tm) { trustManager = tm; }
    public HostnameVerifierDelegate getHostnameVerifierDelegate() { return hostnameVerifierDelegate; }
    public void setHostnameVerifierDelegate(HostnameVerifierDelegate d) { hostnameVerifierDelegate = d; }
    public boolean isKeepAlive() { return keepAlive; }
    public void setKeepAlive(boolean v) { keepAlive = v; }
    public boolean isPrintHeaders() { return printHeaders; }
    public void setPrintHeaders(boolean v) { printHeaders = v; }
    public String getCharset() { return charset; }
    public HttpConfig setCharset(String charset) { this.charset = charset; return this; }
    public HttpConfig addHeader(String name, String value) { headers.add(new BasicHttpHeader(name, value)); return this; }
    public List<Header> getHeaders() { return headers; }
    public HttpConfig setHandler(HttpHandler handler) { this.handler = handler; return this; }
    public HttpHandler getHandler() { return handler; }
}
