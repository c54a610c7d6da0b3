/*
 * Sends a blocking HTTP POST with a string body and hands the outcome to a ResponseCallBack.
 * openConnection builds and configures the connection, returning null when the URL or setup fails;
 * post then connects, writes the UTF-8 body, reads the response on 200 and disconnects whenever a
 * connection was opened. All work happens on the calling thread, so callers wait for the full
 * round trip.
 */
package tech.bralenor.crachcatcher.utils;

import android.net.Network;
import android.os.Build;

import com.netease.mam.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class HttpUtil {
    /**
     * Returns a configured but not yet connected connection, or null if the URL is malformed or a
     * protocol or I/O error occurs; with a non-null network on API 21 or later the connection is
     * opened through that network.
     */
    private static HttpURLConnection openConnection(String urlString, String method, Network network) {
        URL url = null;
        HttpURLConnection connection = null;
        try {
            url = new URL(urlString);
            if (network != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    connection = null;
                } else {
                    connection = (HttpURLConnection) network.openConnection(url);
                }
            } else {
                // url is always a URL here, so the condition selects
                // HttpInstrumentation.openConnection.
                connection = (HttpURLConnection) (!((Object) url instanceof URL) ? ((URL) ((Object) url)).openConnection() : HttpInstrumentation.openConnection((URL) (Object) url));
            }
            // Connect timeout is 10000 ms (10 s); the variable is then reused for a 110000 ms (110
            // s) read timeout, so a silent server can hold each read for up to 110 s after a
            // connect of up to 10 s.
            int timeOut = 10000;
            connection.setConnectTimeout(timeOut);
            timeOut = 110000;
            connection.setReadTimeout(timeOut);
            //设置请求方式
            connection.setRequestMethod(method);

            // 设置是否从HttpURLConnection读入，默认为true
            connection.setDoInput(true);

            // 设置是否向HttpURLConnection输出，因为这个是post请求,参数要放在http正文内,
            // 因此需要设为true, 默认情况下是false;
            if (method.equals("POST")) {
                // POST needs output enabled so post can write the body; GET turns it off and other
                // methods keep the default.
                connection.setDoOutput(true);
            } else if (method.equals("GET")) {
                connection.setDoOutput(false);
            }
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            // Post 请求不能使用缓存
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(true);

            connection.setRequestProperty("connection", "Keep-Alive");
        } catch (ProtocolException e) {
            e.printStackTrace();
            return null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return connection;
    }

    /**
     * 发送post请求
     *
     * @param url request url
     * @param body request body
     * @param responseCallBack result callback
     */
    public static void post(String url, String body, final ResponseCallBack responseCallBack) {
        // onSuccess gets the response body only for HTTP 200. Other codes go to onError with that
        // code, and an IOException goes to onError with code 2. If openConnection returns null,
        // onError is called with code 2.
        Logger.logDebug("request url:" + url);
        // No network is passed, so the default route is used.
        HttpURLConnection conn = openConnection(url, "POST", null);

        if (conn != null) {
            try {
                // 连接的配置必须要在connect之前完成
                // 要注意的是connection.getOutputStream会隐含的进行 connect
                conn.connect();

                DataOutputStream out = new DataOutputStream(
                        conn.getOutputStream());
                // The body is sent as UTF-8 bytes regardless of the platform default charset.
                byte[] content = body.getBytes("UTF-8");
                out.write(content, 0, content.length);

                out.flush();
                out.close();

                // 判断是否响应成功
                if (conn.getResponseCode() == 200) { // 网络连接成功
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer();
                    String line = "";
                    // Lines are joined without separators, so a two-line reply "a\nb" reaches
                    // onSuccess as "ab".
                    while (true) {
                        line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        String result = new String(line.getBytes(), "utf-8");
                        sb.append(result);
                    }
                    final String result = sb.toString();
                    reader.close();
                    responseCallBack.onSuccess(result);
                } else {
                    responseCallBack.onError(conn.getResponseCode(), "与服务端通信失败");
                }
            } catch (IOException e) {
                e.printStackTrace();
                responseCallBack.onError(2, "网络请求出现异常" + e.toString());
            } finally {
                // Runs after success and error alike; an IOException from closing is only printed
                // so disconnect still runs.
                try {
                    conn.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 关闭连接
                conn.disconnect();
            }
        } else {
            // Reached when openConnection returned null, so no request was sent.
            responseCallBack.onError(2, "网络请求出现异常");
        }

    }

    /**
     * 回调接口
     */
    public interface ResponseCallBack {

        void onError(int statusCode, String errorInfo);

        void onSuccess(String result);
    }
}
