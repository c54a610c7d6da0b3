/*
 * Reports a crash by posting its text through HttpUtil and translating the outcome for
 * ReportCallback: errors are logged and forwarded to onFailure with the same code and message, and
 * a 200 response becomes onSuccess.
 */
package tech.bralenor.crachcatcher.report;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tech.bralenor.crachcatcher.utils.HttpUtil;
import tech.bralenor.crachcatcher.utils.Logger;

/**
 * This is the default Crash Reporter
 * <p>
 * You can set own Crash Reporter by {@link tech.bralenor.crachcatcher.CrashCatcher#setReporter(ICrashReporter)}
 */
public class DefaultReporter implements ICrashReporter {
    private ExecutorService executor;

    public DefaultReporter() {
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void report(String crashInfo, ReportCallback callback) {
        // HttpUtil.post works synchronously, so report blocks the caller until the response is
        // read or a timeout ends it.
        HttpUtil.post("", crashInfo, new HttpUtil.ResponseCallBack() {
            @Override
            public void onError(int statusCode, String errorInfo) {
                Logger.logError("report crash info failed:" + errorInfo);
                callback.onFailure(statusCode, errorInfo);
            }

            @Override
            public void onSuccess(String result) {
                callback.onSuccess();
            }
        });
    }
}
