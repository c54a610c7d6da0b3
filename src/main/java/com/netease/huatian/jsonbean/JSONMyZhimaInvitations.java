/*
 * Lists invitations, each a user id and invite time kept as strings, plus a total count.
 */
package com.netease.huatian.jsonbean;

import java.util.ArrayList;

public class JSONMyZhimaInvitations extends JSONBase{

    public ArrayList<ZhimaInvitation> invitations;

    /**
     * Boxed, so it can be null; unboxing a null value throws NullPointerException.
     */
    public Integer totalCount;

    public static class ZhimaInvitation {
        public String userId;
        public String inviteTime;
    }
}
