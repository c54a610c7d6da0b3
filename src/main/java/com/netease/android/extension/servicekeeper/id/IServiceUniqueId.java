package com.netease.android.extension.servicekeeper.id;

/**
 * Names a service: its name and its kind. Keeper is the keeper type that holds such services.
 */
public interface IServiceUniqueId<Keeper> {
    String getName();

    ServiceUniqueIdType getType();
}
