/*
 * Supplies the schedulers used to move Single work between threads. Background work runs on
 * AsyncTask's shared thread pool and results are delivered on the Android main thread, and the
 * transformer chains the two.
 */
package com.netease.huatian.common.utils.rxjava;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SchedulerProvider {

    @NonNull
    public static Scheduler getIoScheduler() {
        return IOHolder.ioScheduler;
    }

    /**
     * The scheduler is built when this holder class is first loaded, which happens on the first
     * getIoScheduler call; Java class initialization makes that happen only once.
     */
    static final class IOHolder {
        static final Scheduler ioScheduler;
        static {
            ioScheduler = Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @NonNull
    public static Scheduler getMainScheduler() {
        return AndroidSchedulers.mainThread();
    }

    public static <T> SingleTransformer<T, T> ioToMainTransformer() {
        return new SingleTransformer<T, T>() {

            @Override
            public SingleSource<T> apply(Single<T> upstream) {
                // subscribeOn sets where the upstream work runs, and observeOn sets where
                // downstream callbacks run, so callers can apply this with compose().
                return upstream.subscribeOn(getIoScheduler()).observeOn(getMainScheduler());
            }
        };
    }
}
