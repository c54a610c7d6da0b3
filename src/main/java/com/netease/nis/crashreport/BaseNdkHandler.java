/*
 * Sets up crash storage and the native crash handler for a product, sends a start-up report, then
 * uploads native crash files left by earlier runs. Subclasses build the maps sent to the server
 * and may drop crashes through interceptHandleException. initialize must run before report,
 * because report reads crashStore, which only initialize sets. URL setters only affect uploads
 * started after they are called.
 */
package com.netease.nis.crashreport;

import com.netease.nis.basesdk.Logger;
import com.netease.nis.basesdk.crash.CrashReportRunnable;
import com.netease.nis.basesdk.crash.CrashStore;
import com.netease.nis.basesdk.crash.StartReportRunnable;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseNdkHandler {

    CrashStore crashStore;

    private String uploadUrl = "https://crash.163.com/uploadCrashLogInfo.do";
    private String startUrl = "https://crash.163.com/client/api/uploadStartUpInfo.do";

    private final NativeListener nativeListener = new NativeListenerImpl(this);

    public void initialize(String productId, String productSecret) {
        crashStore = CrashStore.getInstance();
        crashStore.initialize(productId);
        NativeHandler.getInstance().initialize(productId, productSecret, nativeListener);
        // A null start map skips the start report; when it is not null, the map sent is the one
        // from a second call to buildStartInfo.
        if (buildStartInfo() != null) {
            new Thread(new StartReportRunnable(buildStartInfo(), startUrl, new StartReportCallback(this))).start();
        }
        Logger.d("check and report crash info");
        File[] crashFiles = crashStore.loadNative();
        if (crashFiles.length > 0) {
            // With no core threads, up to five workers and a queue of ten, tasks that arrive once
            // all workers are busy and the queue is full are dropped silently by DiscardPolicy.
            // Their files are not uploaded on this run. Idle workers end after five seconds.
            final ThreadPoolExecutor t = new ThreadPoolExecutor(0, 5, 5L, TimeUnit.SECONDS, new ArrayBlockingQueue(
                    10), Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardPolicy());
            for (File file : crashFiles) {
                String crashFileName = file.getAbsolutePath();
                String logInfo = crashStore.parse(crashFileName);
                // Crashes a subclass intercepts have their files deleted and are never uploaded.
                if (interceptHandleException(logInfo)) {
                    crashStore.delete(file.getAbsolutePath());
                    continue;
                }
                Logger.d(logInfo);
                String absolutePath = file.getAbsolutePath();
                t.execute(new CrashReportRunnable(buildCrashInfo(logInfo), uploadUrl, new ReportCallback(this, absolutePath)));
            }
        }
    }

    /**
     * Parses one crash file and uploads it on a new thread, blocking the caller for at most three
     * seconds. The upload thread is not stopped when the wait times out.
     */
    protected void report(String crashFile) {
        String logInfo = crashStore.parse(crashFile);
        if (interceptHandleException(logInfo)) {
            crashStore.delete(crashFile);
        } else {
            Logger.d(logInfo);
            Thread upload = new Thread(new CrashReportRunnable(buildCrashInfo(logInfo), uploadUrl, new ReportCallback(this, crashFile)));
            upload.start();
            // Wait up to three seconds for the upload thread to finish.
            try {
                upload.join(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt(); // retain interrupted status
                Logger.e("quick upload isInterrupted");
            }
        }
    }

    /**
     * The default keeps every crash; overriding it to return true discards that log and deletes
     * its file.
     */
    protected boolean interceptHandleException(String crash) {
        return false;
    }

    protected abstract Map buildCrashInfo(String logInfo);

    protected abstract Map buildStartInfo();

    public void setStartUrl(String startUrl) {
        this.startUrl = startUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public void testCrash() {
        NativeHandler.getInstance().testCrash();
    }
}
