package com.netease.huatian.jsonbean;

import java.io.Serializable;

/**
 * One entry of JsonPatchInfoList's "data" array: a patch the server offers for this version of
 * the app, where to download it and how to check the download.
 */
public class JsonPatchInfo implements Serializable {

    public String version;
    public String url;
    public String md5;

    @Override
    public String toString() {
        return "JsonPatchInfo{" +
                "version='" + version + '\'' +
                ", url='" + url + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
