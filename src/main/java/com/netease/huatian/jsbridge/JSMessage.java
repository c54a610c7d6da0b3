package com.netease.huatian.jsbridge;

/**
 * A call from a page's script: the event asked for, its parameters (JSON text) and the id that
 * the answer goes back under.
 */
public class JSMessage {

    public final int msgId;
    public final String event;
    public final String params;

    public JSMessage(int msgId, String event, String params) {
        this.msgId = msgId;
        this.event = event;
        this.params = params;
    }
}
