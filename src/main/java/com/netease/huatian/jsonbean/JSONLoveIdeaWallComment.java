/*
 * Comment-list response for the idea wall: data splits comments into hot and new lists of
 * CommentVo. Each CommentVo lazily builds and caches rich-text Spannables, one for its own content
 * and one for a reply line quoting its parent. The caches are transient, so they are rebuilt after
 * deserialization. Equality and hashing rely on createdTime alone.
 */
package com.netease.huatian.jsonbean;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import com.netease.huatian.R;
import com.netease.huatian.utils.TextSpanEngine;

import java.io.Serializable;
import java.util.List;

public class JSONLoveIdeaWallComment extends JSONBCode {

    private static final long serialVersionUID = -8436839417532622200L;

    public CommentData data;

    public static class CommentData implements Serializable {

        private static final long serialVersionUID = -1338361232264549904L;

        public List<CommentVo> hotComment;

        public List<CommentVo> newComment;

    }

    public static class CommentVo implements Serializable{

        private static final long serialVersionUID = 2278597330419756061L;

        /**
         * 被回复的父评论
         */
        public CommentVo parent;

        public String commentId;

        public String content;

        public long createdTime;

        public int commentCount;

        public boolean deleted;

        public String topicId;

        public JSONUser user;

        public int innerType;

        public Object innerObject;

        public long viewId;

        public String userId;

        public boolean isPraise;

        public int praiseCount;

        /**
         * Transient cache filled on the first getSpannable call; later calls return it even if a
         * different Context or View is passed.
         */
        private transient Spannable spannable;

        private transient Spannable parentSpannable;

        public Spannable getSpannable(Context context,View itemView){
            if(spannable == null){
                spannable = TextSpanEngine.getInstance(context).toSpannableForView(content,itemView);
            }
            return spannable;
        }

        /**
         * Builds a reply line from the reply_comment resource with the parent's nickName and
         * content. With no parent or no parent user it caches an empty SpannableString, so the
         * check is not repeated.
         */
        public Spannable getParentSpannable(Context context,View itemView){
            if(parentSpannable == null){
                if(parent!=null && parent.user!=null){
                    String parentStr =
                            context.getString(R.string.reply_comment,parent.user.nickName,parent.content);
                    parentSpannable = TextSpanEngine.getInstance(context).toSpannableForView(parentStr,itemView);
                }else {
                    parentSpannable = new SpannableString("");
                }
            }
            return parentSpannable;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CommentVo commentVo = (CommentVo) o;

            // Two comments with the same createdTime count as equal even if their ids or content
            // differ.
            return createdTime == commentVo.createdTime;

        }

        @Override
        public int hashCode() {
            // Folds the 64-bit time into an int consistent with equals; e.g. createdTime
            // 0x100000002 gives 1 ^ 2 = 3.
            return (int) (createdTime ^ (createdTime >>> 32));
        }
    }
}
