/*
 * Two-step lifecycle contract: one setup call and one teardown call.
 */
package com.netease.android.extension.servicekeeper;

public interface SKLifecycle {

    /**
     * 初始化接口
     */
    public void init();

    /**
     * 析构函数
     */
    public void destroy();

}
