package com.netease.httpdns.log;

import com.netease.httpdns.util.ErrorLog;

/**
 * Short info lines of the SDK, written while debugging is on.
 */
public class DNSLog {

    public static void i(String msg) {
        if (ErrorLog.LOG.isDebugEnabled()) {
            ErrorLog.LOG.logInfo(msg);
        }
    }
}
