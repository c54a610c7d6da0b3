/*
 * Narrows a node strategy to a Boolean result: execute runs proceed, so next is executed and
 * transform turns its result into TRUE, FALSE or null.
 */
package com.netease.triton.framework.strategy.tiny;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.triton.framework.consumable.Consumer;
import com.netease.triton.framework.executable.Executable;
import com.netease.triton.framework.strategy.node.AbstractNodeStrategy;
import com.netease.triton.util.TritonShared;

/**
 * 微缩策略
 *
 */
public abstract class AbstractTinyStrategy<Input extends Consumer, NextResult> extends AbstractNodeStrategy<Input, NextResult, Boolean> {

    /**
     * The next executable must be non-null; the parent constructor throws IllegalArgumentException
     * otherwise, then registers this strategy as its parent.
     */
    public AbstractTinyStrategy(@NonNull Executable<Input, NextResult> next) {
        super(next);
    }

    @Nullable
    @Override
    public Boolean execute(Input consumer) {
        try {
            // Any exception is logged and yields FALSE. A null from transform is passed through as
            // null.
            return super.proceed(consumer);
        } catch (Throwable e) {
            TritonShared.logger.logErrorWithCause("[AbstractTinyStrategy]proceed, error: ", e);
            return Boolean.FALSE;
        }
    }

}
