/*
 * Threads a handler can run on; None runs it on the sender's thread.
 */
package com.netease.sfmsg;

public enum ThreadId {
    MainThread, BackThread, None
}
