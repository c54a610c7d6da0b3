/*
 * Single-method callback that maps one value of type T to a result of type R.
 */
package com.netease.huatian.base.mothed;

public interface Function<T, R> {

    R invoke(T value);
}
