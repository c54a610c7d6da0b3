/*
 * Gson-mapped ID authentication result, each field bound to the JSON key in its annotation. It is
 * Serializable, and absent keys leave the fields false, 0 or 0L.
 */
package com.netease.huatian.module.profile.idauth.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IdAuthResult implements Serializable{

    @SerializedName("uploadAvatar")
    public boolean uploadAvatar;

    @SerializedName("newVerify")
    public boolean newVerify;

    @SerializedName("needFaceVerify")
    public boolean needFaceVerify;

    @SerializedName("creditRating")
    public int creditRating;

    @SerializedName("estimateTime")
    public long estimateTime;

    @SerializedName("passRealManVerify")
    public boolean passRealManVerify;
}
