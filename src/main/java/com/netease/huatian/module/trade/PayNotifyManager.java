/*
 * Single shared registry that forwards a payment result code and data to every registered
 * PayResponseListener.
 */
package com.netease.huatian.module.trade;

import java.util.ArrayList;
import java.util.List;

public class PayNotifyManager {
    /**
     * Created eagerly and never reassigned, so getInstance never returns null.
     */
    private static PayNotifyManager instance = new PayNotifyManager();

    private List<PayResponseListener> listeners = new ArrayList<>();

    public static PayNotifyManager getInstance() {
        return instance;
    }

    /**
     * Null is ignored and a listener already present is not added twice, so each listener is
     * called once per dispatch.
     */
    public void addListener(PayResponseListener listener) {
        if (listener == null) return;
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public void removeListener(PayResponseListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    public void dispatchResponse(int resultCode, String data) {

        // Listeners are called in registration order. Adding or removing a listener inside
        // onResponse takes effect from the next dispatch.
        for (PayResponseListener listener : new ArrayList<>(listeners)) {
            listener.onResponse(resultCode, data);
        }
    }

    public interface PayResponseListener {
        void onResponse(int resultCode, String data);
    }
}
