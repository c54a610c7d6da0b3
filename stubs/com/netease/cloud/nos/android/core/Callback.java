// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos), under the short names the code
// calls: a small working client that uploads to the address in the system property
// "huatian.nos.server" (default http://127.0.0.1:8088/nos; see WanAccelerator for the requests).
package com.netease.cloud.nos.android.core;

public interface Callback {
    void onProcess(Object context, long current, long total);

    void onUploadContextCreate(Object context, String oldUploadContext, String newUploadContext);

    /** Upload succeeded. */
    void a(CallRet ret);

    /** Upload failed. */
    void b(CallRet ret);

    /** Upload was cancelled. */
    void c(CallRet ret);
}
