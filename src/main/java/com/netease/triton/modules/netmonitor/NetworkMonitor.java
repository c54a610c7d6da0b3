/*
 * Watches for connectivity-change broadcasts and relays each one to registered listeners on a
 * background thread. start registers a receiver for CONNECTIVITY_ACTION and, if an earlier stop
 * shut the executor down, creates a fresh one. Each matching broadcast queues a task that calls
 * onConnectionChanged on every listener. stop unregisters the receiver, clears the listeners and
 * shuts the executor down, so listeners must be added again after a restart.
 */
package com.netease.triton.modules.netmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.netease.triton.util.TritonShared;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkMonitor {

    private Context context;
    /**
     * Copy-on-write set: a listener added twice is stored once, and the notifying thread can
     * iterate while other threads add or remove listeners.
     */
    private Set<NetworkStatusMonitorListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Volatile because start may swap in a new executor, and the receiver must see it.
     */
    private volatile ExecutorService executor = Executors.newSingleThreadExecutor();

    private ConnectionChangeReceiver connectionReceiver;

    private final Runnable notifyListenersTask = new Runnable() {
        @Override
        public void run() {
            for (NetworkStatusMonitorListener listener : listeners) {
                listener.onConnectionChanged();
            }
        }
    };

    public void addListener(NetworkStatusMonitorListener listener) {
        listeners.add(listener);
    }

    public void removeListener(NetworkStatusMonitorListener listener) {
        listeners.remove(listener);
    }

    public class ConnectionChangeReceiver extends BroadcastReceiver {
        public ConnectionChangeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored. The same task instance serves every broadcast because it
            // reads the listeners only when it runs.
            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                executor.submit(notifyListenersTask);
            }
        }
    }

    public void start(Context context) {
        this.context = context;
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }

        // 注册网络状态变化广播
        connectionReceiver = new ConnectionChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            context.registerReceiver(connectionReceiver, intentFilter);
        } catch (Exception e) {
            // Cleared on failure so stop does not unregister a receiver that was never registered.
            connectionReceiver = null;
            TritonShared.logger.logError("[NetworkMonitor]start, error: " + e.getMessage());
        }
    }

    public void stop() {
        // Unregistering is skipped when start was never called or registration failed.
        if (context != null) {
            if (connectionReceiver != null) {
                context.unregisterReceiver(connectionReceiver);
                connectionReceiver = null;
            }
        }

        listeners.clear();
        executor.shutdown();
        context = null;
    }
}
