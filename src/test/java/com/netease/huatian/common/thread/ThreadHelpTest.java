/*
 * Checks three paths of ThreadHelp. execute runs work off the main thread. async runs a call off
 * the main thread and hands its result to a subscriber on the main thread. postDelayed runs on the
 * main looper only once its delay has passed. Robolectric runs the main looper only when told to,
 * so the tests idle it themselves.
 */
package com.netease.huatian.common.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.functions.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ThreadHelpTest {

    @Test
    public void executeRunsOnAPoolThread() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Thread> ran = new AtomicReference<>();
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                ran.set(Thread.currentThread());
                done.countDown();
            }
        });
        // Waits up to five seconds for the task before looking at which thread ran it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), ran.get());
    }

    @Test
    public void asyncHandsTheResultToTheMainThread() throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        final AtomicReference<Thread> callThread = new AtomicReference<>();
        ThreadHelp.async(new ThreadHelp.Fun<String>() {
            @Override
            public String call() {
                callThread.set(Thread.currentThread());
                return "done";
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) {
                // Runs inside the subscriber, so it passes only if delivery happened on the main
                // thread.
                assertTrue(ThreadHelp.isMainThread());
                result.set(s);
            }
        });
        // The result reaches the subscriber through the main looper, so the loop idles it every 10
        // ms until the value arrives or five seconds pass.
        long end = System.currentTimeMillis() + 5000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("done", result.get());
        assertNotSame(Looper.getMainLooper().getThread(), callThread.get());
    }

    @Test
    public void postDelayedWaitsForItsTime() {
        final int[] runs = {0};
        Runnable r = new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        };
        ThreadHelp.postDelayed(r, 1000);
        // 500 ms is short of the 1000 ms delay, so nothing runs yet.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(0, runs[0]);
        // Another 600 ms brings the clock to 1100 ms, past the delay, and the task runs exactly
        // once.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(1, runs[0]);
    }
}
