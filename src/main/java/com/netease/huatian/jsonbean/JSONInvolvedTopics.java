/*
 * Holds two topic lists, the user's created topics and the topic activities they took part in,
 * plus an extra code and error message reachable through getters and setters.
 */
package com.netease.huatian.jsonbean;

import java.util.ArrayList;

/**
 * 我参与的和我发布的话题
 */

public class JSONInvolvedTopics extends JSONBase{

    /**
     * 我发布的话题，可能为空
     */
    public ArrayList<JSONTopicItem> createdTopics;

    /**
     * 我参与的话题，可能为空
     */
    public ArrayList<JSONInvovledTopicList.JSONInvolvedItem> userTopicActivities;

    private String extraCode;
    private String extraApiErrorMessage;

    public String getExtraApiErrorMessage() {
        return extraApiErrorMessage;
    }

    public void setExtraApiErrorMessage(String extraApiErrorMessage) {
        this.extraApiErrorMessage = extraApiErrorMessage;
    }

    public String getExtraCode() {
        return extraCode;
    }

    public void setExtraCode(String extraCode) {
        this.extraCode = extraCode;
    }

    /**
     * Checks only the list picked by the flag: true selects createdTopics, false selects
     * userTopicActivities; a null or empty list gives false.
     */
    public boolean hasValidTopic(boolean forPublished){
       if(forPublished){
           return createdTopics != null && !createdTopics.isEmpty();
       }else {
           return userTopicActivities != null && !userTopicActivities.isEmpty();
       }
    }
}
