/*
 * Wraps a HashSet so that every operation first checks it is running on the main looper's thread
 * and throws otherwise, keeping the unsynchronized set to one thread.
 */
package com.netease.mobidroid.visualization;

import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A set that may only be used on the UI thread.
 */
class UIThreadSet<T> {
    private final Set<T> set = new HashSet<>();

    private static void checkThread() {
        // Looper.myLooper() is null on threads without a looper, so those fail this check too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Can't use UIThreadSet outside of the UI thread");
        }
    }

    public void add(T item) {
        checkThread();
        set.add(item);
    }

    public void remove(T item) {
        checkThread();
        set.remove(item);
    }

    public Set<T> getAll() {
        checkThread();
        // The view is read-only but live: later adds on the UI thread show through it.
        return Collections.unmodifiableSet(set);
    }

    public boolean isEmpty() {
        checkThread();
        return set.isEmpty();
    }
}
