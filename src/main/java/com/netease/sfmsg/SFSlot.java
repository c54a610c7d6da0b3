/*
 * Bundles a receiver object, a reflected Method, that method's parameter types and a ThreadId into
 * one record whose references are fixed at construction.
 */
package com.netease.sfmsg;

import java.lang.reflect.Method;

public class SFSlot {
    public final Object receiver;
    public final Method method;
    public final ThreadId threadId;
    public final Class<?>[] parameterTypes;

    public SFSlot(Object receiver, Method method, Class<?>[] parameterTypes,
                  ThreadId threadId) {
        this.receiver = receiver;
        this.method = method;
        this.threadId = threadId;
        this.parameterTypes = parameterTypes;
    }
}
