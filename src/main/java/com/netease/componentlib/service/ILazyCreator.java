package com.netease.componentlib.service;

/**
 * Creates its value on the first get() and returns the same value afterwards.
 */
public abstract class ILazyCreator<T> {

    private volatile T value;

    protected abstract T create();

    public T get() {
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    value = create();
                }
            }
        }
        return value;
    }
}
