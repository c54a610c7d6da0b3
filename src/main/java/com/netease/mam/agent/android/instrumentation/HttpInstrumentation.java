package com.netease.mam.agent.android.instrumentation;

import java.io.IOException;
import java.net.URLConnection;
import java.net.URL;

/**
 * Opens URL connections for the app in place of URL.openConnection, so the agent sees them.
 */
public class HttpInstrumentation {

    public static URLConnection openConnection(URL url) throws IOException {
        return url.openConnection();
    }
}
