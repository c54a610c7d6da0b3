// Stand-in for the NetEase URS SDK's HTTP layer (com.netease.urs.android.http.message): the parts its HttpRequest and
// URSHttp (src/main/java) build on, over java.net.HttpURLConnection.
package com.netease.urs.android.http.message;

import com.netease.urs.android.http.Header;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractHttpMessage {
    private final List<Header> headers = new ArrayList<>();

    public void addHeader(Header header) {
        if (header != null) headers.add(header);
    }

    public List<Header> getAllHeaders() {
        return headers;
    }

    public Header getFirstHeader(String name) {
        for (Header h : headers) if (h.getName().equalsIgnoreCase(name)) return h;
        return null;
    }
}
