/*
 * Checks that releasing SquareHeaderViewManager disposes a header request that is still running. A
 * JDK dynamic proxy goes into HTRetrofitApi's static service field and answers
 * getParkRecommendHeads with a Single that never emits. That Single sets one flag when subscribed
 * and another when disposed, and every other proxy method returns null. The test refreshes, waits
 * until the request is subscribed, releases, then waits for the dispose flag. The After method
 * clears the static field so the proxy does not carry into other tests.
 */
package com.netease.huatian.module.square;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.http.HTRetrofitService;
import com.netease.huatian.jsonbean.JSONSquareHead;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;

/**
 * The square's header, with the server's header request answered by a request that is still
 * running.
 */
@RunWith(RobolectricTestRunner.class)
public class SquareHeaderViewManagerTest {
    /**
     * Set from the Single's callbacks and read by waitFor polling, so atomic flags keep each write
     * visible across threads.
     */
    private final AtomicBoolean requested = new AtomicBoolean();
    private final AtomicBoolean cancelled = new AtomicBoolean();

    @After
    public void dropService() {
        ReflectionHelpers.setStaticField(HTRetrofitApi.class, "service", null);
    }

    @Test
    public void closingTheSquareCancelsTheRunningHeaderRefresh() throws Exception {
        // never() neither emits nor completes, so only disposal can end this request.
        final Single<JSONSquareHead> running = Single.<JSONSquareHead>never()
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable d) {
                        requested.set(true);
                    }
                })
                .doOnDispose(new Action() {
                    @Override
                    public void run() {
                        cancelled.set(true);
                    }
                });
        ReflectionHelpers.setStaticField(HTRetrofitApi.class, "service", Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{HTRetrofitService.class},
                (proxy, method, args) -> "getParkRecommendHeads".equals(method.getName()) ? running : null));
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        SquareHeaderViewManager header = new SquareHeaderViewManager(activity, null);

        header.refresh();
        // Releasing only after the subscribe is seen makes sure there is a running request for
        // release to cancel.
        waitFor(requested);
        header.release();

        waitFor(cancelled);
    }

    /**
     * Polls up to 100 times at 20 ms, about 2 seconds in all, then asserts that the flag is set.
     */
    private static void waitFor(AtomicBoolean flag) throws InterruptedException {
        for (int i = 0; i < 100 && !flag.get(); i++) {
            Thread.sleep(20);
        }
        assertTrue(flag.get());
    }
}
