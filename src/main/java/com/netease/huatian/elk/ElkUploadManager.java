/*
 * Uploads one queued ELK log file named by an intent extra, then removes it. The name comes from
 * the "elk_file_name" extra and is resolved under Constant.elkFilePath. A null intent, an empty
 * name or a missing file is logged, and the call ends with nothing sent.
 */
package com.netease.huatian.elk;

import android.app.Application;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.okhttp.OkHttpHelper;
import com.netease.huatian.utils.HttpUtils;

import java.io.File;

import okhttp3.MultipartBody;

class ElkUploadManager {
    public static String TAG = "ElkUploadManager";

    public static void uploadLogFile(@NonNull Intent intent) {

        if (intent == null) {
            Log.e(TAG, "intent is null");
            return;
        }

        String fileName = intent.getStringExtra("elk_file_name");
        if (TextUtils.isEmpty(fileName)) {
            Log.e(TAG, "fileName is empty");
            return;
        }

        File uploadFile = new File(Constant.elkFilePath, fileName);
        if (!uploadFile.exists()) {
            Log.e(TAG, fileName + " is not exsits");
            return;
        }

        Log.i(TAG, "method->onHandleIntent uploading file: " + fileName);
        MultipartBody multipartBody = null;

        // The file goes out as a multipart part named "file" to ApiUrls.ELK_FILE_UPLOAD_URL.
        multipartBody = OkHttpHelper.createMultipartBody("file", uploadFile, null);

        Application application = AppUtil.getApplication();
        HttpUtils.uploadFile(application, ApiUrls.ELK_FILE_UPLOAD_URL, multipartBody);

        // Deleted once uploadFile returns; no upload result is checked first.
        uploadFile.delete();
    }

}
