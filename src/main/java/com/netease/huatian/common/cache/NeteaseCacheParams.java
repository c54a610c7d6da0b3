package com.netease.huatian.common.cache;

/**
 * Settings of a disk cache: its folder name and how many bytes it may hold.
 */
public class NeteaseCacheParams {

    public String uniqueName = "netease_cache";
    private long diskCacheSize = 10L * 1024 * 1024;

    public long getDiskCacheSize() {
        return diskCacheSize;
    }

    public void setDiskCacheSize(long diskCacheSize) {
        this.diskCacheSize = diskCacheSize;
    }
}
