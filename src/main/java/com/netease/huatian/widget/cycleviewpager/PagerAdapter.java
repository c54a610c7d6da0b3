/*
 * Abstract page supplier that CustomPageAdapter extends; subclasses create, destroy and match page
 * objects. The ViewGroup update hooks forward to deprecated View-typed no-op variants, so
 * overriding either form works. notifyDataSetChanged tells the single pager observer first, under
 * the adapter's lock, and then the DataSetObservable.
 */
package com.netease.huatian.widget.cycleviewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a paging view.
 */
public abstract class PagerAdapter {

    private final DataSetObservable observable = new DataSetObservable();
    /**
     * Read and written only inside synchronized (this).
     */
    private DataSetObserver observer;

    public abstract int getCount();


    @NonNull
    public abstract Object instantiateItem(@NonNull ViewGroup container, int position);


    public abstract void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object);


    public abstract boolean isViewFromObject(@NonNull View view, @NonNull Object object);


    public void startUpdate(@NonNull ViewGroup container) {
        startUpdateView(container);
    }

    @Deprecated
    public void startUpdateView(@NonNull View container) {
    }

    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        setPrimaryItemView(container, position, object);
    }

    @Deprecated
    public void setPrimaryItemView(@NonNull View container, int position, @NonNull Object object) {
    }


    public void finishUpdate(@NonNull ViewGroup container) {
        finishUpdateView(container);
    }

    @Deprecated
    public void finishUpdateView(@NonNull View container) {
    }


    @Nullable
    public Parcelable saveState() {
        // No state is saved by default, and restoreState ignores whatever it receives.
        return null;
    }

    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }


    public int getItemPosition(@NonNull Object object) {
        return -1;
    }

    /**
     * Notify that the data set has changed.
     */
    public void notifyDataSetChanged() {
        // The observer runs while this adapter's lock is held, so it must not wait on another
        // thread that needs the same lock.
        synchronized (this) {
            if (observer != null) {
                observer.onChanged();
            }
        }
        observable.notifyChanged();
    }


    void setViewPagerObserver(DataSetObserver observer) {
        synchronized (this) {
            this.observer = observer;
        }
    }


    public float getPageWidth(int position) {
        // Every page reports width 1.0 unless overridden.
        return 1.f;
    }


}
