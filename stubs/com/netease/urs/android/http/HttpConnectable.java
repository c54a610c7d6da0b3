// Stand-in for the NetEase URS SDK's HTTP layer (com.netease.urs.android.http): the parts its HttpRequest and
// URSHttp (src/main/java) build on, over java.net.HttpURLConnection.
package com.netease.urs.android.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public interface HttpConnectable {
    void abort() throws UnsupportedOperationException;

    HttpURLConnection getHttpConnection(HttpConfig config) throws IOException;

    HttpMethod getMethod();

    URL getURL();

    boolean isAborted();
}
