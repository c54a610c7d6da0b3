package com.netease.huatian.jsonbean;

import java.util.List;

/**
 * The answer to an invitation share: shareCode 1 when it succeeded, and the lines to show.
 */
public class JSONInviteStatus extends JSONBase {

    private int shareCode;
    private List<String> message;

    public int getShareCode() {
        return shareCode;
    }

    public List<String> getMessage() {
        return message;
    }
}
