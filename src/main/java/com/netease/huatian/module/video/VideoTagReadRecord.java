package com.netease.huatian.module.video;

import com.google.gson.annotations.SerializedName;

/**
 * Plain Gson data holder for five long values. Each field is serialized under a JSON key equal to
 * its own name, so renaming a field does not change its key.
 */
public class VideoTagReadRecord {
    @SerializedName("recordTime")
    public long recordTime;

    @SerializedName("firstNewReadTime")
    public long firstNewReadTime;

    @SerializedName("firstOldReadTime")
    public long firstOldReadTime;

    @SerializedName("secondNewReadTime")
    public long secondNewReadTime;

    @SerializedName("secondOldReadTime")
    public long secondOldReadTime;

}
