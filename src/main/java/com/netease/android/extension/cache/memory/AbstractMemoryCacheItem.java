/*
 * Holds one lazily computed value. get returns the stored value, but when that value is null or
 * the subclass reports it expired, get runs the supplied function, stores the result and calls
 * onValueUpdated. setValue and clear write the field directly and call onValueUpdated or
 * onValueCleared, so subclasses can track expiry in those hooks. With threadSafe true, writes and
 * recomputation happen inside synchronized(this).
 */
package com.netease.android.extension.cache.memory;

import com.netease.android.extension.func.NFunc0R;

public abstract class AbstractMemoryCacheItem<T> implements MemoryCacheItem<T> {
    private boolean threadSafe;
    protected volatile T value;
    private NFunc0R<T> calcFunc;

    public AbstractMemoryCacheItem(NFunc0R<T> calcFunc) {
        this(true, calcFunc);
    }

    public AbstractMemoryCacheItem(boolean threadSafe, NFunc0R<T> calcFunc) {
        this.threadSafe = threadSafe;
        this.calcFunc = calcFunc;
        // The fields are assigned first, then a null function throws, so get can call the function
        // without checking it.
        if (calcFunc == null) {
            throw new IllegalArgumentException("calcTargetFunc is null!");
        }
    }

    @Override
    public final void setValue(T value){
        if(threadSafe){
            setSync(value);
        }else{
            setUnsafe(value);
        }
    }

    private void setUnsafe(T value){
        this.value = value;

        onValueUpdated();
    }

    private void setSync(T value){
        synchronized (this){
            this.value = value;

            onValueUpdated();
        }
    }

    @Override
    public void clear() {
        if(threadSafe){
            clearSync();
        }else{
            clearUnsafe();
        }
    }

    private void clearUnsafe(){
        value = null;

        onValueCleared();
    }

    private void clearSync(){
        synchronized (this){
            value = null;

            onValueCleared();
        }
    }

    @Override
    public final T get() {
        if(threadSafe){
            return getSync();
        }else{
            return getUnsafe();
        }
    }

    private T getUnsafe(){

        if(value == null || this.isExpired()){
            value = calcFunc.call();

            onValueUpdated();
        }

        return value;
    }

    private T getSync(){
        // Reads the volatile field once without the lock, and only a null or expired value enters
        // the lock. Inside the lock both are checked again, so a thread that waited reuses a value
        // another thread just stored instead of recomputing it.
        T temValue = value;
        if(temValue == null || this.isExpired()){
            synchronized (this){
                temValue = value;
                if(temValue == null || this.isExpired()){
                    temValue = calcFunc.call();
                    value = temValue;

                    onValueUpdated();
                }
            }
        }

        return temValue;
    }

    protected abstract void onValueCleared();

    protected abstract void onValueUpdated();
}
