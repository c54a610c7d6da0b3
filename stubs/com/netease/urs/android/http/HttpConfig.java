// Stand-in for the NetEase URS SDK's HTTP layer (com.netease.urs.android.http): the parts its first-commit HttpRequest and
// URSHttp build on, over java.net.HttpURLConnection.
package com.netease.urs.android.http;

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

    public boolean isFollowRedirects() { return followRedirects; }
    public void setFollowRedirects(boolean v) { followRedirects = v; }
    public int getConnectTimeout() { return connectTimeout; }
    public void setConnectTimeout(int ms) { connectTimeout = ms; }
    public int getReadTimeout() { return readTimeout; }
    public void setReadTimeout(int ms) { readTimeout = ms; }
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
    public void setCharset(String charset) { this.charset = charset; }
}
