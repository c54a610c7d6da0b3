package com.netease.huatian.jsonbean;

import java.util.ArrayList;

/**
 * The user's own "trace people" card as the server keeps it: the texts and photos last
 * published, and the review status of the card.
 */
public class JSONTracePeople extends JSONBase {

    public String basicInfo;
    public String hobbyInfo;
    public String requirement;
    /**
     * Photo urls, in the order they were published.
     */
    public ArrayList<String> photos = new ArrayList<String>();
    /**
     * Review status; 0 and 4 mean there is nothing to show about it.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    /**
     * The response code as a number; 0 when it is missing or not a number.
     */
    public int getCode() {
        try {
            return code == null ? 0 : Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
