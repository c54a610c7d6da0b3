/*
 * Base for executables that stores the parent passed to setParent and makes reset a no-op by
 * default, leaving execute to subclasses.
 */
package com.netease.triton.framework.indicator;

import androidx.annotation.Nullable;

import com.netease.triton.framework.executable.Executable;

public abstract class AbstractIndicator<Input, Result> implements Executable<Input, Result> {
    @Nullable
    private Executable<?, ?> parent;

    @Override
    public void setParent(@Nullable Executable<?, ?> parent) {
        this.parent = parent;
    }

    @Override
    public void reset() {
        // do nothing as default
    }
}
