package com.netease.mam.agent.android.tracing;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Times the traced lifecycle methods: enterMethod starts a trace on the calling thread and
 * exitMethod ends the newest one and logs how long it took.
 */
public class TraceMachine {
    private static final String TAG = "TraceMachine";

    private static final ThreadLocal<Deque<Object[]>> TRACES = new ThreadLocal<Deque<Object[]>>() {
        @Override
        protected Deque<Object[]> initialValue() {
            return new ArrayDeque<>();
        }
    };

    public static void enterMethod(String className, String methodName, Object[] args) {
        TRACES.get().push(new Object[]{className + "." + methodName, System.nanoTime()});
    }

    public static void exitMethod() {
        Object[] trace = TRACES.get().poll();
        if (trace != null) {
            long ms = (System.nanoTime() - (Long) trace[1]) / 1000000;
            Log.d(TAG, trace[0] + " took " + ms + "ms");
        }
    }
}
