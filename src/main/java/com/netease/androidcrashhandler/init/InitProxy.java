/*
 * Singleton holding the app context, the version read from its package info, and settable branch,
 * domestic and eb flags. setContext stores the context, reads the version, then calls init, which
 * sets the shared static upload path to a crashhunter folder under the app's files directory and
 * creates that folder. The path stays empty until a context has been set.
 */
package com.netease.androidcrashhandler.init;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.netease.androidcrashhandler.util.LogUtils;

import java.io.File;

/**
 * Holds what the crash hunter learns from the app at start: its context, version and the folder
 * where crash files wait to be zipped and uploaded.
 */
public class InitProxy {
    /**
     * Static and read by every writer of crash files. An empty value means no path has been chosen
     * yet. A non-empty value set earlier is kept by init.
     */
    public static String sUploadFilePath = "";

    private static final InitProxy INSTANCE = new InitProxy();

    private Context context;
    private String versionName = "";
    private int versionCode;
    private String branch = "";
    private boolean domestic = true;
    private String ebFlag = "0";

    public static InitProxy getInstance() {
        return INSTANCE;
    }

    /**
     * Makes sure the upload folder exists; the app context must have been set.
     */
    public static void init() {
        Context context = INSTANCE.context;
        if (context == null) {
            // Without a context nothing happens; the path stays "", so writes given it fail.
            return;
        }
        if (sUploadFilePath == null || sUploadFilePath.length() == 0) {
            sUploadFilePath = new File(context.getFilesDir(), "crashhunter").getAbsolutePath();
        }
        File dir = new File(sUploadFilePath);
        if (!dir.exists() && !dir.mkdirs()) {
            // A failed mkdirs is only logged; CUtil.writeFile tries to create the folder again on
            // each write.
            LogUtils.d("trace", "InitProxy [init] mkdirs failed: " + sUploadFilePath);
        }
    }

    public void setContext(Context context) {
        // Keeps the application context when there is one, and the given context only when
        // getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            PackageInfo info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            // A null versionName is stored as "", so the device JSON always gets a string.
            versionName = info.versionName == null ? "" : info.versionName;
            versionCode = info.versionCode;
        } catch (Exception e) {
            // On failure the version fields keep their earlier values, "" and 0 on the first call.
            LogUtils.d("trace", "InitProxy [setContext] Exception=" + e);
        }
        // Runs last so the folder is derived from the context just stored.
        init();
    }

    public Context getContext() {
        return context;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        // null is stored as "".
        this.branch = branch == null ? "" : branch;
    }

    public boolean isDomestic() {
        return domestic;
    }

    public void setDomestic(boolean domestic) {
        this.domestic = domestic;
    }

    public String getEbFlag() {
        return ebFlag;
    }

    public void setEbFlag(String ebFlag) {
        this.ebFlag = ebFlag;
    }
}
