package com.netease.huatian.jsonbean;

import java.io.Serializable;

/**
 * The square page's topic list; its non-topic rows (the empty placeholder, the recommended
 * labels, the people-search and wedding cards) each come as an item of their own class.
 */
public class JSONSquareTopic extends JSONBase {

    /**
     * Placeholder row shown while there are no topics.
     */
    public static class EmptyTopics implements Serializable {
    }

    /**
     * The recommended labels row.
     */
    public static class RecommendLabel implements Serializable {
    }

    /**
     * The people-search card.
     */
    public static class XunRenData implements Serializable {
    }

    /**
     * The wedding card.
     */
    public static class WeddingInfoData implements Serializable {
    }
}
