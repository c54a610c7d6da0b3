/*
 * Carries an unread count and a server time as plain numbers.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

public class JSONPeachCount extends JSONBase implements Serializable {
    public int unreadCount;
    public long serviceTime;
}
