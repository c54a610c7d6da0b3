package com.netease.huatian.base.util;

import android.util.Log;

import com.netease.huatian.base.fragment.BaseFragment;
import com.netease.huatian.widget.fragment.BaseWidgetFragment;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * A SingleObserver bound to a fragment: the subscription is kept by the fragment (and disposed
 * with it) until the result or the error comes. Subclasses override onSuccess / onError and call
 * super.
 */
public class BaseSingleObserver<T> implements SingleObserver<T> {

    private static final String TAG = "BaseSingleObserver";

    private final BaseFragment fragment;
    private final BaseWidgetFragment widgetFragment;
    private Disposable disposable;

    public BaseSingleObserver(BaseFragment fragment) {
        this.fragment = fragment;
        this.widgetFragment = null;
    }

    public BaseSingleObserver(BaseWidgetFragment fragment) {
        this.fragment = null;
        this.widgetFragment = fragment;
    }

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
        if (fragment != null) {
            fragment.addDisposable(d);
        }
        if (widgetFragment != null) {
            widgetFragment.addDisposable(d);
        }
    }

    @Override
    public void onSuccess(T t) {
        release();
        onComplete();
    }

    @Override
    public void onError(Throwable e) {
        Log.w(TAG, "request failed", e);
        release();
        onComplete();
    }

    /**
     * Called once the single has ended, after a success or an error (from the base onSuccess /
     * onError, that is where a subclass calls super).
     */
    public void onComplete() {
    }

    private void release() {
        if (fragment != null) {
            fragment.removeDisposable(disposable);
        }
        if (widgetFragment != null) {
            widgetFragment.removeDisposable(disposable);
        }
    }
}
