// Stand-in for the NetEase URS SDK's HTTP layer (com.netease.urs.android.http.message): the parts its HttpRequest and
// URSHttp (src/main/java) build on, over java.net.HttpURLConnection.
package com.netease.urs.android.http.message;

import com.netease.urs.android.http.Header;

public class BasicHttpHeader implements Header {
    private final String name;
    private final String value;

    public BasicHttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override public String getName() { return name; }
    @Override public String getValue() { return value; }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
