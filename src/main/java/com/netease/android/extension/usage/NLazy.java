package com.netease.android.extension.usage;

import com.netease.android.extension.func.NFunc0R;

/**
 * A value made by its factory on first get, then kept until clear.
 */
public class NLazy<T> {
    private final NFunc0R<T> factory;
    private volatile T value;

    public NLazy(NFunc0R<T> factory) {
        this.factory = factory;
    }

    public T get() {
        T v = value;
        if (v == null) {
            synchronized (this) {
                v = value;
                if (v == null) {
                    v = factory.call();
                    value = v;
                }
            }
        }
        return v;
    }

    /**
     * Whether the value has not been made yet.
     */
    public boolean isEmpty() {
        return value == null;
    }

    public synchronized void clear() {
        value = null;
    }
}
