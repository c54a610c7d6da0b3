/*
 * Gson-mapped verification status. Each field is bound to the JSON key of the same name through
 * @SerializedName, so renaming a field here does not change the key it reads.
 */
package com.netease.huatian.module.profile.realphoto.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RealVerifyStatus implements Serializable {
    @SerializedName("avatarType")
    public String avatarType;
    @SerializedName("creditUpgrade")
    public boolean creditUpgrade;
    @SerializedName("estimateTime")
    public long estimateTime;
    @SerializedName("exceedCheckCount")
    public boolean exceedCheckCount;
    @SerializedName("failReason")
    public int failReason;
    @SerializedName("hasFaceCheck")
    public boolean hasFaceCheck;
    @SerializedName("verifyResult")
    public int verifyResult;
}
