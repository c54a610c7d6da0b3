package com.netease.componentlib.router.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.componentlib.router.Router;
import com.netease.componentlib.service.UriService;

/**
 * The outcome of verifying a route: whether it can be opened and, if so, its params: params[0]
 * the target (an Intent, or an Activity or Fragment class) and params[1] its arguments.
 */
public class VerifyResult {

    private final boolean success;
    private final Object[] params;

    public VerifyResult(boolean success) {
        this.success = success;
        this.params = null;
    }

    public VerifyResult(Object... params) {
        this.success = true;
        this.params = params;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object[] getParams() {
        return params;
    }

    /**
     * The arguments in params[1] when they are a Bundle, else null.
     */
    public Bundle getBundle() {
        if (params != null && params.length > 1 && params[1] instanceof Bundle) {
            return (Bundle) params[1];
        }
        return null;
    }

    /**
     * Whether the target in params[0] is the given class.
     */
    public boolean isTarget(Class<?> target) {
        return params != null && params.length > 0 && params[0] == target;
    }

    /**
     * Opens the target through the registered UriService; false when there is nothing to open.
     */
    public boolean open(Context context) {
        if (!success || params == null || params.length == 0) {
            return false;
        }
        UriService service = Router.getService(UriService.class);
        if (service == null) {
            return false;
        }
        Intent intent = service.parseIntent(context, params[0], params.length > 1 ? params[1] : null);
        return service.startActivity(context, intent, null);
    }
}
