/*
 * Gson-mapped pair of Serializable status flags; absent keys leave both false.
 */
package com.netease.huatian.module.profile.idauth.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IdAuthStatus implements Serializable{

    @SerializedName("uploadAvatar")
    public boolean uploadAvatar;

    @SerializedName("passRealManVerify")
    public boolean passRealManVerify;
}
