package com.netease.huatian.jsonbean;

import java.io.Serializable;

/**
 * A love test shared into a trend: its title and subtitle for the card, and the page a tap opens.
 */
public class JSONLoveTestBean implements Serializable {

    private String title;
    private String subTitle;
    private String testUrl;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTestUrl() {
        return testUrl;
    }
}
