/*
 * Downloads an animation ZIP on a background thread and hands the response body to the storage
 * singleton, which saves it, unzips it and writes its check file. The success flag is then
 * reported on the main thread through DownloadListener. The key names the files on disk, so the
 * same key must be used later to look them up.
 */
package com.netease.huatian.module.animationDrawable;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.service.http.HTHttpManager;
import com.netease.huatian.utils.HTUtils;
import com.netease.huatian.utils.Utils;
import com.netease.mam.agent.android.instrumentation.OkHttp3Instrumentation;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * 下载ZIP包.
 */
public class AnimationDrawableDownloadTask extends AsyncTask<Void, Void, Void> {

    // 存储文件的key(md5)
    private String key;
    // 下载地址
    private String url;
    private Context context;
    // 下载结果
    private boolean success;
    // 回调
    private DownloadListener listener;

    AnimationDrawableDownloadTask(String url, String key, DownloadListener listener) {
        this.url = url;
        this.listener = listener;
        this.key = key;
        this.context = AppUtil.getApplication();
        this.success = false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String userId = Utils.getUserId(context);
        // The current user id is appended as the access_token query parameter. The signature below
        // is computed over this full URL, not the bare one.
        String downloadUrl = this.url + "?access_token=" + userId;
        L.info("AnimationDrawableDownloadTask", "download task url is : " + this.url);
        Request.Builder requestBuilder;
        try {
            requestBuilder = new Request.Builder();
            requestBuilder.url(downloadUrl);
            // Plain-http URLs get an extra protocol header and a signature of the URL keyed with
            // the token secret; https requests go out without them.
            if (!downloadUrl.startsWith("https")) {
                requestBuilder.addHeader("protocol", "http");
                requestBuilder.addHeader("signature", HTUtils.encrypt(downloadUrl, Utils.getTokenSecret(context)));
            }
            OkHttpClient client = HTHttpManager.getCommonClient();
            Request request = requestBuilder.build();
            final Call call = !(client instanceof OkHttpClient) ? client.newCall(request)
                    : OkHttp3Instrumentation.newCall(client, request);
            ResponseBody body = call.execute().body();
            // saveAndVerify returns true only when save, unzip and check-file write all succeed.
            success = AnimationDrawableStorageModule.getInstance().saveAndVerify(key, body);
        } catch (Exception e) {
            L.error("AnimationDrawableDownloadTask", "download task with exception : " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null) {
            // Runs on the main thread after doInBackground returns, whatever happened there.
            listener.onDownloadFinished(success);
        }
    }

    public interface DownloadListener {
        void onDownloadFinished(boolean isSuccessful);
    }
}
