package com.netease.androidcrashhandler.zip;

import com.netease.androidcrashhandler.config.ConfigCore;
import com.netease.androidcrashhandler.net.NetZipRequest;
import com.netease.androidcrashhandler.util.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Packs the waiting crash files into zips (ZipCore) and uploads each zip with its parameters.
 */
public class ZipProxy {
    private static final ZipProxy INSTANCE = new ZipProxy();

    /**
     * Zips sent in this process (whatever the answer), so a zip kept after a failed upload is not
     * sent again before the next start.
     */
    private final Set<String> uploaded = new HashSet<>();

    public static ZipProxy getInstance() {
        return INSTANCE;
    }

    public synchronized void updateUploadState(String zipFileName) {
        uploaded.add(zipFileName);
    }

    private synchronized boolean isUploaded(String zipFileName) {
        return uploaded.contains(zipFileName);
    }

    /**
     * Zips the waiting files and uploads every zip not yet sent, on the calling thread; one run at
     * a time, so the start-up upload and a later one never send the same zip twice.
     *
     * @param appLaunch true when run at app start (lag files are packed only then)
     * @return how many zips were sent
     */
    public synchronized int zipAndUpload(boolean appLaunch) {
        ZipCore zipCore = new ZipCore();
        zipCore.setAppLaunch(appLaunch);
        zipCore.zipLogs(false);
        int sent = 0;
        ArrayList<String> zips = zipCore.getSuitableZipFileList();
        LogUtils.d("trace", "ZipProxy [zipAndUpload] zips=" + zips);
        for (String zip : zips) {
            if (isUploaded(zip)) {
                continue;
            }
            NetZipRequest request = new NetZipRequest();
            request.setUrl(ConfigCore.getInstance().getUploadUrl());
            request.setZipFileName(zip);
            request.setParams(zipCore.getCfgFileContent(zip));
            try {
                request.call();
                sent++;
            } catch (Exception e) {
                LogUtils.d("trace", "ZipProxy [zipAndUpload] Exception=" + e);
            }
        }
        return sent;
    }
}
