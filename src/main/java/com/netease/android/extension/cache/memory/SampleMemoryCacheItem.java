/*
 * Adds time-based expiry to the lazily computed cache item. Each stored value gets a deadline of
 * now plus the ttl, clearing sets the deadline to zero so the next get recomputes, and a ttl of -1
 * turns expiry off.
 */
package com.netease.android.extension.cache.memory;

import com.netease.android.extension.func.NFunc0R;

public class SampleMemoryCacheItem<T> extends AbstractMemoryCacheItem<T> {

    private long expireTime = -1L;

    private int ttlMillis = 5000;

    public SampleMemoryCacheItem(NFunc0R<T> calcFunc){
        super(calcFunc);

        // This constructor uses -1, so its values never expire.
        setTtl(-1);
    }

    /**
     * @param ttlMillis 相当于缓存持续时间, -1 表示永不过期。
     * @param calcFunc the value producing function
     */
    public SampleMemoryCacheItem(int ttlMillis, NFunc0R<T> calcFunc){
        super(calcFunc);

        setTtl(ttlMillis);
    }

    /**
     *
     * @param ttlMillis 相当于缓存持续时间, -1 表示永不过期。
     */
    private void setTtl(int ttlMillis){
        this.ttlMillis = ttlMillis;

    }

    @Override
    public boolean isExpired() {
        if (ttlMillis == -1) {
            return false;
        }

        // Example: with a ttl of 5000 and a value stored at time 1000, this returns false until
        // the clock passes 6000.
        return System.currentTimeMillis() > expireTime;
    }

    @Override
    protected void onValueCleared() {
        if(ttlMillis == -1){
            // 永不过期，无过期时间
            return;
        }

        // 令其过期
        expireTime = 0;
    }

    @Override
    protected void onValueUpdated() {
        if(ttlMillis == -1){
            // 永不过期，无过期时间
            return;
        }

        expireTime = System.currentTimeMillis() + ttlMillis;
    }

}
