/*
 * Runs a list of interceptors in order over one object. Each proceed call passes the object to the
 * interceptor at index, along with a new chain that starts one position further on. An interceptor
 * continues the run by calling proceed on that chain. The run ends at the end of the list, at a
 * null entry, or when an interceptor throws, in which case the exception is logged.
 */
package com.netease.huatian.push;

import com.netease.common.socketcore.socket.interceptor.Interceptor;
import com.netease.huatian.common.log.L;

import java.util.ArrayList;
import java.util.List;

public class PushChain implements Interceptor.Chain {
    private volatile int index;
    private List<Interceptor> interceptors = new ArrayList();

    public PushChain(List<Interceptor> interceptors, int index) {
        if (interceptors != null) {
            this.interceptors = interceptors;
        }
        this.index = index;
    }

    @Override
    public void proceed(Object object) {
        if (this.index >= this.interceptors.size()) {
            this.index = -1;
            return;
        }
        try {
            if (this.interceptors.get(this.index) != null) {
                this.interceptors.get(this.index).intercept(object, new PushChain(this.interceptors, this.index + 1));
            }
        } catch (Exception e) {
            L.error(e);
        }
    }
}
