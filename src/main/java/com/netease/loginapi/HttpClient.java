/*
 * Builds and sends one HTTP or HTTPS request over HttpURLConnection, opened through the mam
 * agent's HttpInstrumentation. execute first adds the config's default headers and then the
 * client's extraHeaders to the request object itself, so they stay on it after the call. It then
 * checks the URL and scheme, opens the connection, and applies the method, the config and every
 * header. It prints the request headers when logging is on, writes the body for POST, and returns
 * a response that wraps the still-open connection.
 */
package com.netease.loginapi;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**
 * http请求客户端
 *
 */
public class HttpClient {

    /**
     * Set to a non-null config by the constructor; because the field is public it can later become
     * null, which execute handles with a fresh default config.
     */
    public HttpConfig config;

    /**
     * Optional; when non-null these headers are added after the config defaults on every execute
     * call.
     */
    public List<HttpHeader> extraHeaders;

    /**
     * 构造函数
     *
     * @param config 配置
     */
    public HttpClient(HttpConfig config) {
        this.config = null != config ? config : new HttpConfig();
    }

    /**
     * 执行网络请求
     *
     * @throws HttpException2
     */
    public HttpResponse execute(HttpRequest request)
            throws IOException {
        if (null != config && null != config.defaultHeaders)
            for (HttpHeader header : config.defaultHeaders)
                request.addHeader(header);
        if (null != extraHeaders)
            for (HttpHeader header : extraHeaders)
                request.addHeader(header);

        // The local copy lets the null fallback below apply to this call only, leaving the field
        // unchanged.
        HttpConfig config = this.config;
        // The header loops above have already run, so a request with no URL still gets the headers
        // added before this throws.
        if (null == request.url) throw new HttpException2("url is empty");
        if (null == config) config = new HttpConfig();

        String scheme;
        try {
            // toURI is stricter than URL parsing, so some URLs that built fine still end up as
            // HttpException2 here.
            scheme = request.url.toURI().getScheme();
        } catch (URISyntaxException e) {
            throw new HttpException2("url is invalid:" + request.url, e);
        }
        if ("https".equalsIgnoreCase(scheme)) {
            request.connection = (HttpsURLConnection) HttpInstrumentation
                    .openConnection(request.url);
        } else if ("http".equalsIgnoreCase(scheme)) {
            request.connection = (HttpURLConnection) HttpInstrumentation
                    .openConnection(request.url);
        } else {
            throw new UnsupportedOperationException("Unsupported http scheme:"
                    + request.url);
        }
        // The method must be set before anything connects; the POST output stream below depends on
        // this order.
        request.connection.setRequestMethod(request.getMethod().value);
        request.applyConfig(request.connection, config);

        // Headers go on after applyConfig; setRequestProperty replaces any earlier value of the
        // same name.
        List<HttpHeader> headers = request.getAllHeaders();
        if (null != headers)
            for (HttpHeader header : headers)
                request.connection.setRequestProperty(header.getName(),
                        header.getValue());

        // Needs both the client-wide and the per-request flag; each entry prints as name=[v1, v2]
        // because the value list uses List.toString.
        if (config.logEnabled && request.logEnabled) {
            Map<String, List<String>> requestHeaders = request.connection
                    .getRequestProperties();
            if (requestHeaders == null) {
                System.out.println("No Request Headers");
            } else {
                Set<Map.Entry<String, List<String>>> set = requestHeaders.entrySet();
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, List<String>> entry : set) {
                    sb.append(entry.getKey()).append("=")
                            .append(entry.getValue() == null ? "" : entry.getValue())
                            .append("\n");
                }
                System.out.println(sb.toString());
            }
        }
        // Only POST writes a body; getting the output stream opens the connection even when the
        // body is null.
        if (HttpMethod.POST == request.getMethod()) {
            OutputStream os = request.connection.getOutputStream();
            if (null != request.getBody())
                request.getBody().write(os);
        }
        return new HttpUrlConnectionResponse(request.connection);
    }

}
