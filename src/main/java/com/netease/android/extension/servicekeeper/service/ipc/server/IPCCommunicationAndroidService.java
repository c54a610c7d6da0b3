/*
 * Hands the IPCServer stub to every binder client, and its methods run on the binder threads.
 * attach and detach keep a map from each client's serial to its callback binder, and send delivers
 * a pack to a snapshot of that map. tryLock and release keep each lock name's owner serial and
 * expiry. The clients map and the locks map are guarded by their own monitors, and every callback
 * and remote call is made outside them.
 */
package com.netease.android.extension.servicekeeper.service.ipc.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;

import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.servicekeeper.service.ipc.parceltype.StringParcel;
import com.netease.android.extension.servicekeeper.service.ipc.tx.ClientBinderWrapper;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCClient;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCFunc;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCFuncB;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCServer;
import com.netease.android.extension.servicekeeper.service.ipc.tx.SKCSerial;
import com.netease.android.extension.util.ELog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The service that connects the app's processes: every client process attaches its binder, packs
 * sent to a service go to that service in every attached process, and locks are held by one
 * process at a time until released or their time to live is over.
 */
public class IPCCommunicationAndroidService extends Service {
    /**
     * Key in the route's extras that holds the lock's time to live in milliseconds.
     */
    private static final String LOCK_TTL = "LOCK__TTL";

    /**
     * Insertion-ordered, so sends reach clients in attach order; re-attaching with the same serial
     * replaces the binder but keeps its place.
     */
    private final Map<SKCSerial, IPCClient> clients = new LinkedHashMap<>();
    /**
     * Each value is {owner serial, expiry in elapsedRealtime ms}; Long.MAX_VALUE means it never
     * expires.
     */
    private final Map<String, Object[]> locks = new HashMap<>();

    public static boolean bindService(Context context, ServiceConnection connection, int flags) {
        return context.bindService(new Intent(context, IPCCommunicationAndroidService.class), connection, flags);
    }

    public static void unbindService(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    private final IPCServer.Stub server = new IPCServer.Stub() {
        @Override
        public void attach(SKCSerial serial, ClientBinderWrapper binder, IPCFunc callback) throws RemoteException {
            synchronized (clients) {
                clients.put(serial, IPCClient.Stub.asInterface(binder.getBinder()));
            }
            if (callback != null) {
                callback.onCallback();
            }
        }

        @Override
        public void detach(SKCSerial serial, ClientBinderWrapper binder, IPCFunc callback) throws RemoteException {
            synchronized (clients) {
                clients.remove(serial);
            }
            if (callback != null) {
                callback.onCallback();
            }
        }

        @Override
        public void send(String type, String uniqueId, IPCPack pack) {
            Map<SKCSerial, IPCClient> targets;
            synchronized (clients) {
                // A snapshot, so remote calls don't hold the lock and failed clients can be
                // removed during the loop.
                targets = new LinkedHashMap<>(clients);
            }
            for (Map.Entry<SKCSerial, IPCClient> client : targets.entrySet()) {
                try {
                    // Every attached client gets the pack, including the sender's own process.
                    client.getValue().onReceive(uniqueId, pack);
                } catch (RemoteException e) {
                    // A client whose remote call fails is dropped from the map, so later sends
                    // skip it.
                    ELog.error("[IPCCommunicationAndroidService]send to " + client.getKey() + " failed, detached: ", e);
                    synchronized (clients) {
                        clients.remove(client.getKey());
                    }
                }
            }
        }

        @Override
        public void tryLock(IPCPack pack, IPCFuncB callback) throws RemoteException {
            String name = lockName(pack);
            SKCSerial owner = pack == null ? null : pack.getRoute().getSerial();
            Bundle extras = pack == null ? null : pack.getRoute().getExtras();
            // Missing extras or key give 0, which makes a lock with no expiry.
            int ttl = extras == null ? 0 : extras.getInt(LOCK_TTL, 0);
            boolean granted;
            synchronized (locks) {
                Object[] held = locks.get(name);
                long now = SystemClock.elapsedRealtime();
                // Granted when the name is free, expired or already held by the same serial; held
                // by A until 5000, B gets false at 4000 and true at 5000.
                granted = held == null || (Long) held[1] <= now || ObjectExt.isEqual(held[0], owner);
                if (granted) {
                    // A grant to the current owner replaces the entry, so its expiry starts again
                    // from now.
                    locks.put(name, new Object[]{owner, ttl > 0 ? now + ttl : Long.MAX_VALUE});
                }
            }
            callback.call(granted);
        }

        @Override
        public void release(IPCPack pack, IPCFuncB callback) throws RemoteException {
            String name = lockName(pack);
            SKCSerial owner = pack == null ? null : pack.getRoute().getSerial();
            boolean released;
            synchronized (locks) {
                Object[] held = locks.get(name);
                // Only the recorded owner releases, even after expiry; anyone else gets false and
                // the entry stays.
                released = held != null && ObjectExt.isEqual(held[0], owner);
                if (released) {
                    locks.remove(name);
                }
            }
            callback.call(released);
        }
    };

    private static String lockName(IPCPack pack) {
        Parcelable data = pack == null ? null : pack.getData();
        // The lock name is the StringParcel's value; other data is turned into a string, and a
        // null pack gives "null".
        return data instanceof StringParcel ? ((StringParcel) data).value : String.valueOf(data);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return server;
    }
}
