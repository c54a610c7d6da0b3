package com.netease.huatian.love.api;

/**
 * A comment to send on a love idea wall viewpoint, in reply to another comment when relatedId is
 * set.
 */
public class LoveCommentParam {

    public final String viewId;
    public final String content;
    private String relatedId;

    public LoveCommentParam(String viewId, String content) {
        this.viewId = viewId;
        this.content = content;
    }

    public String getRelatedId() {
        return relatedId;
    }

    public void setRelatedId(String relatedId) {
        this.relatedId = relatedId;
    }
}
