/*
 * Keeps registered routers sorted by priority in two parallel lists, and keeps interceptors in the
 * order they were added. openUri and verifyUri take a snapshot of these lists under the lock, then
 * call out without holding it. As a result, a registration made during routing only affects later
 * calls.
 */
package com.netease.componentlib.router.ui;

import android.content.Context;

import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.interceptor.IInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes postcards: the interceptors see each postcard first, in the order they were added, and
 * may stop it; then the registered routers are asked in order of priority, highest first.
 */
public class UIRouter implements IComponentRouter {

    private final List<IComponentRouter> routers = new ArrayList<IComponentRouter>();
    private final List<Integer> priorities = new ArrayList<Integer>();
    private final List<IInterceptor> interceptors = new ArrayList<IInterceptor>();

    /**
     * Inserts after every entry whose priority is greater or equal, so equal priorities keep
     * registration order. For example, with [10, 5, 5], adding 5 lands at index 3 and adding 7 at
     * index 1. routers and priorities must stay index-aligned.
     */
    public synchronized void registerUI(IComponentRouter router, int priority) {
        int index = 0;
        while (index < priorities.size() && priorities.get(index) >= priority) {
            index++;
        }
        routers.add(index, router);
        priorities.add(index, priority);
    }

    public synchronized void addInterceptor(IInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    @Override
    public boolean openUri(Context context, Postcard postcard, ResultAction resultAction) {
        List<IInterceptor> interceptorList;
        List<IComponentRouter> routerList;
        synchronized (this) {
            interceptorList = new ArrayList<IInterceptor>(interceptors);
            routerList = new ArrayList<IComponentRouter>(routers);
        }
        for (IInterceptor interceptor : interceptorList) {
            // A true from any interceptor makes openUri report success without asking any router.
            if (interceptor.intercept(postcard, resultAction)) {
                return true;
            }
        }
        for (IComponentRouter router : routerList) {
            if (router.openUri(context, postcard, resultAction)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public VerifyResult verifyUri(Postcard postcard, boolean shouldRemoveData) {
        List<IComponentRouter> routerList;
        synchronized (this) {
            routerList = new ArrayList<IComponentRouter>(routers);
        }
        for (IComponentRouter router : routerList) {
            VerifyResult result = router.verifyUri(postcard, shouldRemoveData);
            if (result != null && result.isSuccess()) {
                return result;
            }
        }
        // Returned when no router verifies the postcard, including when none are registered.
        return new VerifyResult(false);
    }
}
