/*
 * Runs download work on one shared thread pool, created lazily on first use. Plain runnables and
 * AsyncTasks both go to the same executor. Pool size follows the CPU count, and when the queue and
 * all threads are full the oldest queued task is dropped to make room.
 */
package cn.zalsara.yiliao.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadExecutor {
    private static volatile Executor executor;

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Clamps the core size to between 2 and 4: with 8 CPUs min(7, 4) gives 4, with 1 CPU min(0, 4)
     * gives 0 and the max raises it to 2.
     */
    private static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
    /**
     * For example, 8 CPUs give 17 threads at most; threads beyond the core count start only once
     * the queue is full.
     */
    private static final int maxPoolSize = cpuCount * 2 + 1;

    private static Executor getExecutor() {
        // Double-checked locking on a volatile field, so only one pool is ever built and other
        // threads see it fully constructed.
        if (executor == null) {
            synchronized (DownloadExecutor.class) {
                if (executor == null) {
                    ThreadFactory threadFactory = new ThreadFactory() {
                        private final AtomicInteger counter = new AtomicInteger(1);

                        @Override
                        public Thread newThread(Runnable runnable) {
                            return new Thread(runnable, "DlExecutor #" + counter.getAndIncrement());
                        }
                    };

                    // Bounded to 128 queued tasks; extra threads that sit idle end after 1 second.
                    LinkedBlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<>(128);

                    executor = new ThreadPoolExecutor(
                            corePoolSize,
                            maxPoolSize,
                            1L,
                            TimeUnit.SECONDS,
                            poolWorkQueue,
                            threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
                }
            }
        }
        return executor;
    }

    public static void execute(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    public static AsyncTask executeTask(AsyncTask task, String param) {
        // An AsyncTask instance can run only once, so passing a task that was already started
        // throws.
        return task.executeOnExecutor(getExecutor(), param);
    }
}
