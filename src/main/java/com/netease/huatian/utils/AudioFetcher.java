/*
 * Downloads a voice message's audio to a local file on DownloadExecutor. download builds the URL
 * from the message and sender ids, and AudioTask fetches it over OkHttp, streams it to disk and
 * records voice state through MessageHelper. The state goes to -1 while fetching, then -2 or 0 on
 * success, and 0 on failure, where the partial file is also deleted.
 */
package com.netease.huatian.utils;

import android.app.Application;

import cn.zalsara.yiliao.util.DownloadExecutor;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.file.FileUtil;
import com.netease.huatian.common.utils.file.IOUtils;
import com.netease.huatian.module.conversation.MessageHelper;
import com.netease.huatian.service.http.HTHttpManager;
import com.netease.mam.agent.android.instrumentation.OkHttp3Instrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AudioFetcher {

    public static void download(String messageId,String senderId,String filePath){
        final String url = MessageHelper.buildAudioMsgUrl(messageId, senderId);
        DownloadExecutor.execute(new AudioTask(messageId, url, filePath));
    }

    public static class AudioTask implements Runnable{
        private String messageId;
        private String filePath;
        private String url;

        public AudioTask(String messageId,String url,String filePath){
            this.messageId = messageId;
            this.filePath = filePath;
            this.url = url;
        }

        @Override
        public void run() {
            // An existing file ends the task before any state change, so a file already on disk is
            // never fetched again.
            if(new File(filePath).exists()){
                return;
            }

            Application context = AppUtil.getApplication();
            MessageHelper.updateVoiceState(context, -1, messageId);

            FileOutputStream fos = null;
            InputStream is = null;
            try {
                Request.Builder builder = new Request.Builder();
                builder.url(url).get();
                // Only non-https URLs get the protocol header and a signature computed from the
                // URL and the token secret.
                if (!url.startsWith("https")) {
                    builder.addHeader("protocol", "http");
                    String signature = HTUtils.encrypt(url, Utils.getTokenSecret(context));
                    builder.addHeader("signature", signature);
                }
                OkHttpClient okhttpClien = HTHttpManager.getCommonClient();
                Request request=builder.build();
                Response response=OkHttp3Instrumentation.newCall(okhttpClien, request).execute();
                ResponseBody body = response.body();
                // A null body or a status outside 200 to 299 throws into the catch below, which
                // deletes the file and resets the state to 0.
                if (null == body) {
                    throw new Exception("body is null");
                }
                if (!response.isSuccessful()) {
                    body.close();
                    throw new Exception("statusCode : " + response.code());
                }
                L.info(this, "download file size: " + body.contentLength() + ", statusCode : " + response.code());
                is = body.byteStream();
                // Opening with append set to false truncates any earlier content before the copy.
                fos = new FileOutputStream(filePath, false);
                byte[] buffer = new byte[5 * 1024];
                int len;
                // Copies in 5 KB chunks until read returns no bytes.
                while ((len = is.read(buffer, 0, buffer.length)) > 0) {
                    fos.write(buffer, 0, len);
                }
                // If the state was set to 1 while the download ran, it becomes -2; otherwise it
                // becomes 0.
                if (MessageHelper.getVoiceState(context, messageId) == 1) {
                    MessageHelper.updateVoiceState(context, -2, messageId);
                } else {
                    MessageHelper.updateVoiceState(context, 0, messageId);
                }
            } catch (Exception e) {
                L.logException(e);
                FileUtil.deleteFile(filePath);
                MessageHelper.updateVoiceState(context, 0, messageId);
            } finally {
                // Both streams are closed on the success path and the failure path.
                IOUtils.closeQuietly(fos);
                IOUtils.closeQuietly(is);
            }
        }
    }


}
