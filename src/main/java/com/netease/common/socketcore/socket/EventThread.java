package com.netease.common.socketcore.socket;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The socket's worker threads: short tasks (connecting) run one after another on the event
 * thread; loop tasks (reading, sending) each get a thread of their own for as long as they run.
 */
public class EventThread {

    private static final AtomicInteger threadCount = new AtomicInteger(1);

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "EventThread #" + threadCount.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    };

    private static final ExecutorService taskExecutor = Executors.newSingleThreadExecutor(THREAD_FACTORY);

    private static final ExecutorService loopExecutor = Executors.newCachedThreadPool(THREAD_FACTORY);

    private EventThread() {
    }

    public static void runTask(Runnable task) {
        taskExecutor.execute(task);
    }

    public static void runLoopTask(Runnable task) {
        loopExecutor.execute(task);
    }
}
