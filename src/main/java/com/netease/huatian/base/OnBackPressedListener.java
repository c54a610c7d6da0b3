package com.netease.huatian.base;

/**
 * Return true to consume the back press. Return false to let the host's default handling run.
 */
public interface OnBackPressedListener {
    /**
     * 是否进行自定义的返回事件
     * @return true 拦截该返回事件, 反之在走原来的流程
     */
    boolean onBackPressed();
}
