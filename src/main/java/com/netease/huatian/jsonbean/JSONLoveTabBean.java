/*
 * Plain holder for a love tab topic: identity, title, type, view counts, the current user's view
 * id, and a list of points, each with content, praise count and a small author record.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.List;

public class JSONLoveTabBean implements Serializable {

    public String topicId;
    public String title;
    public int type;
    public long viewCount;
    public long myViewId;
    public List<LovePoint> views;

    public static class LovePoint {
        public String viewId;
        public String content;
        public long praiseCount;
        public User user;
    }

    public static class User {
        public String avatar;
        public String nickName;
        public String sex;
    }
}
