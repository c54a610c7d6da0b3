package tech.bralenor.crachcatcher;

import android.util.Log;

/**
 * This is the default crash handler which simply print the crashed thread's stack info
 */
public class DefaultCrashHandler extends BaseCrashHandler {

    @Override
    protected String buildTraceInfo(Thread t, Throwable e) {
        // Produces "current Thread:<thread name> crash stack:<stack trace text>".
        return "current Thread:" + t.getName() + " crash stack:" + Log.getStackTraceString(e);
    }
}
