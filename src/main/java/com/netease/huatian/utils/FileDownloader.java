/*
 * Streams one URL into a file on DownloadExecutor, reports cumulative byte counts to the listener,
 * and deletes the file after any failure or cancellation. The downloading flag is shared by the
 * worker and cancel(). cancel clears the flag and aborts the stored call. The loop then stops and
 * the partial file is removed with neither a finish nor a failure callback. The constructor sets
 * the flag and the worker clears it when it ends, so a later download on the same instance writes
 * nothing, deletes the file and reports no finish.
 */
package com.netease.huatian.utils;

import android.content.Context;

import cn.zalsara.yiliao.util.DownloadExecutor;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.file.FileUtil;
import com.netease.huatian.common.utils.file.IOUtils;
import com.netease.huatian.service.http.HTHttpManager;
import com.netease.mam.agent.android.instrumentation.OkHttp3Instrumentation;

import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A file downloader.
 *
 * Used to download a specified file.
 */
public class FileDownloader {

    private String filePath;
    private Context context;
    private boolean downloading;
    private Call call;

    public FileDownloader(Context context, String filePath) {
        // Only the application context is kept, so the worker thread holds no Activity reference.
        this.context = context.getApplicationContext();
        downloading = true;
        this.filePath = filePath;
    }

    public void download(final String url, final DownloadProgressListener progressListener) {
        DownloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    Request.Builder builder = new Request.Builder();
                    builder.url(url);
                    builder.get();

                    // Only URLs not starting with "https" get the extra values, including a
                    // signature made from the URL and Utils.getTokenSecret.
                    if (!url.startsWith("https")) {
                        builder.addHeader("protocol", "http");
                        builder.addHeader("signature", HTUtils.encrypt(url, Utils.getTokenSecret(context)));
                    }
                    OkHttpClient httpClient = HTHttpManager.getCommonClient();
                    Request request = builder.build();
                    // The call is stored in the field so cancel(), called from another thread, can
                    // abort the request.
                    call = !(httpClient instanceof OkHttpClient) ? httpClient.newCall(request) : OkHttp3Instrumentation.newCall(httpClient, request);
                    Response response = call.execute();
                    // A non-2xx reply closes the response and throws. A 404, for example, reaches
                    // onDownloadFailed as "java.lang.Exception: statusCode : 404", and the file is
                    // deleted.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new Exception("statusCode : " + response.code());
                    }
                    ResponseBody body = response.body();
                    if (body == null) throw new Exception("body is null");
                    L.info(this, "download file size: " + body.contentLength() + ", statusCode : " + response.code());
                    is = body.byteStream();
                    // append is false, so an existing file at filePath is truncated.
                    fos = new FileOutputStream(filePath, false);
                    byte[] buffer = new byte[5 * 1024];
                    int readBytes;
                    int total = 0;
                    // The first progress report is 0, sent before any byte is read.
                    if (progressListener != null) {
                        progressListener.onDownloadProgress(total);
                    }
                    // The loop ends at end of stream or after cancel, and a chunk read after
                    // cancel is not written. Reads may return less than the buffer. A 12000-byte
                    // body read in full buffers reports 0, 5120, 10240, 12000.
                    while ((readBytes = is.read(buffer, 0, buffer.length)) > 0 && downloading) {
                        fos.write(buffer, 0, readBytes);
                        total += readBytes;
                        if (progressListener != null) {
                            progressListener.onDownloadProgress(total);
                        }
                    }
                    // Finish is reported only when not cancelled. A cancelled download deletes the
                    // partial file instead.
                    if (progressListener != null && downloading) {
                        progressListener.onDownloadFinish();
                    } else if (!downloading) {
                        FileUtil.deleteFile(filePath);
                    }
                } catch (Exception e) {
                    L.printException(e);
                    // Exceptions raised after cancel, such as those from the aborted call, give no
                    // failure callback, but the file is still deleted.
                    if (progressListener != null && downloading) {
                        progressListener.onDownloadFailed(e.toString());
                    }
                    FileUtil.deleteFile(filePath);
                } finally {
                    // Clearing the flag here marks the instance as used, so a repeat download() is
                    // discarded.
                    downloading = false;
                    IOUtils.closeQuietly(fos);
                    IOUtils.closeQuietly(is);
                }
            }
        });
    }

    public void cancel() {
        downloading = false;
        if (call != null) {
            call.cancel();
        }
    }
}
