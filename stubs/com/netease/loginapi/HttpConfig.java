// Stand-in for the NetEase URS login SDK's own HTTP client parts (com.netease.loginapi), used by
// its HttpClient (src/main/java) over java.net.HttpURLConnection.
package com.netease.loginapi;

import java.util.List;

public class HttpConfig {
    public List<HttpHeader> defaultHeaders;
    public boolean logEnabled;
    public int connectTimeout = 15000;
    public int readTimeout = 15000;
}
