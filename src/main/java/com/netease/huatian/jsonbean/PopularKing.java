/*
 * Serializable profile of a popular user: id, nickname, sex, avatar, tags and follow count.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.List;

public class PopularKing implements Serializable {

    public long userId;
    public String nickname;
    public int sex;
    public String avatar;
    public List<String> tags;
    public String followCount;

    public PopularKing(){}

}
