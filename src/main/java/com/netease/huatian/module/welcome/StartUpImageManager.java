/*
 * updateStartUpImages posts to the startup image list URL and parses the JSON reply; if no list
 * comes back, it stops without touching anything. Otherwise it creates the cache directory,
 * deletes files the list no longer names, stores the list JSON in preferences, and starts
 * downloads for listed images with no cached file. The state it shares is the cacheDir path from
 * WelcomeContract.Model and two preference keys: the list JSON, and an index that is reset to 0
 * when the list changes.
 */
package com.netease.huatian.module.welcome;

import android.content.Context;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.sp.PrefHelper;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.module.welcome.bean.StartUpImageBean;
import com.netease.huatian.module.welcome.bean.StartUpImageList;
import com.netease.huatian.module.welcome.contract.WelcomeContract;
import com.netease.huatian.utils.HttpUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the startup image files in cacheDir and the stored list in sync with the server list.
 */
public class StartUpImageManager {

    static StartUpImageManager instance = new StartUpImageManager();

    private boolean cacheFileExists(String fileName){
        // The directory and name are joined with no separator added, so cacheDir must end with
        // one.
        File file = new File(WelcomeContract.Model.cacheDir+fileName);
        return file.exists();
    }

    /**
     * A file survives only if its name matches a listed cache file name, either exactly or with
     * ".temp" appended; every other file in the directory is deleted.
     */
    private void removeStaleCache(StartUpImageList remote){
        Set<String> aliveSet = new HashSet<>();
        for(StartUpImageBean bean : remote.list){
            aliveSet.add(bean.getCacheFileName());
            aliveSet.add(bean.getCacheFileName()+".temp");
        }

        File cacheDirectory = new File(WelcomeContract.Model.cacheDir);
        if (cacheDirectory.exists() && cacheDirectory.isDirectory()) {
            File[] files = cacheDirectory.listFiles();
            for(File file : files){
                if (!aliveSet.contains(file.getName())) {
                    file.delete();
                }
            }
        }

    }

    private void ensureCacheDir(){
        File cacheDirectory = new File(WelcomeContract.Model.cacheDir);
        if (!cacheDirectory.exists()) cacheDirectory.mkdirs();
    }

    /**
     * Existence is checked by name alone, so an image already cached under that name is never
     * downloaded again. Each task is started here and not awaited, so downloads may still be
     * running after updateStartUpImages returns.
     */
    private void downloadMissing(StartUpImageList remote){
        FileDownloader downloader = FileDownloader.getImpl();
            for (StartUpImageBean bean : remote.list) {
                String name = bean.getCacheFileName();
                if (!cacheFileExists(name)) {
                    BaseDownloadTask task = downloader.create(bean.url);
                    task.setPath(WelcomeContract.Model.cacheDir + name);
                    task.start();
                }
            }
    }

    public static StartUpImageManager getInstance(){
        return instance;
    }

    private StartUpImageList fetchImageList(){
        Context context = AppUtil.getApplication();
        String url = ApiUrls.START_UP_IMAGE_LIST_URL;
        String json = HttpUtils.postFormLegacy(context,url,null);
        return GsonUtil.fromJson(json,StartUpImageList.class);
    }

    /**
     * The index is reset only when a list was stored before and its list hash differs from the new
     * one; the first save keeps the current index. The new JSON is written every time.
     */
    private void saveImageList(StartUpImageList remote){
        if (remote != null && remote.list != null) {
            String localJson = PrefHelper.getString2("pref_key_welcome_image_data", null);
            if (localJson != null) {
                StartUpImageList local = GsonUtil.fromJson(localJson, StartUpImageList.class);
                if (local != null && local.list != null) {
                    if (remote.list.hashCode() != local.list.hashCode()) {
                        PrefHelper.putInt2("pref_key_welcome_image_index", 0);
                    }
                }
            }
        }
        PrefHelper.putString3("pref_key_welcome_image_data", GsonUtil.toJsonOrEmpty(remote));
    }

    public void updateStartUpImages(){
        StartUpImageList remote = fetchImageList();
        // A failed fetch or an empty reply leaves the old cache and stored list untouched.
        if (remote == null || remote.list == null) return;

        // create cache dir
        ensureCacheDir();

        // remove stale cache
        removeStaleCache(remote);

        // save json as preference
        saveImageList(remote);

        // download missing cache
        downloadMissing(remote);
    }

}
