/*
 * Holds one process-wide list of WeiPayResponseListener objects and passes each integer response
 * to every registered listener in the order they were added.
 */
package com.netease.huatian.module.trade;

import java.util.ArrayList;
import java.util.List;

public class WPNotifyManager {
    private static WPNotifyManager instance = new WPNotifyManager();
    private List<WeiPayResponseListener> listeners = new ArrayList<>();

    public static WPNotifyManager getInstance() {
        return instance;
    }

    public void addListener(WeiPayResponseListener listener) {
        // Duplicates, judged by equals, are ignored, so a listener is called once per response.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(WeiPayResponseListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    public void notifyResponse(int response) {
        for (WeiPayResponseListener listener : listeners) {
            listener.onResponse(response);
        }
    }

    public interface WeiPayResponseListener {
        public void onResponse(int response);
    }
}
