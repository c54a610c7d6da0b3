/*
 * Gson-mapped entrance flags that are Serializable, so they can be put into an Intent or Bundle;
 * keys missing from the JSON leave the flags false.
 */
package com.netease.huatian.module.profile.idauth.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IdAuthEntrance implements Serializable{

    @SerializedName("uploadAvatar")
    public boolean uploadAvatar;

    @SerializedName("newVerify")
    public boolean newVerify;

    @SerializedName("needVerify")
    public boolean needVerify;

}
