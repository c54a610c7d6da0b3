package com.netease.android.extension.ext;

import androidx.annotation.NonNull;

import com.netease.android.extension.func.NFunc0R;

@SuppressWarnings({"unused"})
public final class PoolExt {

  // LIFO pool: items[0..size) hold pooled instances and every slot from size up is null. It has no
  // locking of its own.
  public static class SimplePool<T> {
    // Pool of the max fixed size
    private final Object[] items;
    // The size of objects in the pool
    private int size;
    // The object's factory
    @NonNull
    private NFunc0R<T> factory;

    /**
     * @param maxSize the max pool size, must be > 0
     * @param factory the factory used to instantiate objects
     */
    public SimplePool(int maxSize, @NonNull NFunc0R<T> factory) {
      // A zero-length array could never take a released instance, so sizes below 1 are rejected.
      if (maxSize <= 0) {
        throw new IllegalArgumentException("The max pool size must be > 0");
      }
      items = new Object[maxSize];
      this.factory = factory;
    }

    /**
     * get an instance
     */
    @NonNull
    public T acquire() {
      if (size > 0) {
        final int lastPooledIndex = size - 1;
        Object instance = items[lastPooledIndex];
        // Clearing the slot keeps the pool from still holding an object it has handed out.
        items[lastPooledIndex] = null;
        size--;
        //noinspection unchecked
        return (T) instance;
      }
      // An empty pool never blocks or fails; it creates a fresh instance from the factory.
      return factory.call();
    }

    /**
     * recycle an instance
     */
    public boolean release(@NonNull T instance) {
      // Identity check against pooled items, so a double release cannot hand one object to two
      // callers.
      if (isInPool(instance)) {
        return false;
      }
      if (size < items.length) {
        items[size] = instance;
        size++;
        return true;
      }
      // Pool full: the instance is not kept.
      return false;
    }

    private boolean isInPool(@NonNull T instance) {
      for (int i = 0; i < size; i++) {
        if (items[i] == instance) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Simple thread-safe pool which manage objects
   */
  public static class SynchronizedPool<T> extends SimplePool<T> {
    /**
     * acquire and release share this one lock, so size and items change together.
     */
    private final Object lock = new Object();

    public SynchronizedPool(int maxSize, @NonNull NFunc0R<T> factory) {
      super(maxSize, factory);
    }

    @NonNull
    @Override
    public T acquire() {
      synchronized (lock) {
        return super.acquire();
      }
    }

    @Override
    public boolean release(@NonNull T element) {
      synchronized (lock) {
        return super.release(element);
      }
    }
  }

}
