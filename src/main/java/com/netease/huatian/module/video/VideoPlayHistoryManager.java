/*
 * Process-wide helper that reports played video ids to the server as a single comma-separated
 * request, sent on the IO scheduler with up to three retries and the result ignored.
 */
package com.netease.huatian.module.video;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.jsonbean.JSONBCode;

import io.reactivex.SingleObserver;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.util.Set;

public class VideoPlayHistoryManager {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile VideoPlayHistoryManager instance;

    public static VideoPlayHistoryManager getInstance() {
        if (instance == null) {
            synchronized (VideoPlayHistoryManager.class) {
                if (instance == null) {
                    instance = new VideoPlayHistoryManager();
                }
            }
        }
        return instance;
    }

    /**
     * Joins the ids in the set's iteration order, so {"a","b"} becomes "a,b" and an empty set
     * gives "".
     */
    public String join(Set<String> s) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String next : s) {
            if (first) first = false;
            else sb.append(",");
            sb.append(next);
        }
        return sb.toString();
    }

    public void reportPlayedVideos(Set<String> playedVideos) {
        // Nothing is sent for an empty set or for more than 30 ids; an oversized set is dropped
        // without any notice.
        if (playedVideos.isEmpty()) {
            return;
        }
        if (playedVideos.size() > 30) {
            return;
        }

        // retry(3) subscribes again up to three times after a failure; the success and error
        // callbacks do nothing.
        HTRetrofitApi.getService().markTrendVideoSkimmed(join(playedVideos))
                .retry(3)
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(SchedulerProvider.getMainScheduler())
                .subscribe(new SingleObserver<JSONBCode>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull JSONBCode jsonBCode) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }
                });

    }
}
