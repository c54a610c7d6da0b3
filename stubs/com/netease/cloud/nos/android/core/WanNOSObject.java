// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos), under the short names the code
// calls: a small working client that uploads to the address in the system property
// "huatian.nos.server" (default http://127.0.0.1:8088/nos; see WanAccelerator for the requests).
package com.netease.cloud.nos.android.core;

public class WanNOSObject {
    String bucket;
    String objectName;
    String token;
    String contentType = "application/octet-stream";

    /** Bucket name. */
    public void h(String bucket) { this.bucket = bucket; }

    /** Object name. */
    public void i(String objectName) { this.objectName = objectName; }

    /** Upload token. */
    public void j(String token) { this.token = token; }

    /** Content type. */
    public void g(String contentType) { this.contentType = contentType; }
}
