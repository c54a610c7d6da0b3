package com.netease.android.extension.cache.memory;

/**
 * Holds a single cached value. Implementations decide expiry through isExpired().
 */
public interface MemoryCacheItem<T> {

    void setValue(T value);

    /**
     * 检查是否过期
     *
     * @return 是否过期
     */
    boolean isExpired();

    /**
     * 清空 Value
     */
    void clear();

    /**
     * 获取值
     * 值为空或已过期时，会重新计算一次
     *
     * @return 获取值
     */
    T get();
}
