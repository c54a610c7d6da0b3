/*
 * Gives service ids value equality by kind and name, so separately built ids for the same service
 * match as map keys.
 */
package com.netease.android.extension.servicekeeper.id;

import com.netease.android.extension.ext.ObjectExt;

/**
 * A service id equal to any other of the same kind and name.
 */
public abstract class AbstractServiceUniqueId<Keeper> implements IServiceUniqueId<Keeper> {
    private String name;

    /**
     * With no name given, the concrete subclass's full class name is used.
     */
    public AbstractServiceUniqueId() {
        this.name = getClass().getName();
    }

    public AbstractServiceUniqueId(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IServiceUniqueId)) return false;
        IServiceUniqueId other = (IServiceUniqueId) o;
        // Compares with any IServiceUniqueId, not only subclasses, by getType and getName.
        return getType() == other.getType() && ObjectExt.isEqual(name, other.getName());
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal ids hash alike.
        return ObjectExt.hashAll(getType(), name);
    }

    @Override
    public String toString() {
        return getType() + ":" + name;
    }
}
