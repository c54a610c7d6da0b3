package com.netease.huatian.jsonbean;

/**
 * The server's answer to saving or submitting a happy event: the event's id.
 */
public class HappyEventSaveBean extends JSONBase {

    private long id;

    public long getId() {
        return id;
    }
}
