/*
 * Base for service ticks whose identity is their unique id. The id is set once at construction and
 * returned by getUniqueId. equals and hashCode depend only on that id and the concrete class, so
 * two ticks of the same class with equal ids act as the same key in sets and maps.
 */
package com.netease.android.extension.servicekeeper.service;

import androidx.annotation.NonNull;

import com.netease.android.extension.ext.ObjectExt;
import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;

public abstract class AbstractServiceTick<ServiceUniqueId extends IServiceUniqueId> implements IServiceTick<ServiceUniqueId> {

    protected ServiceUniqueId uniqueId;

    public AbstractServiceTick(@NonNull ServiceUniqueId uniqueId) {
        ObjectExt.checkNotNull(uniqueId);
        this.uniqueId = uniqueId;
    }

    @NonNull
    @Override
    public ServiceUniqueId getUniqueId() {
        return uniqueId;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbstractServiceTick that = (AbstractServiceTick) o;

        return uniqueId.equals(that.uniqueId);

    }

    @Override
    public int hashCode() {
        return ObjectExt.hashAll(uniqueId);
    }
}
