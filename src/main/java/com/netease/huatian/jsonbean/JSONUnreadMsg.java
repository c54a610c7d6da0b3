/*
 * Pairs a user id with a time, both kept as strings.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

public class JSONUnreadMsg implements Serializable {

    private static final long serialVersionUID = -4237218136622709260L;

    public String uId;

    public String time;

}
