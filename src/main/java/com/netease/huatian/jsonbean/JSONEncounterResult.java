/*
 * An encounter response with a user, a mutual-follow flag, prompts and task text. userId and type
 * are transient, so Java serialization skips them.
 */
package com.netease.huatian.jsonbean;

import java.util.List;

public class JSONEncounterResult extends JSONBase {

    public JSONUser user;

    public boolean followEachOther;

    public List<String> prompts;

    public String taskFinishDesc;
 //以下字段不是从service上拿出来的
    //=================================================
    public transient  String userId;
    
    public transient  String type;
}
