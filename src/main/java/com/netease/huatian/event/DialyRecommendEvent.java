package com.netease.huatian.event;

/**
 * A change of the daily recommendation; type "1" when the user turned a recommended person down.
 */
public class DialyRecommendEvent {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
