/*
 * Runs a supplier off the main thread and delivers its result on the main thread, for presenters.
 * newRxAction wraps a supplier in an RxAction bound to this presenter, and subscribe builds an
 * RxJava Single from it. The subscription's Disposable is added to the presenter's disposable
 * collection, so the presenter can cancel pending work. Callers choose success and error
 * callbacks, or only a success callback.
 */
package com.netease.huatian.base.mvp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.netease.huatian.base.mothed.Action;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.rxjava.SchedulerProvider;
import com.netease.huatian.widget.mvp.IPresenter;
import com.netease.huatian.widget.mvp.QPresenter;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

import kotlin.jvm.functions.Function0;

public class QxPresenter<V> extends QPresenter<V> {

    /**
     * Passing this works because the presenter is itself an IPresenter.ICompositeDisposable; the
     * supplier is called only once subscribe is invoked on the returned action.
     */
    protected <T> RxAction<T> newRxAction(@NonNull Function0<T> supplier) {
        return new RxAction<>(supplier, this);
    }

    public static class RxAction<T> {

        private Function0<T> supplier;
        /**
         * Held weakly, so a pending action does not keep its presenter alive; once the presenter
         * is collected, new subscriptions are no longer registered anywhere.
         */
        private WeakReference<IPresenter.ICompositeDisposable> disposables;

        private RxAction(@NonNull Function0<T> func, IPresenter.ICompositeDisposable disposable){
            this.supplier = func;
            this.disposables = new WeakReference<>(disposable);
        }

        public void subscribe(@Nullable Action.Action0<T> successAction,
                              @Nullable Action.Action0<Throwable> errorAction) {
            // Single.create routes an exception thrown by the supplier to onError, and RxJava 2
            // turns a null result passed to onSuccess into a NullPointerException error.
            Single.create(new SingleOnSubscribe<T>() {
                @Override
                public void subscribe(@NonNull SingleEmitter<T> emitter) {
                    T result;
                    if (supplier != null) {
                        result = supplier.invoke();
                        emitter.onSuccess(result);
                    }
                }
            }).subscribeOn(SchedulerProvider.getIoScheduler()) //异步运行
                    .observeOn(SchedulerProvider.getMainScheduler()) //主线程回调
                    .subscribe(new SingleObserver<T>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            // Registering here, before any result arrives, lets the presenter
                            // dispose the subscription; then neither callback runs.
                            if (disposables != null && disposables.get() != null) {
                                disposables.get().addDisposable(d);
                            }
                        }

                        @Override
                        public void onSuccess(T t) {
                            if (successAction != null) {
                                successAction.invoke(t);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // With no error callback, the failure is only logged, so an error is
                            // never left without a handler.
                            if (errorAction != null) {
                                errorAction.invoke(e);
                            } else {
                                L.error(e);
                            }
                        }
                    });
        }

        /**
         * Errors from this form always go to the log, because the error callback is null.
         */
        public void subscribeOnSuccess(@Nullable Action.Action0<T> successAction) {
            subscribe(successAction, null);
        }
    }

}
