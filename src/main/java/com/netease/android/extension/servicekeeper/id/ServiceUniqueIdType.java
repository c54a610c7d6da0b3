package com.netease.android.extension.servicekeeper.id;

/**
 * The kind of a service, which picks the keeper that holds it.
 */
public enum ServiceUniqueIdType {
    PROXY_SERVICE_UNIQUE_ID,
    OBSERVABLE_SERVICE_UNIQUE_ID,
    IPC_OBSERVABLE_SERVICE_UNIQUE_ID,
    IPC_LOCK_UNIQUE_ID
}
