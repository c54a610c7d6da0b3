/*
 * Background job that uploads a queued ELK log file and deletes it, following the same steps as
 * ElkUploadManager.uploadLogFile. JobIntentService runs onHandleWork off the main thread for each
 * enqueued intent, so the network call here does not block the UI.
 */
package com.netease.huatian.elk;

import android.app.Application;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import com.netease.huatian.common.log.Constant;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.okhttp.OkHttpHelper;
import com.netease.huatian.utils.HttpUtils;

import java.io.File;

import okhttp3.MultipartBody;

public class ElkUploadService extends JobIntentService {

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		if (intent == null) {
			Log.e("ElkUploadService", "intent is null");
			return;
		}

		String fileName = intent.getStringExtra("elk_file_name");
		if (TextUtils.isEmpty(fileName)) {
			Log.e("ElkUploadService", "fileName is empty");
			return;
			}

		// Only names under Constant.elkFilePath are used. An intent whose "elk_file_name" is
		// empty, or names no existing file, is logged and dropped.
		File uploadFile = new File(Constant.elkFilePath, fileName);
		if (!uploadFile.exists()) {
			Log.e("ElkUploadService", fileName + " is not exsits");
			return;
		}

		Log.i("ElkUploadService", "method->onHandleIntent uploading file: " + fileName);
		MultipartBody multipartBody = null;

		multipartBody = OkHttpHelper.createMultipartBody("file", uploadFile, null);

		Application application = AppUtil.getApplication();
		HttpUtils.uploadFile(application, ApiUrls.ELK_FILE_UPLOAD_URL, multipartBody);

		uploadFile.delete();
	}
}
