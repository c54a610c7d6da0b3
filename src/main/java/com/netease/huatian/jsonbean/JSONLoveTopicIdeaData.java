/*
 * Wrapper holding one JSONLoveTopicIdeaBean in data on top of JSONBase.
 */
package com.netease.huatian.jsonbean;

public class JSONLoveTopicIdeaData extends JSONBase {
    public JSONLoveTopicIdeaBean data;
}
