/*
 * A LoaderManager wrapper that forwards each overridden call to the wrapped manager, except that
 * initLoader and restartLoader first wrap the caller's callbacks in SafeLoaderCallbacks so a null
 * loader is caught there.
 */
package com.netease.huatian.base.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

class SafeLoaderManager extends LoaderManager {
    LoaderManager delegate;
    public SafeLoaderManager(LoaderManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public void destroyLoader(int id) {
        delegate.destroyLoader(id);
    }

    @Override
    @Nullable
    public <D> Loader<D> getLoader(int id) {
        return delegate.getLoader(id);
    }

    @Override
    @NonNull
    public <D> Loader<D> initLoader(int id, @Nullable Bundle args, @NonNull LoaderCallbacks<D> callback) {
        // A new wrapper is made on each call, and the loader the delegate returns is handed back
        // as is.
        return delegate.initLoader(id, args, new SafeLoaderCallbacks<D>(callback));
    }

    @Override
    @NonNull
    public <D> Loader<D> restartLoader(int id, @Nullable Bundle args, @NonNull LoaderCallbacks<D> callback) {
        return delegate.restartLoader(id, args, new SafeLoaderCallbacks<D>(callback));
    }

    @Override
    public void markForRedelivery() {
        delegate.markForRedelivery();
    }

    @Override
    public void dump(String prefix, java.io.FileDescriptor fd, java.io.PrintWriter writer, String[] args) {
        delegate.dump(prefix, fd, writer, args);
    }
}
