/*
 * Makes one HttpURLConnection per request with 15-second connect and read timeouts and copies in
 * the given headers. It POSTs when a body is given and GETs otherwise, then reads the whole reply
 * as UTF-8 text. Any exception is logged and becomes a null result. The connection is disconnected
 * on every path.
 */
package com.netease.mobidroid;

import android.util.Pair;

import com.netease.mobidroid.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The HTTP client the tracker sends with: GET without a body, POST with one.
 */
public class DAClient {
    private static final int TIMEOUT = 15 * 1000;

    /**
     * @return the HTTP code and the reply's text, or null when nothing could be sent
     */
    public Pair<Integer, String> request(String url, Map<String, String> headers, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.flush();
                out.close();
            } else {
                connection.setRequestMethod("GET");
            }
            int code = connection.getResponseCode();
            // Codes of 400 and up are read from the error stream, because getInputStream throws
            // for them; their text is still returned with the code.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // Stays empty when the connection gives no stream to read.
            String text = "";
            if (in != null) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] bytes = new byte[4096];
                int len;
                // Copies the reply in 4 KB chunks until end of stream.
                while ((len = in.read(bytes)) != -1) {
                    buffer.write(bytes, 0, len);
                }
                in.close();
                text = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            }
            return new Pair<>(code, text);
        } catch (Exception e) {
            LogUtil.warnWithThrowable("DA.DAClient", "request " + url, e);
            // Null means no status was obtained; an error status still comes back as a pair.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
