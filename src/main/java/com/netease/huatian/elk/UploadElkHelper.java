package com.netease.huatian.elk;

import android.app.Application;
import android.text.TextUtils;

import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.okhttp.OkHttpHelper;
import com.netease.huatian.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * ELK 日志文件的整理与上传：记录队列里已关闭的文件夹、以及测试页准备好的日志内容，都以文件形式传到服务器。
 */
public class UploadElkHelper {

    private static final String TAG = "UploadElkHelper";
    /**
     * A closed folder older than this is dropped without upload, so folders do not pile up while
     * the remote log switch stays off.
     */
    private static final long MAX_KEEP_MILLIS = 7L * 24 * 60 * 60 * 1000;

    /**
     * Tidies a closed folder left from an earlier run: an empty or outdated folder is deleted,
     * any other one stays for a later upload.
     */
    public static void handleElkFile(String fileDir) {
        if (TextUtils.isEmpty(fileDir)) {
            return;
        }
        File dir = new File(fileDir);
        if (!dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null || files.length == 0
                || System.currentTimeMillis() - dir.lastModified() > MAX_KEEP_MILLIS) {
            deleteDir(dir);
        }
    }

    /**
     * Uploads each file of the folder on a worker thread, then deletes the folder.
     */
    public static void uploadElkFile(final String fileDir) {
        if (TextUtils.isEmpty(fileDir)) {
            return;
        }
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                File dir = new File(fileDir);
                File[] files = dir.listFiles();
                if (files == null) {
                    return;
                }
                Application application = AppUtil.getApplication();
                for (File file : files) {
                    if (file.isFile() && file.length() > 0) {
                        L.info(TAG, "method->uploadElkFile uploading file: " + file.getAbsolutePath());
                        HttpUtils.uploadFile(application, ApiUrls.ELK_FILE_UPLOAD_URL,
                                OkHttpHelper.createMultipartBody("file", file, null));
                    }
                }
                deleteDir(dir);
            }
        });
    }

    /**
     * Writes the log content to a file under the ELK folder and uploads it on a worker thread;
     * the file is deleted after the upload.
     */
    public static void upload(final String logContent) {
        if (TextUtils.isEmpty(logContent)) {
            return;
        }
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                File dir = new File(Constant.elkFilePath);
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    L.warn(TAG, "cannot create " + dir);
                    return;
                }
                File file = new File(dir, "log_" + System.currentTimeMillis() + ".txt");
                try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), Charset.forName("UTF-8"))) {
                    writer.write(logContent);
                } catch (IOException e) {
                    L.error(e);
                    file.delete();
                    return;
                }
                HttpUtils.uploadFile(AppUtil.getApplication(), ApiUrls.ELK_FILE_UPLOAD_URL,
                        OkHttpHelper.createMultipartBody("file", file, null));
                file.delete();
            }
        });
    }

    private static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDir(file);
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }
}
