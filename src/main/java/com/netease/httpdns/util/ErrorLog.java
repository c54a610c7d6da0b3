package com.netease.httpdns.util;

import com.netease.android.extension.log.NLogger;

/**
 * The log of the HTTP DNS SDK.
 */
public class ErrorLog {
    public static final NLogger LOG = new NLogger();

    static {
        LOG.setTag("HttpDns");
    }
}
