/*
 * Represents one comment on a topic: its content, author, praise state and count, attached photos,
 * an optional parent comment of the same type, and the topic it belongs to.
 */
package com.netease.huatian.jsonbean;

import android.text.TextUtils;

import com.netease.huatian.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONTopicComment implements Serializable {
    private static final long serialVersionUID = 1851878882990906488L;
    public String id;
    public String content;
    public boolean isPraised;//是否点过赞
    public boolean performPraise;
    public boolean isLocated= false;//是否被定位过
    public int praiseCount;
    public int vipType;
    public MediaInfo mediaInfo;
    public JSONUser user;
    public ArrayList<String> prompts;
    public boolean isPraising;
    /**
     * A reply points to its parent comment, which is the same type, so comments can nest.
     */
    public JSONTopicComment parent;
    public String topicId;
    public long createdTime;
    public boolean deleted;
    public JSONTopicItem topic;//该评论所属帖子的信息

    public static class MediaInfo implements Serializable {
        private static final long serialVersionUID = -2476173899405155438L;
        public ArrayList<JSONIndexBean.JSONPhotoInfo> photoList;
    }

    /**
     * Compares the author's id with Utils.getSessionToken through TextUtils.equals, so two nulls
     * count as equal; user must be non-null or this throws NullPointerException.
     */
    public boolean isSelfComment() {
        return TextUtils.equals(user.id, Utils.getSessionToken());
    }

}
