/*
 * Pairs one topic with the section it is posted in, alongside the base response fields.
 */
package com.netease.huatian.jsonbean;

public class JSONTopicDetail extends JSONBase{
    public JSONTopicItem topic;
    public JSONTopicSection section;
}
