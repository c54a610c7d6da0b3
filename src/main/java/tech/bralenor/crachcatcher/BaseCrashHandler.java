/*
 * Handles uncaught exceptions from any thread by turning the crash into trace text, storing it and
 * passing it to the reporter, then letting the earlier default handler or a process kill end the
 * app. Subclasses only supply the text through buildTraceInfo. install must run after CrashCatcher
 * holds its context and reporter, as CrashCatcher.init arranges, because saving reads that context
 * and the reporter reference is copied at install time.
 */
package tech.bralenor.crachcatcher;

import androidx.annotation.NonNull;

import tech.bralenor.crachcatcher.report.ICrashReporter;
import tech.bralenor.crachcatcher.save.CrashSaver;
import tech.bralenor.crachcatcher.utils.Logger;

/**
 * Define Crash Handler, this class implements interface UncaughtExceptionHandler
 * The default implementation in the library prints the name and stack info of the crashed thread
 */
public abstract class BaseCrashHandler implements Thread.UncaughtExceptionHandler{

    private Thread.UncaughtExceptionHandler previousHandler;
    private ICrashReporter reporter;

    protected abstract String buildTraceInfo(Thread currentThread, Throwable e);

    private void handleCrash(Thread currentThread, Throwable e) {
        final String traceInfo = buildTraceInfo(currentThread, e);
        Logger.logDebugWithTag("CrashCatcher.CrashHandler", "traceInfo:" + traceInfo);
        // Stored before reporting so the trace survives if the upload fails or the process dies
        // first; CrashCatcher sends it again on a later init.
        CrashSaver.saveCrashInfo(traceInfo);
        Logger.logDebugWithTag("CrashCatcher.CrashHandler", "store trace info finish");
        reporter.report(traceInfo, new ICrashReporter.ReportCallback() {
            @Override
            public void onSuccess() {
                Logger.logDebugWithTag("CrashCatcher.CrashHandler", "上传成功");
                CrashSaver.clearCrashInfo();
                Logger.logDebugWithTag("CrashCatcher.CrashHandler", "remove trace info finish");
            }

            @Override
            public void onFailure(int statCode, String msg) {
                Logger.logDebugWithTag("CrashCatcher.CrashHandler", "上传失败");
            }
        });
    }

    void install() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        reporter = CrashCatcher.getInstance().getReporter();
    }

    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
        handleCrash(t, e);
        // Chaining keeps the crash behaviour of whatever default handler was set before install.
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
}
