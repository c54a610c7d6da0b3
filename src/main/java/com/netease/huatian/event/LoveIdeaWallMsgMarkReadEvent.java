/*
 * Carries one integer message id, set by the constructor, in a public mutable field.
 */
package com.netease.huatian.event;

public class LoveIdeaWallMsgMarkReadEvent {
    public int msgId;

    public LoveIdeaWallMsgMarkReadEvent(int id) {
        msgId = id;
    }
}
