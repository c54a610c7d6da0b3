package com.netease.huatian.module.lock;

/**
 * Its class object is the monitor that every read-check-write of the conversation table holds,
 * so the freshness checks and the batch writes of different loaders cannot interleave.
 */
public final class ConversationTableLock {

    private ConversationTableLock() {
    }
}
