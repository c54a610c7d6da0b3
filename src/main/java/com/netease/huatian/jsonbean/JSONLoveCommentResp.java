/*
 * Response wrapper carrying one CommentBean in data on top of JSONBCode.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

public class JSONLoveCommentResp extends JSONBCode implements Serializable {
    public JSONLoveTopicIdeaBean.CommentBean data;
}
