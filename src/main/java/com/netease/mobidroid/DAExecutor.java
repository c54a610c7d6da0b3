/*
 * Lazily creates one shared cached thread pool through the holder class on the first getExecutor
 * call; it reuses idle threads.
 */
package com.netease.mobidroid;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DAExecutor {

    private Executor executor = Executors.newCachedThreadPool();

    private DAExecutor() {
    }

    private static class SingletonHolder {
        private static final DAExecutor instance = new DAExecutor();
    }

    public static Executor getExecutor() {
        return SingletonHolder.instance.executor;
    }

}
