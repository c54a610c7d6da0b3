/*
 * Base for strategies that hold an ordered list of child executables sharing one result type.
 * addChild links each child back to this strategy as its parent, and reset is passed on to every
 * child in list order.
 */
package com.netease.triton.framework.strategy.multi;

import androidx.annotation.Nullable;

import com.netease.triton.framework.executable.Executable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMultiChildrenStrategy<ExecuteInput, ExecuteResult, ChildrenExecuteResult> implements Executable<ExecuteInput, ExecuteResult> {
    @Nullable
    protected Executable<?, ?> parent;
    protected List<Executable<?, ChildrenExecuteResult>> children = new ArrayList<>();

    @Override
    public void setParent(@Nullable Executable<?, ?> parent) {
        this.parent = parent;
    }

    /**
     * 添加子节点
     *
     * @param child 子节点
     */
    protected void addChild(@Nullable Executable<?, ChildrenExecuteResult> child) {
        // Null children are ignored. Duplicates are not checked, so a child added twice is reset
        // twice.
        if (child != null) {
            child.setParent(this);
            children.add(child);
        }
    }

    @Override
    public void reset() {
        for (Executable<?, ChildrenExecuteResult> child : children) {
            child.reset();
        }
    }
}
