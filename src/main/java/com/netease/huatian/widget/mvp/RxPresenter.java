/*
 * Extends BasePresenter with RxJava tracking: BaseSingleObserver registers its subscription on
 * subscribe, hands results or errors to the view only while one is attached, then removes the
 * subscription. detachView clears every tracked subscription, so pending work is disposed with the
 * view.
 */
package com.netease.huatian.widget.mvp;

import io.reactivex.MaybeObserver;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * RxJava外框
 */
public class RxPresenter<V extends IView> extends BasePresenter<V> {

    public RxPresenter(V view){
        super(view);
    }

    private CompositeDisposable disposables;

    /** 添加disp到列表中 */
    private void addDisposable(Disposable disp){
        // Created lazily on the first subscription.
        if (disposables == null){
            disposables = new CompositeDisposable();
        }
        disposables.add(disp);
    }

    /** 删除disp表中的项 */
    private void removeDisposable(Disposable disp){
        if (disposables == null || disp == null){
            return;
        }
        // CompositeDisposable.remove also disposes the removed item.
        disposables.remove(disp);
    }

    /** 清空disp表 */
    protected void clearDisposables(){
        if (disposables != null){
            disposables.clear();
        }
    }

    @Override
    public void detachView() {
        super.detachView();
        clearDisposables();
    }

    /**
     * 带有公共Observer的抽象基类
     * @param <T> 对应SingleObserver的泛型
     */
    private abstract class DefaultSingleObserver<T> implements SingleObserver<T>, MaybeObserver<T> {}

    /**
     * 带View关联的Single Observer
     */
    public abstract class BaseSingleObserver<T>
            extends DefaultSingleObserver<T>
    {
        /**
         * Kept so onComplete can remove this subscription. The base implements both SingleObserver
         * and MaybeObserver, so for an empty Maybe only onComplete runs and nothing reaches the
         * view.
         */
        Disposable disposable;

        @Override
        public void onSuccess(T o) {
            // A detached view gets nothing, but cleanup still runs.
            if (isViewAttached()) {
                handleSuccess(getView(), o);
            }
            // Completion follows success or error, so the disposable leaves the set either way.
            this.onComplete();
        }

        @Override
        public void onSubscribe(Disposable d) {
            disposable = d;
            addDisposable(d);
        }

        @Override
        public void onError(Throwable e) {
            if (isViewAttached()) {
                handleError(getView(), e);
            }
            this.onComplete();
        }

        @Override
        public void onComplete() {
            removeDisposable(disposable);
        }


        /**
         * 设置observer在收到值成功的时候对view的处理方式
         * @param view
         * @param value
         */
        public abstract void handleSuccess(V view, T value);

        /**
         * 设置observer在收到错误时对view的处理方式
         * @param view
         * @param e
         */
        public abstract void handleError(V view, Throwable e);
    }
}
