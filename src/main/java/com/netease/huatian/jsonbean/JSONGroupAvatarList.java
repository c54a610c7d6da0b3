/*
 * Carries a group's members, as JSONGroupUser entries, for the group avatar list.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 获取群头像列表
 * 
 */
public class JSONGroupAvatarList extends JSONBase implements Serializable  {
    private static final long serialVersionUID = 2464411083711037693L;
    /**
     * 群成员列表
     */
    public ArrayList<JSONGroupUser> groupUsers;

}
