/*
 * Base for per-subscriber-type message classes: the constructor calls initThreadIds before
 * subclass field initializers run, filling threadIds for the bridge, and dispatch calls the
 * handler.
 */
package com.netease.sfmsg.model;

import android.util.SparseArray;

import com.netease.sfmsg.ThreadId;

/**
 * 自动化类
 */
public abstract class SFMessageClass {
    protected SparseArray<ThreadId> threadIds = new SparseArray<>();

    public SFMessageClass() {
        initThreadIds();
    }

    public SparseArray<ThreadId> getThreadIds() {
        return threadIds;
    }

    // 初始化各个消息监听函数运行在不同的线程中
    public abstract void initThreadIds();

    // 分发消息
    public abstract void dispatch(int message, Object subscribe, Object[] others) throws Exception;
}
