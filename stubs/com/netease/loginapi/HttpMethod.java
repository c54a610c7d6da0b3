// Stand-in for the NetEase URS login SDK's own HTTP client parts (com.netease.loginapi), used by
// its HttpClient (src/main/java) over java.net.HttpURLConnection.
package com.netease.loginapi;

public enum HttpMethod {
    GET("GET"), POST("POST");

    public final String value;

    HttpMethod(String value) {
        this.value = value;
    }
}
