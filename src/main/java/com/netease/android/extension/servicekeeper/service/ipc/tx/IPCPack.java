/*
 * Wraps one Parcelable payload with an IPCRoute so both cross processes together; the payload is
 * written before the route and read back in that order. A pack always has a route: the public
 * constructor makes an empty one, and the parcel constructor makes one when the parcel held none.
 */
package com.netease.android.extension.servicekeeper.service.ipc.tx;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message between processes: its data and its route.
 */
public class IPCPack<T extends Parcelable> implements Parcelable {
    private T data;
    private IPCRoute route;

    public IPCPack(T data) {
        this.data = data;
        this.route = new IPCRoute();
    }

    @SuppressWarnings("unchecked")
    protected IPCPack(Parcel in) {
        // The payload's class is looked up with this class's loader, so its type must be loadable
        // from it.
        data = (T) in.readParcelable(getClass().getClassLoader());
        route = in.readParcelable(IPCRoute.class.getClassLoader());
        if (route == null) {
            route = new IPCRoute();
        }
    }

    public T getData() {
        return data;
    }

    public IPCRoute getRoute() {
        return route;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
        dest.writeParcelable(route, flags);
    }

    @Override
    public String toString() {
        return "IPCPack{data=" + data + ", route=" + route + "}";
    }

    public static final Creator<IPCPack> CREATOR = new Creator<IPCPack>() {
        @Override
        public IPCPack createFromParcel(Parcel in) {
            return new IPCPack(in);
        }

        @Override
        public IPCPack[] newArray(int size) {
            return new IPCPack[size];
        }
    };
}
