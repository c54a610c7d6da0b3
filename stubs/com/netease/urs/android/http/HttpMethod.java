// Stand-in for the NetEase URS SDK's HTTP layer (com.netease.urs.android.http): the parts its HttpRequest and
// URSHttp (src/main/java) build on, over java.net.HttpURLConnection.
package com.netease.urs.android.http;

public final class HttpMethod {
    public static final HttpMethod GET = new HttpMethod("GET");
    public static final HttpMethod POST = new HttpMethod("POST");
    public static final HttpMethod PUT = new HttpMethod("PUT");
    public static final HttpMethod DELETE = new HttpMethod("DELETE");
    public static final HttpMethod HEAD = new HttpMethod("HEAD");

    public final String name;

    private HttpMethod(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
