/*
 * Lifecycle contract for a presenter bound to a view of type T by attach and cleared by detach.
 */
package com.netease.huatian.module.ask.contract;

public interface QPresenter<T> {

    void attach(T t);

    void detach();
}
