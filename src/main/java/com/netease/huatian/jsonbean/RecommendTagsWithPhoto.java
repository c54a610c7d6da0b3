/*
 * Named tag with a media type and a list of photo strings. Its fields are mapped through explicit
 * Gson names that match the field names.
 */
package com.netease.huatian.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RecommendTagsWithPhoto implements Serializable{
    private static final long serialVersionUID = -3135027702053715195L;

    @SerializedName("mediaType")
    public int mediaType;
    @SerializedName("name")
    public String name;
    @SerializedName("photoList")
    public List<String> photoList;
}
