/*
 * Constants only: two ids for observable services, one for domain information and one for server
 * addresses, plus one id for a lock, each built from a fixed string.
 */
package com.netease.httpdns.util;

import com.netease.android.extension.servicekeeper.service.ipc.lock.IPCLockServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.ipc.observable.IPCObservableServiceUniqueId;

/**
 * The ids the SDK's services are shared between the app's processes under.
 */
public class S {
    public static class Service {
        public static final IPCObservableServiceUniqueId SUID_IPC_OBSERVABLE_DOMAINN_INFO =
                new IPCObservableServiceUniqueId("HTTP_DNS_DOMAIN_INFO");
        public static final IPCObservableServiceUniqueId SUID_IPC_OBSERVABLE_SERVER_ADDRESS =
                new IPCObservableServiceUniqueId("HTTP_DNS_SERVER_ADDRESS");
        /**
         * Typed as a lock service id, unlike the two observable ids above.
         */
        public static final IPCLockServiceUniqueId SUID_IPC_LOCK_HTTP_DNS =
                new IPCLockServiceUniqueId("HTTP_DNS_LOCK");
    }
}
