// Stand-in for the NetEase URS SDK's HTTP layer (com.netease.urs.android.http): the parts its HttpRequest and
// URSHttp (src/main/java) build on, over java.net.HttpURLConnection.
package com.netease.urs.android.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public interface HostnameVerifierDelegate {
    boolean verify(HostnameVerifier defaultVerifier, String hostname, SSLSession session);
}
