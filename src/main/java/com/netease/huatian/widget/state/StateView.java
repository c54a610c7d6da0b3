/*
 * Builds a StateViewHandler with a 2000 ms duration and animation turned off. Its provider
 * inflates each state's mapped layout into the given container.
 */
package com.netease.huatian.widget.state;

import android.util.SparseIntArray;
import android.view.ViewGroup;

public class StateView {
    /**
     * 创建一个状态view容器处理类
     * @param layoutIds 状态id与布局文件Id键值对
     * @param container 状态View的容器
     */
    public static StateViewHandler create(SparseIntArray layoutIds, ViewGroup container) {
        StateViewHandler.Builder builder = new StateViewHandler.Builder();
        builder.setDuration(2 * 1000);
        builder.setAnimate(false);
        builder.setStateViewProvider(new LayoutResStateViewProvider(layoutIds, container));
        return builder.build();
    }
}
