/*
 * Callback contracts: execute takes any number of T values, while the nested Action0 takes exactly
 * one.
 */
package com.netease.huatian.base.mothed;

public interface Action<T> {

    void execute(T... args);


    interface Action0<T> {

        void invoke(T value);
    }
}
