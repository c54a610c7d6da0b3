// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos), under the short names the code
// calls: a small working client that uploads to the address in the system property
// "huatian.nos.server" (default http://127.0.0.1:8088/nos).
//
// Requests, one per chunk of AcceleratorConf's chunk size (whole file when it is smaller):
//   POST {server}/{bucket}/{object}?offset={bytes already sent}&complete={true on the last chunk}
//        &version=1.0[&context={upload context from the previous answer}]
//   headers: x-nos-token: {token}, Content-Type: {the object's content type}; body: the chunk.
//   Expected answer: 200 with JSON {"context": "...", "offset": <bytes stored so far>}.
// An empty file is sent as one empty chunk with complete=true.
package com.netease.cloud.nos.android.core;

import android.content.Context;

import com.netease.cloud.nos.android.utils.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class WanAccelerator {
    public static final String SERVER_PROPERTY = "huatian.nos.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8088/nos";
    private static final String TAG = LogUtil.a(WanAccelerator.class);

    private static volatile AcceleratorConf conf = new AcceleratorConf();

    private WanAccelerator() {
    }

    /** Sets the configuration. */
    public static void e(AcceleratorConf c) {
        if (c != null) conf = c;
    }

    public static String server() {
        String s = System.getProperty(SERVER_PROPERTY);
        return s == null || s.isEmpty() ? DEFAULT_SERVER : s.replaceAll("/+$", "");
    }

    /** Prepares the upload of a file; a() on the result runs it and waits for the outcome. */
    public static UploadTask d(Context context, File file, Object callbackContext, String uploadContext, WanNOSObject object, Callback callback) {
        return new UploadTask(file, callbackContext, uploadContext, object, callback);
    }

    public static final class UploadTask {
        private final File file;
        private final Object callbackContext;
        private String uploadContext;
        private final WanNOSObject object;
        private final Callback callback;
        private volatile boolean cancelled;

        UploadTask(File file, Object callbackContext, String uploadContext, WanNOSObject object, Callback callback) {
            this.file = file;
            this.callbackContext = callbackContext;
            this.uploadContext = uploadContext;
            this.object = object;
            this.callback = callback;
        }

        /** Cancels the upload before its next chunk. */
        public void b() {
            cancelled = true;
        }

        /** Runs the upload on this thread and returns its outcome (the callback hears it too). */
        public CallRet a() {
            AcceleratorConf c = conf;
            long total = file.length();
            long offset = 0;
            int lastCode = 0;
            String lastBody = null;
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                do {
                    if (cancelled) {
                        CallRet ret = new CallRet(callbackContext, lastCode, lastBody, new IOException("cancelled"));
                        if (callback != null) callback.c(ret);
                        return ret;
                    }
                    int len = (int) Math.min(c.chunkSize, total - offset);
                    byte[] chunk = new byte[len];
                    in.seek(offset);
                    in.readFully(chunk);
                    boolean complete = offset + len >= total;
                    IOException failure = null;
                    for (int attempt = 0; attempt <= c.chunkRetryCount; attempt++) {
                        try {
                            HttpURLConnection conn = open(offset, complete, c);
                            try {
                                conn.setFixedLengthStreamingMode(len);
                                try (OutputStream out = conn.getOutputStream()) {
                                    out.write(chunk);
                                }
                                lastCode = conn.getResponseCode();
                                lastBody = read(lastCode >= 400 ? conn.getErrorStream() : conn.getInputStream());
                            } finally {
                                conn.disconnect();
                            }
                            failure = lastCode == 200 ? null : new IOException("HTTP " + lastCode + ": " + lastBody);
                        } catch (IOException e) {
                            failure = e;
                        }
                        if (failure == null) break;
                    }
                    if (failure != null) {
                        CallRet ret = new CallRet(callbackContext, lastCode, lastBody, failure);
                        LogUtil.a(TAG, "upload failed: " + ret);
                        if (callback != null) callback.b(ret);
                        return ret;
                    }
                    String newContext = parseContext(lastBody);
                    if (newContext != null && !newContext.equals(uploadContext)) {
                        if (callback != null) callback.onUploadContextCreate(callbackContext, uploadContext, newContext);
                        uploadContext = newContext;
                    }
                    offset += len;
                    if (callback != null) callback.onProcess(callbackContext, offset, total);
                } while (offset < total);
            } catch (IOException e) {
                CallRet ret = new CallRet(callbackContext, lastCode, lastBody, e);
                if (callback != null) callback.b(ret);
                return ret;
            }
            CallRet ret = new CallRet(callbackContext, lastCode, lastBody, null);
            if (callback != null) callback.a(ret);
            return ret;
        }

        private HttpURLConnection open(long offset, boolean complete, AcceleratorConf c) throws IOException {
            StringBuilder url = new StringBuilder(server()).append('/').append(enc(object.bucket)).append('/').append(enc(object.objectName))
                    .append("?offset=").append(offset).append("&complete=").append(complete).append("&version=1.0");
            if (uploadContext != null) url.append("&context=").append(enc(uploadContext));
            HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(c.connectionTimeout);
            conn.setReadTimeout(c.soTimeout);
            conn.setRequestProperty("x-nos-token", object.token == null ? "" : object.token);
            conn.setRequestProperty("Content-Type", object.contentType);
            return conn;
        }
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static String parseContext(String body) {
        try {
            return body == null ? null : new JSONObject(body).optString("context", null);
        } catch (Exception e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
