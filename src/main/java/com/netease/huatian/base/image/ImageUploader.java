/*
 * Uploads a batch of local images and returns one map holding each file's URL and status plus a
 * combined result. Ordinary images are recompressed first. The server is then asked for one upload
 * token per path, each token is paired with its path, and the uploads run on a pool of four
 * threads while the caller blocks. Tasks write per-file results into resultMap and byte counts
 * into uploadedSizes under resultMap's lock, and the progress callback turns those counts into a
 * share of totalSize. Afterwards the per-path entries are joined into comma-separated strings and
 * one overall code is chosen.
 */
package com.netease.huatian.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.Callback;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.core.WanNOSObject;
import com.netease.huatian.R;
import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.SystemUtils;
import com.netease.huatian.common.utils.base.HashMapUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.http.core.support.BasicNameValuePair;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONNosToken;
import com.netease.huatian.jsonbean.ResponseElkBean;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.ImgUtils;
import com.netease.huatian.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import top.zibin.luban.Luban;

/**
 * startUploads resets totalSize and uploadedSizes for each batch, but resultMap lives as long as
 * the uploader, so every call adds to the same map.
 */
public class ImageUploader {

    private Context context;
    private HashMap<String, Object> resultMap;
    /**
     * Sum of the batch's file lengths in bytes, used as the denominator of the progress
     * percentage.
     */
    private long totalSize = 0;
    private UploadProgressListener progressListener;
    /**
     * Bytes sent so far per file, keyed by absolute path and seeded with 0 so that files which
     * have not reported yet still count.
     */
    private HashMap<String, Long> uploadedSizes = new HashMap<String, Long>();

    public ImageUploader(Context context, UploadProgressListener listener) {
        this.context = context;
        this.progressListener = listener;
        resultMap = new HashMap<String, Object>();
    }

    /**
     * Looks the type up from the path through the platform's file-name map and returns the map's
     * answer, or an empty string if the lookup throws; only media uploads use it.
     */
    public static String getMimeType(String filePath) {
        FileNameMap filenameMap = URLConnection.getFileNameMap();

        String contentType = "";
        try {
            contentType = filenameMap.getContentTypeFor(filePath);
        } catch (Exception e) {
        }

        return contentType;
    }

    /**
     * 获取token
     */
    private JSONNosToken fetchNosToken(int imageSize, int type) {
        // size carries the number of images, since the caller passes paths.length; an empty
        // response gives null instead of a parse attempt.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("size", String.valueOf(imageSize)));
        params.add(new BasicNameValuePair("access_token", Utils.getUserId(context)));
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        String result = HttpUtils.postFormLegacy(context, ApiUrls.nosToken, params);
        JSONNosToken nosToken = null;
        if (!TextUtils.isEmpty(result)) {
            nosToken = GsonUtil.fromJson(result, JSONNosToken.class);
        }
        return nosToken;
    }

    /**
     * Runs one UploadTask per token that has a file name and blocks the caller until every task
     * has ended.
     */
    private void startUploads(boolean useMediaView, JSONNosToken jsonToken) {
        if (jsonToken == null || jsonToken.tokens == null)
            return;

        int iLen = jsonToken.tokens.size();

        ExecutorService executor = Executors.newFixedThreadPool(4);
        UploadTask[] task = new UploadTask[iLen];
        totalSize = 0;
        uploadedSizes.clear();
        // Stops at the first token without a file name, so that token and later ones are neither
        // counted nor run; the second loop applies the same rule.
        for (int i = 0; i < iLen; i++) {
            task[i] = new UploadTask(jsonToken.tokens.get(i), useMediaView);

            if (jsonToken.tokens.get(i).fileName == null)
                break;

            final File file = new File(jsonToken.tokens.get(i).fileName);
            totalSize = totalSize + file.length();
            uploadedSizes.put(file.getAbsolutePath(), 0L);
        }
        for (int i = 0; i < iLen && jsonToken.tokens.get(i).fileName != null; i++) {
            executor.execute(task[i]);
        }
        // shutdown refuses new tasks but lets queued ones finish, and waiting Long.MAX_VALUE
        // seconds in effect has no limit.
        executor.shutdown();
        try {
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
        } catch (Exception e) {
            // The interrupt flag is restored so the caller skips its final 100% report, and
            // running tasks are asked to stop.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
                executor.shutdownNow();
            }
            L.logException(e);
            ResponseElkBean responseElkBean = new ResponseElkBean();
            responseElkBean.setErrmsg(L.getStackTrace(e));
            SendStatistic.recordStatistic("nos_upload_img_exception", "nos", responseElkBean);
        }
    }

    @NonNull
    @WorkerThread
    private HashMap<String, Object> uploadImagesInternal(boolean useMediaView, int type, String... paths) {
        // Media uploads go out as given; for the others paths[i] is replaced, so later resultMap
        // lookups use the new path.
        if (!useMediaView) {
            for (int i = 0; i < paths.length; i++) {
                // A WebP that cannot be decoded ends the whole call with the format error and code
                // 0, before any token is fetched.
                if (paths[i] != null && paths[i].endsWith(".webp")) {
                    String oldPath = paths[i];

                    String path = compressImage(oldPath);
                    if (path == null) {
                        resultMap.put("apiErrorMessage", context.getString(R.string.image_format_wrong));
                        resultMap.put("code", 0);
                        return resultMap;
                    }
                    paths[i] = path;
                } else if (paths[i] != null) {
                    String oldPath = paths[i];
                    String path;
                    try {
                        // If Luban yields no file, the original path is kept, and an IOException
                        // also leaves paths[i] unchanged.
                        List<File> listFile = Luban.with(context)
                                .load(oldPath)                     // 传人要压缩的图片
                                .ignoreBy(100)
                                .setTargetDir(Constant.tempDirPath)  // 设置压缩后图片的所属文件夹
                                .get();
                        path = (listFile != null && listFile.size() > 0) ? listFile.get(0).getAbsolutePath() : null;
                        paths[i] = path != null && !TextUtils.isEmpty(path) ? path : oldPath;
                    } catch (IOException e) {
                        L.logException(e);
                    }
                }
            }
        }

        JSONNosToken jsonToken = fetchNosToken(paths.length, type);
        // A success that returns fewer tokens than paths counts as failure, because each path
        // needs its own token.
        if (jsonToken == null || !jsonToken.isSuccess() || jsonToken.tokens == null || jsonToken.tokens.size() < paths.length) {
            // A null response returns the map with no error entry, and a server error copies its
            // message and code; too few tokens set only the generic message, with no code.
            if (jsonToken == null || !jsonToken.isSuccess()) {
                if (jsonToken != null) {
                    resultMap.put("apiErrorMessage", jsonToken.getErrorMessage());
                    resultMap.put("code", jsonToken.code);
                }
                return resultMap;
            } else {
                resultMap.put("apiErrorMessage", context.getString(R.string.image_upload_fail));
                return resultMap;
            }
        } else {
            for (int i = 0; i < paths.length; i++) {
                JSONNosToken.Token item = jsonToken.tokens.get(i);
                item.fileName = paths[i];
                jsonToken.tokens.set(i, item);
            }

            startUploads(useMediaView, jsonToken);

            StringBuilder resultBuilder = null;
            StringBuilder titleBuilder = null;
            int retCode = 1;
            int pathCode;
            if (paths != null) {

                resultBuilder = new StringBuilder();
                titleBuilder = new StringBuilder();
                for (String path : paths) {
                    // A failed or unrun upload has no entry, so it adds an empty slot and reads
                    // code 0, which counts as failure.
                    String objectName = HashMapUtils.getString(resultMap, path, "");
                    resultBuilder.append(objectName).append(",");
                    titleBuilder.append(path).append(",");
                    pathCode = HashMapUtils.getInt(resultMap, path + "code", 0);
                    // The last failing path decides retCode and the message: codes 200, 530, 500
                    // give 500 with the generic text, while 200, 500, 530 give 530 with the
                    // too-large text.
                    if (pathCode != 200) {
                        if (pathCode == 530) {
                            String apiMessage = context.getString(R.string.image_too_large);
                            resultMap.put("apiErrorMessage", apiMessage);
                        } else {
                            String apiMessage = context.getString(R.string.image_upload_fail);
                            resultMap.put("apiErrorMessage", apiMessage);
                        }
                        retCode = pathCode;
                    }
                }
            }

            // With no paths nothing is written, so there is no result, title or code; otherwise
            // the trailing comma is cut, turning "a,b," into "a,b".
            if (resultBuilder.length() > 0) {
                String pathObjectName = resultBuilder.toString();
                pathObjectName = pathObjectName.substring(0, pathObjectName.length() - 1);
                String title = titleBuilder.toString();
                title = title.substring(0, title.length() - 1);
                resultMap.put("result", pathObjectName);
                resultMap.put("title", title);
                resultMap.put("code", retCode);
            }

            // Skipped after an interrupt, so a cancelled batch does not report completion.
            if (progressListener != null && !Thread.currentThread().isInterrupted()) {
                progressListener.onProgress(100);
            }
            return resultMap;
        }
    }

    @NonNull
    @WorkerThread
    public HashMap<String, Object> uploadImages(String... paths) {
        return uploadImagesInternal(false, 1, paths);
    }


    @NonNull
    @WorkerThread
    public HashMap<String, Object> uploadImagesType2(String... paths) {
        return uploadImagesInternal(false, 2, paths);
    }

    @NonNull
    @WorkerThread
    public HashMap<String, Object> uploadMediaImages(String... paths) {
        // Sends files uncompressed, with a MIME type guessed from the path and MediaView URLs.
        return uploadImagesInternal(true, 1, paths);
    }


    /**
     * Decodes the file scaled against the screen width and saves it as a new .jpg in the temp
     * directory, named by the current time; returns null if decoding fails.
     */
    public String compressImage(String imgPath) {
        int width = SystemUtils.getScreenWidthSafe(context);
        Bitmap bitmap = ImgUtils.decodeScaledFile(imgPath, width, 2);

        if (bitmap == null) {
            return null;
        }

        String filePath = Constant.tempDirPath + System.currentTimeMillis() + ".jpg";
        return ImgUtils.saveBitmap(bitmap, filePath);
    }

    public interface UploadProgressListener {
        void onProgress(int percent);
    }

    public class UploadTask implements Runnable {

        private JSONNosToken.Token uploadToken = null;
        private boolean useMediaView;

        public UploadTask(JSONNosToken.Token token, boolean useMediaView) {
            this.uploadToken = token;
            this.useMediaView = useMediaView;
        }

        @Override
        public void run() {
            final File file = new File(uploadToken.fileName);
            WanNOSObject object = new WanNOSObject();
            object.h(uploadToken.bucketName);
            object.i(uploadToken.objectName);
            object.j(uploadToken.token);
            // Media uploads send the guessed type; all other uploads send image/jpg.
            String mimeType = useMediaView ? getMimeType(uploadToken.fileName) : "image/jpg";
            object.g(mimeType);


            CallRet callRet;
            try {
                // The result is read right after this call returns, so this pool thread is held
                // until the upload ends.
                callRet = WanAccelerator.d(context, file,
                        file.getAbsolutePath(), null, object, new Callback() {
                            @Override
                            public void onProcess(Object context, long current,
                                                  long total) {
                                // Every file's progress is summed under the lock the tasks use.
                                // Example: files of 300 and 700 bytes give a totalSize of 1000,
                                // and reports of 300 and 200 sum to 500, which is 50 percent.
                                synchronized (ImageUploader.this.resultMap) {
                                    uploadedSizes.put((String) context, current);

                                    long totalCurrent = 0;
                                    Iterator<Map.Entry<String, Long>> iterator = uploadedSizes.entrySet().iterator();
                                    while (iterator.hasNext()) {
                                        Map.Entry<String, Long> entry = iterator.next();
                                        totalCurrent += entry.getValue();
                                    }

                                    if (progressListener != null) {
                                        // An empty batch or one of missing files has a totalSize
                                        // of 0, and reporting 0 avoids dividing by zero.
                                        if (totalSize == 0) {
                                            progressListener.onProgress(0);
                                        } else {
                                            int percent = (int) (totalCurrent * 100 / totalSize);
                                            progressListener.onProgress(percent);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onUploadContextCreate(Object context,
                                                              String object, String zone) {
                            }

                            @Override
                            public void a(CallRet ret) {
                                L.log("ImageUploader", "result: " + ret.b());
                            }

                            @Override
                            public void b(CallRet ret) {
                            }

                            @Override
                            public void c(CallRet ret) {
                            }
                        }).a();

                // The pool's tasks write resultMap under its lock, as the progress updates do; a
                // plain HashMap loses one of two entries put at once.
                synchronized (ImageUploader.this.resultMap) {
                    // Only a successful upload gets a URL under its path, built from the bucket
                    // and object name; objectName is shared, so it keeps the last one written.
                    if (callRet.c()) {
                        resultMap.put(uploadToken.fileName, useMediaView ? "http://" + uploadToken.bucketName + ".nosdn.127.net/" + uploadToken.objectName + "?MediaView" : "http://" + uploadToken.bucketName + ".nosdn.127.net/" + uploadToken.objectName + "?imageView");
                        resultMap.put("objectName", uploadToken.objectName);
                    }

                    // This code is stored even on failure and is checked by the caller against 200
                    // and 530; if the upload throws, nothing is stored and the caller reads 0.
                    resultMap.put(uploadToken.fileName + "code", callRet.b());
                }
            } catch (Exception e) {
                L.logException(e);
            }
        }
    }
}
