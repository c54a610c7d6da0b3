/*
 * Topic-with-views response for the idea wall, plus several nested holders: view containers
 * carrying comments and a barrage comment, a flat view record, a topic record, a comment record
 * and a topic wrapper. TopicBean defines identity by topicId, and TopicData delegates equality and
 * hashing to its TopicBean. Both can therefore be used in sets and as map keys, keyed on the topic
 * id.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.love.bean.BarrageComment;

import java.io.Serializable;
import java.util.List;

public class JSONLoveTopicIdeaBean extends JSONBase implements Serializable {

    private static final long serialVersionUID = 3263117359475923499L;

    public TopicBean topic;
    public List<ViewContainerBean> views;
    public int total;
    public String timestamp;
    public long viewId;
    public long newCount;

    public String lastPubTime;

    public static class ViewContainerBean {
        public long viewId;
        public long topicId;
        public int commentCount;
        public long createTime;
        public String content;

        public int praiseCount;

        public long userId;
        public JSONUser user;

        public List<JSONLoveIdeaWallComment.CommentVo> commentVOList;

        public BarrageComment barrageComment;

        public boolean isPraise = false;
    }

    public static class ViewBean {

        public long viewId;
        public long topicId;
        public String content;
        public int commentCount;
        public long createTime;
        public int praiseCount;
        public long userId;
    }

    public static class TopicBean implements Serializable {

        public long topicId;
        public int type;
        public int viewCount;
        public int status;
        public String title;
        public long editTime;
        public long pubTime;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TopicBean topicBean = (TopicBean) o;

            // Only topicId decides equality; title, status and times are ignored, so an edited
            // copy of a topic still matches the original.
            return topicId == topicBean.topicId;

        }

        @Override
        public int hashCode() {
            // Same long-to-int fold as Long.hashCode, keeping hashCode consistent with equals on
            // topicId.
            return (int) (topicId ^ (topicId >>> 32));
        }
    }

    public static class CommentBean {

        public long commentId;
        public long topicId;
        public String content;
        public int commentCount;
        public long createTime;
        public int praiseCount;
        public long viewId;
        public long userId;
        public JSONUser user;
    }

    public static class TopicData {
        public TopicBean topic;
        public int type;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TopicData topicData = (TopicData) o;

            // Requires this topic to be non-null, or a NullPointerException is thrown; a null
            // topic on the other side just gives false via TopicBean.equals. The type field plays
            // no part.
            return topic.equals(topicData.topic);
        }

        @Override
        public int hashCode() {
            // Also throws NullPointerException when topic is null.
            return topic.hashCode();
        }
    }
}
