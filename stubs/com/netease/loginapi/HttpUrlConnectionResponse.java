// Stand-in for the NetEase URS login SDK's own HTTP client parts (com.netease.loginapi), used by
// its HttpClient (src/main/java) over java.net.HttpURLConnection.
package com.netease.loginapi;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpUrlConnectionResponse implements HttpResponse {
    private final HttpURLConnection connection;

    public HttpUrlConnectionResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public int getStatusCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public InputStream getContent() throws IOException {
        return getStatusCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
    }
}
