/*
 * Chains one required next executable. proceed passes the input to next, then hands next's result,
 * which may be null, together with the same input to the subclass's transform and returns its
 * value. The constructor links next back to this node as its parent, and reset is forwarded to
 * next.
 */
package com.netease.triton.framework.strategy.node;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.triton.framework.consumable.Consumer;
import com.netease.triton.framework.executable.Executable;

/**
 * 带有子节点策略
 *
 */
public abstract class AbstractNodeStrategy<Input extends Consumer, NextResult, Result> implements Executable<Input, Result> {
    @Nullable
    protected Executable<?, ?> parent;

    @NonNull
    protected Executable<Input, NextResult> next;

    public AbstractNodeStrategy(@NonNull Executable<Input, NextResult> next) {
        // Throwing here keeps next non-null for proceed and reset, which use it without checks.
        if (next == null) {
            throw new IllegalArgumentException("Next executable is null.");
        }
        this.next = next;
        next.setParent(this);
    }

    @Override
    public void setParent(@Nullable Executable<?, ?> parent) {
        this.parent = parent;
    }

    /**
     * 直接执行该接口传递至下一个点
     */
    @Nullable
    public Result proceed(Input consumer) {
        // 执行子节点获得结果
        NextResult result = next.execute(consumer);
        // 转换结果并返回
        return transform(consumer, result);
    }

    @Override
    public void reset() {
        next.reset();
    }

    /**
     * 为当前节点结果进行转换
     *
     * @param data 关联数据
     * @param result 当前节点的执行结果
     * @return 转换后的结果
     */
    protected abstract Result transform(Input data, @Nullable NextResult result);

}
