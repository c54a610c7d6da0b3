/*
 * Serializable anchor summary: avatar, nickname, room id and room type.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

public class JSONAnchor implements Serializable {
    public String avatar;
    public String nick;
    public String roomId;
    public int roomType;
}
