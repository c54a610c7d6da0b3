/*
 * Holds one immutable success flag, fixed by the constructor's boolean argument.
 */
package com.netease.huatian.module.publish.peach;

public class MessageResult {
    public final boolean success;

    public MessageResult(int length, boolean result) {
        success = result;
    }
}
