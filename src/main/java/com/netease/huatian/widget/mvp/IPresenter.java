/*
 * Presenter contract to bind and unbind a view, plus a nested interface for collecting RxJava
 * disposables.
 */
package com.netease.huatian.widget.mvp;

import io.reactivex.disposables.Disposable;

/**
 * @param <T> 绑定的view 接口
 */
public interface IPresenter<T> {

    void attachView(T view);

    void detachView();

    /**
     * Disposable合集,用于统一管理
     */
    interface ICompositeDisposable {
        void addDisposable(Disposable disposable);
    }

}
