/*
 * Refreshes the splash images on the service's worker thread. It posts to the start-up image URL
 * and parses the reply into a StartUpImageList; when that fails or has no list it stops, leaving
 * the old cache and preferences as they were. Otherwise it makes sure the cache folder exists,
 * deletes each file there not named by the new list, stores the list as JSON (resetting the
 * shown-image index when the list changed) and queues downloads for images whose file is missing.
 * Cleaning runs before downloading, so this pass cannot delete the files it starts fetching.
 */
package com.netease.huatian.module.welcome;

import android.app.IntentService;
import android.content.Intent;

import com.liulishuo.filedownloader.FileDownloader;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.module.welcome.bean.StartUpImageBean;
import com.netease.huatian.module.welcome.bean.StartUpImageList;
import com.netease.huatian.module.welcome.contract.WelcomeContract;
import com.netease.huatian.utils.HttpUtils;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 下载启动页图片
 * 该Service和MainService会同时启动。在某些情况下，可能会先启动MainService
 * 最后再启动WelcomeService。因此，此处不延用主页面中的东西，而是再另创建一份。
 */
public class StartUpImageIntentService extends IntentService {

    /**
     * IntentService needs a name for its worker thread; the class's simple name is used.
     */
    public StartUpImageIntentService() {
        super(StartUpImageIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //获取启动页信息
        StartUpImageList data = getStartUpImageList();
        if (data == null || data.list == null)
            return;

        // 确认缓存目录存在
        ensureCacheDir();

        // 清除过期数据
        cleanStaleCache(data);

        // 存放最新的数据
        saveStartUpData(data);

        // 下载图片
        downloadImages(data);
    }

    private StartUpImageList getStartUpImageList() {
        String adsUrl = ApiUrls.START_UP_IMAGE_URL;
        // No form parameters are sent; the response body goes straight to the JSON parser.
        String url = HttpUtils.postFormLegacy(getApplicationContext(), adsUrl, (List) null);
        return GsonUtil.fromJson(url, StartUpImageList.class);
    }

    private void ensureCacheDir() {
        // cacheDir ends with "/", which is why file paths below are built as cacheDir + fileName.
        File dir = new File(WelcomeContract.Model.cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 保存数据集合
     */
    private void saveStartUpData(StartUpImageList data) {
        if (data != null && data.list != null) {
            String previous = PrefHelper.getString2("pref_key_welcome_image_data", null);
            if (previous != null) {
                StartUpImageList pData = GsonUtil.fromJson(previous, StartUpImageList.class);
                // TODO hashcode相同，也不能直接说明数据是相同的
                if (pData != null && pData.list != null && data.list.hashCode() != pData.list.hashCode()) {
                    // 如果数据不同，则将展示历史删除
                    PrefHelper.putInt2("pref_key_welcome_image_index", 0);
                }
            }
        }
        // The new list is stored whether or not the index was reset.
        PrefHelper.putString3("pref_key_welcome_image_data", GsonUtil.toJson(data));
    }

    /**
     * 清除没用的缓存
     */
    private void cleanStaleCache(StartUpImageList data) {
        // Each image keeps both its file name and that name with ".temp" appended, so a partly
        // written file for an image still in the list is not deleted; for "a.jpg" both "a.jpg" and
        // "a.jpg.temp" survive.
        Set<String> names = new HashSet<String>();
        for (StartUpImageBean item : data.list) {
            names.add(item.getCacheFileName());
            names.add(item.getCacheFileName() + ".temp");
        }
        File dir = new File(WelcomeContract.Model.cacheDir);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (!names.contains(file.getName())) {
                    // 如果当前文件名不在待下载数据的缓存文件名集合中，则删除
                    file.delete();
                }
            }
        }
    }

    /**
     * 下载图片
     */
    private void downloadImages(StartUpImageList data) {
        // FileDownloader runs the downloads asynchronously, so this loop only queues them and
        // returns.
        FileDownloader downloader = FileDownloader.getImpl();
        for (StartUpImageBean item : data.list) {
            String fileName = item.getCacheFileName();
            // Only the presence of a file with that name is checked, so an existing file is not
            // fetched again.
            if (!isCacheExists(fileName)) {
                downloader.create(item.url)
                        .setPath(WelcomeContract.Model.cacheDir + fileName)
                        .start();
            }
        }
    }

    private boolean isCacheExists(String fileName) {
        File file = new File(WelcomeContract.Model.cacheDir + fileName);
        return file.exists();
    }

}
