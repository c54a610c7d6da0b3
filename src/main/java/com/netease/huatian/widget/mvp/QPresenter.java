/*
 * Keeps its view in a protected field and lazily gathers RxJava disposables, clearing them all
 * when the view detaches.
 */
package com.netease.huatian.widget.mvp;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Presenter 基类
 */
public class QPresenter<V>  implements IPresenter<V>, IPresenter.ICompositeDisposable {
    protected V view;
    private CompositeDisposable disposables;

    @Override
    public void detachView() {
        this.view = null;
        if (disposables != null) {
            // clear disposes the held items but keeps the container usable for later additions.
            disposables.clear();
        }
    }

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }
}
