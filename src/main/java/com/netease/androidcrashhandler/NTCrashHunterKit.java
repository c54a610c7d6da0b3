package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

import com.netease.androidcrashhandler.entity.di.DiProxy;
import com.netease.androidcrashhandler.entity.param.ParamsInfo;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.LogUtils;
import com.netease.androidcrashhandler.zip.ZipProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Entry of the crash hunter. init gives it the app, setParam the report parameters, start
 * installs the Java crash handler (which saves each crash as a .aci file beside crashhunter.di)
 * and uploads what earlier runs left.
 */
public class NTCrashHunterKit {
    private static final NTCrashHunterKit INSTANCE = new NTCrashHunterKit();

    private final ParamsInfo paramsInfo = new ParamsInfo();
    private ParamsInfo appLaunchParamsInfo;
    private JavaCrashCallBack javaCrashCallBack;
    private Thread.UncaughtExceptionHandler previousHandler;
    private boolean started;

    public static NTCrashHunterKit getInstance() {
        return INSTANCE;
    }

    /**
     * Gives the kit the application (its folder, version and network).
     */
    public void init(Context context) {
        InitProxy.getInstance().setContext(context);
    }

    /**
     * Sets one report parameter (project, appkey, engine_version ...).
     */
    public void setParam(String key, String value) {
        paramsInfo.put(key, value);
    }

    public ParamsInfo getParamsInfo() {
        return paramsInfo;
    }

    public ParamsInfo getConfig() {
        return paramsInfo;
    }

    /**
     * The parameters as they were at start, which the files left by the previous run are sent
     * with.
     */
    public ParamsInfo getAppLaunchParamsInfo() {
        return appLaunchParamsInfo != null ? appLaunchParamsInfo : paramsInfo;
    }

    public void setJavaCrashCallBack(JavaCrashCallBack callBack) {
        this.javaCrashCallBack = callBack;
    }

    /**
     * Installs the crash handler once and sends the crashes of earlier runs in the background.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        appLaunchParamsInfo = paramsInfo.copy();
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handleJavaCrash(t, e);
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                ZipProxy.getInstance().zipAndUpload(true);
            }
        }, "crashhunter-upload").start();
    }

    /**
     * Saves the crash of thread t: the stack as a .aci file and the device information with the
     * crash time as crashhunter.di; then the app's callback runs.
     *
     * @return the saved file's name, or null when it could not be written
     */
    public String handleJavaCrash(Thread t, Throwable e) {
        String fileName = null;
        try {
            InitProxy.init();
            long now = System.currentTimeMillis();
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH).format(new Date(now));
            DiProxy.getInstance().writeDiFile(time);
            String trace = "thread: " + t.getName() + "\n" + Log.getStackTraceString(e);
            fileName = now + ".aci";
            if (!CUtil.writeFile(trace, InitProxy.sUploadFilePath, fileName)) {
                fileName = null;
            }
        } catch (Throwable th) {
            LogUtils.d("trace", "NTCrashHunterKit [handleJavaCrash] Throwable=" + th);
        }
        if (javaCrashCallBack != null) {
            javaCrashCallBack.onJavaCrash(e);
        }
        MyCrashCallBack callBack = AndroidCrashHandler.getInstance().getCallBack();
        if (callBack != null) {
            callBack.onCrash();
        }
        return fileName;
    }
}
