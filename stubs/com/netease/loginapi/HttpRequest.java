// Stand-in for the NetEase URS login SDK's own HTTP client parts (com.netease.loginapi), used by
// its HttpClient (src/main/java) over java.net.HttpURLConnection.
package com.netease.loginapi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HttpRequest {
    public interface Body {
        void write(OutputStream out) throws IOException;
    }

    public URL url;
    public HttpURLConnection connection;
    public boolean logEnabled;
    private final HttpMethod method;
    private final Body body;
    private final List<HttpHeader> headers = new ArrayList<>();

    public HttpRequest(URL url, HttpMethod method, Body body) {
        this.url = url;
        this.method = method;
        this.body = body;
    }

    public HttpMethod getMethod() { return method; }
    public Body getBody() { return body; }
    public void addHeader(HttpHeader header) { headers.add(header); }
    public List<HttpHeader> getAllHeaders() { return headers; }

    public void applyConfig(HttpURLConnection connection, HttpConfig config) {
        connection.setConnectTimeout(config.connectTimeout);
        connection.setReadTimeout(config.readTimeout);
        if (method == HttpMethod.POST) connection.setDoOutput(true);
    }
}
