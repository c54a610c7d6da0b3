/*
 * Sends the app's report entities to the configured upload URL as a multipart/form-data POST, on a
 * new thread with post or on the caller's thread with postSync. Each text parameter becomes a form
 * part, optional file text becomes one more part named file, and a closing boundary ends the body.
 * The response code is returned; any failure is logged and becomes -1.
 */
package com.netease.androidcrashhandler;

import com.netease.androidcrashhandler.config.ConfigCore;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts the app's own reports to the crash server as multipart forms.
 */
public class MyNetworkUtils {
    private static final String BOUNDARY = "----MyPostEntityBoundary";

    /**
     * One shared entity per instance, handed out as is by the getter.
     */
    private final MyPostEntity defaultPostEntity = new MyPostEntity();

    /**
     * The fields every report carries (user, server ...); the app changes them in place.
     */
    public MyPostEntity getDefaultPostEntity() {
        return defaultPostEntity;
    }

    /**
     * Sends the entity on a background thread.
     */
    public void post(final MyPostEntity entity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                postSync(entity);
            }
        }, "crashhunter-post").start();
    }

    /**
     * Sends the entity on the calling thread; the HTTP code, or -1 when sending failed.
     */
    public int postSync(MyPostEntity entity) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ConfigCore.getInstance().getUploadUrl()).openConnection();
            // Connecting and reading each wait at most five seconds before throwing, which becomes
            // -1.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            StringBuilder sb = new StringBuilder();
            // With params a=1, the part is "--" and the boundary, a Content-Disposition line
            // naming a, a blank line, then 1, each line ended by CRLF.
            for (Map.Entry<String, String> entry : entity.getParams().entrySet()) {
                sb.append("--").append(BOUNDARY).append("\r\n");
                sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
                sb.append(entry.getValue()).append("\r\n");
            }
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            // The file part is skipped when there is no file text; the params alone still make a
            // valid body.
            if (entity.getFileText() != null) {
                String head = "--" + BOUNDARY + "\r\n"
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + entity.getFileName() + "\"\r\n"
                        + "Content-Type: " + entity.getMimeType() + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.UTF_8));
                out.write(entity.getFileText().getBytes(StandardCharsets.UTF_8));
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The closing boundary ends with two extra dashes, which marks the end of the
            // multipart body.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            // Reading the code sends the request and waits for the server's answer.
            return connection.getResponseCode();
        } catch (Exception e) {
            LogUtils.d("trace", "MyNetworkUtils [post] Exception=" + e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
