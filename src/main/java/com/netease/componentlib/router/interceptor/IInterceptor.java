package com.netease.componentlib.router.interceptor;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.ui.ResultAction;

/**
 * Sees each postcard before it is routed; it may rewrite it, or return true to stop the routing.
 */
public interface IInterceptor {

    boolean intercept(Postcard postcard, ResultAction resultAction);
}
