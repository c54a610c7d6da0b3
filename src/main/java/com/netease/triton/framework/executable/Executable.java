package com.netease.triton.framework.executable;

import androidx.annotation.Nullable;

/**
 * 可执行接口，内部逻辑执行后获得结果
 */
public interface Executable<ExecuteInput, ExecuteResult> {
    /**
     * 设置父节点
     *
     * @param parent 父节点
     */
    void setParent(@Nullable Executable<?,?> parent);

    /**
     * 执行
     *
     * @param executeInput 输入
     * @return 执行的结果，可能为null
     */
    @Nullable
    ExecuteResult execute(ExecuteInput executeInput);

    /**
     * 重置所有
     */
    void reset();
}
