// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos), under the short names the code
// calls: a small working client that uploads to the address in the system property
// "huatian.nos.server" (default http://127.0.0.1:8088/nos; see WanAccelerator for the requests).
package com.netease.cloud.nos.android.core;

import com.netease.cloud.nos.android.exception.InvalidParameterException;

public class AcceleratorConf {
    long monitorInterval = 120000;
    int connectionTimeout = 10000;
    long refreshInterval = 7200000;
    int soTimeout = 30000;
    boolean monitorThread = true;
    int chunkSize = 32 * 1024;
    int chunkRetryCount = 2;

    /** Monitor interval, ms. */
    public void v(long ms) { monitorInterval = ms; }

    /** Connection timeout, ms. */
    public void u(int ms) { connectionTimeout = ms; }

    /** Upload-host refresh interval, ms. */
    public void y(long ms) { refreshInterval = ms; }

    /** Read timeout, ms. */
    public void z(int ms) { soTimeout = ms; }

    /** Whether the monitor runs. */
    public void w(boolean on) { monitorThread = on; }

    /** Chunk size in bytes: 4 KB to 4 MB. */
    public void t(int bytes) throws InvalidParameterException {
        if (bytes < 4 * 1024 || bytes > 4 * 1024 * 1024) throw new InvalidParameterException("chunk size out of range: " + bytes);
        chunkSize = bytes;
    }

    /** Retries per chunk. */
    public void s(int count) { chunkRetryCount = Math.max(0, count); }
}
