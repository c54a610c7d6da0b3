package com.netease.huatian.common.thread;

import android.os.Handler;
import android.os.Looper;

import com.netease.huatian.common.log.L;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.functions.Consumer;

/**
 * The app's threads: one pool for background work and the main thread's handler.
 * <ul>
 * <li>{@link #execute} runs work on the pool (optionally after a delay);</li>
 * <li>{@link #post}, {@link #postDelayed}, {@link #runOnUiThread} run work on the main thread;</li>
 * <li>{@link #async} runs a {@link Fun} on the pool and hands its result to a consumer on the main
 * thread.</li>
 * </ul>
 */
public final class ThreadHelp {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final ScheduledExecutorService POOL = Executors.newScheduledThreadPool(4, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ThreadHelp-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private ThreadHelp() {
    }

    /** Work that yields a value; run by {@link #async}. */
    public interface Fun<T> {
        T call();
    }

    /**
     * A {@link Fun} not started yet: {@link #subscribe} (or {@link #then}) starts it on the pool and
     * hands the result to the consumer on the main thread; {@link #start} runs it for its side effects.
     */
    public static final class Job<T> {
        private final Fun<T> fun;

        Job(Fun<T> fun) {
            this.fun = fun;
        }

        public void subscribe(final Consumer<? super T> consumer) {
            execute(new Runnable() {
                @Override
                public void run() {
                    final T result;
                    try {
                        result = fun.call();
                    } catch (Throwable e) {
                        L.error(e);
                        return;
                    }
                    if (consumer == null) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                consumer.accept(result);
                            } catch (Exception e) {
                                L.error(e);
                            }
                        }
                    });
                }
            });
        }

        public void then(Consumer<? super T> consumer) {
            subscribe(consumer);
        }

        public void start() {
            subscribe(null);
        }
    }

    public static <T> Job<T> async(Fun<T> fun) {
        return new Job<T>(fun);
    }

    /** Runs {@code r} on the background pool. */
    public static void execute(Runnable r) {
        POOL.execute(wrap(r));
    }

    /** Runs {@code r} on the background pool after {@code delayMillis}. */
    public static void execute(Runnable r, long delayMillis) {
        if (delayMillis <= 0) {
            execute(r);
        } else {
            POOL.schedule(wrap(r), delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs {@code r} now when on the main thread, else posts it there. */
    public static void runOnUiThread(Runnable r) {
        if (isMainThread()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        MAIN.postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        MAIN.removeCallbacks(r);
    }

    private static Runnable wrap(final Runnable r) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (Throwable e) {
                    L.error(e);
                }
            }
        };
    }
}
