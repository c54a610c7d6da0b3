/*
 * Holds one view, binding view and presenter to each other on construction and dropping the view
 * on detach, so callers can check isViewAttached first.
 */
package com.netease.huatian.widget.mvp;

/**
 * MVP模式的基类Presenter
 * @param <V> 具体的子View类
 */
public class BasePresenter<V extends IView> implements IPresenter<V> {
    private V view;

    public BasePresenter(V view){
        attachView(view);
    }

    /**
     * 获取View
     */
    public V getView() {
        return view;
    }

    /**
     * 判断View是否存在
     * @return view是否存在
     */
    public boolean isViewAttached() {
        return view != null;
    }

    @Override
    public void attachView(V view) {
        // A null view throws here; the view receives this presenter before being stored.
        view.setPresenter(this);
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}
