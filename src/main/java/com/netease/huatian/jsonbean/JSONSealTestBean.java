package com.netease.huatian.jsonbean;

import java.io.Serializable;

/**
 * A user's psychological test as the profile and the trend list show it: the test, how many
 * people took it, and the user's own result once completed.
 */
public class JSONSealTestBean implements Serializable {

    private String name;
    private String type;
    private String typeDesc;
    private String level;
    private int count;
    private boolean completed;
    private int resultStatus;
    private String testUrl;
    private String targetAvator;

    /**
     * Gender of the profile's owner, set by the profile page (not sent by the server).
     */
    public String sex;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public String getLevel() {
        return level;
    }

    public int getCount() {
        return count;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * 1 when the result can be seen.
     */
    public int getResultStatus() {
        return resultStatus;
    }

    public String getTestUrl() {
        return testUrl;
    }

    /**
     * The page that a tap on the test opens.
     */
    public String targetUrl() {
        return testUrl;
    }

    public String getTargetAvator() {
        return targetAvator;
    }

    public void setTargetAvator(String targetAvator) {
        this.targetAvator = targetAvator;
    }
}
