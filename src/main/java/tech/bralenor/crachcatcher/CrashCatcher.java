/*
 * Single entry point that ties a crash handler, a reporter and the application context together
 * and, on init, uploads any crash trace still stored from an earlier run. Reporter and handler
 * must be set before init: init installs whichever handler is held then, and that handler copies
 * the reporter reference at install time.
 */
package tech.bralenor.crachcatcher;

import android.content.Context;

import tech.bralenor.crachcatcher.report.DefaultReporter;
import tech.bralenor.crachcatcher.report.ICrashReporter;
import tech.bralenor.crachcatcher.save.CrashSaver;
import tech.bralenor.crachcatcher.utils.Logger;

/**
 * This class is used to capture crash info and report it
 */
public class CrashCatcher {
    private BaseCrashHandler crashHandler;
    private Context context;
    private ICrashReporter reporter;

    /**
     * singleton instance
     */
    private static volatile CrashCatcher instance = null;

    private CrashCatcher() {
        crashHandler = new DefaultCrashHandler();
    }

    /**
     * Double-checked locking on the volatile field creates the instance only once across threads.
     */
    public static CrashCatcher getInstance() {
        if (instance == null) {
            synchronized (CrashCatcher.class) {
                if (instance == null) {
                    instance = new CrashCatcher();
                }
            }
        }
        return instance;
    }

    /**
     * A stored trace means an earlier report did not succeed; it is cleared only on onSuccess, so
     * a failed retry keeps it for the next init.
     */
    private void checkAndReport() {
        Logger.logDebugWithTag("CrashCatcher", "checkAndReport crash info");
        String crashInfo = CrashSaver.getCrashInfo();
        if (crashInfo != null) {
            Logger.logDebugWithTag("CrashCatcher", "need report crash info");
            reporter.report(crashInfo, new ICrashReporter.ReportCallback() {
                @Override
                public void onSuccess() {
                    CrashSaver.clearCrashInfo();
                }

                @Override
                public void onFailure(int statCode, String msg) {
                }
            });
        } else {
            Logger.logDebugWithTag("CrashCatcher", "crash info is null");
        }
    }

    public void init(Context context) {
        // Stored first because saving and reading crash info open preferences through this
        // context.
        this.context = context.getApplicationContext();
        // use DefaultReporter if user not set the reporter
        if (reporter == null) {
            reporter = new DefaultReporter();
        }
        crashHandler.install();
        checkAndReport();
    }

    public void setCrashHandler(BaseCrashHandler handler) {
        crashHandler = handler;
    }

    public void setReporter(ICrashReporter reporter) {
        this.reporter = reporter;
    }

    ICrashReporter getReporter() {
        return reporter;
    }

    public Context getContext() {
        return context;
    }

}
