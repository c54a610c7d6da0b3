/*
 * Server verdict of a verification, mapped by Gson through @SerializedName. Its creditUpgrade,
 * creditRating and passRealManVerify match the flags that RealVerifySuccessDialog takes.
 */
package com.netease.huatian.module.profile.realphoto.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RealVerifyResult implements Serializable {

    @SerializedName("matchResult")
    public int matchResult;

    @SerializedName("identityResult")
    public int identityResult;

    @SerializedName("failReason")
    public int failReason;

    @SerializedName("creditRating")
    public int creditRating;

    @SerializedName("creditUpgrade")
    public boolean creditUpgrade;

    @SerializedName("estimateTime")
    public long estimateTime;

    @SerializedName("passRealManVerify")
    public boolean passRealManVerify;
}
