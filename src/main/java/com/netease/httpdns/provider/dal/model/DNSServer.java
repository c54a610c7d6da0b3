/*
 * Carries the server list along with the network's IP stack and its creation time. It can be
 * passed between processes as a Parcel, and null constructor arguments are replaced with an empty
 * list and IPv4.
 */
package com.netease.httpdns.provider.dal.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.httpdns.module.IpStackType;

import java.util.ArrayList;
import java.util.List;

/**
 * The HTTP DNS servers to ask (base URLs such as http://host:port) and the IP stack the network
 * has.
 */
public class DNSServer implements Parcelable {
    private List<String> servers = new ArrayList<>();
    private IpStackType ipStackType = IpStackType.NETWORK_IPV4;
    /**
     * Creation time in milliseconds. It is kept as it was through parceling, not reset on the
     * receiving side.
     */
    private long time;

    public DNSServer(List<String> servers, IpStackType ipStackType) {
        // Normalising null here keeps getServers non-null, which saveDnsServer relies on when
        // calling isEmpty.
        this.servers = servers == null ? new ArrayList<String>() : servers;
        this.ipStackType = ipStackType == null ? IpStackType.NETWORK_IPV4 : ipStackType;
        this.time = System.currentTimeMillis();
    }

    protected DNSServer(Parcel in) {
        servers = in.createStringArrayList();
        // The stack is stored by ordinal, so the enum's constant order must stay the same on both
        // sides. Reordering the constants would make a parcel read back a different stack.
        ipStackType = IpStackType.values()[in.readInt()];
        time = in.readLong();
    }

    public List<String> getServers() {
        return servers;
    }

    public IpStackType getIpStackType() {
        return ipStackType;
    }

    public long getTime() {
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(servers);
        dest.writeInt(ipStackType.ordinal());
        dest.writeLong(time);
    }

    @Override
    public String toString() {
        return "DNSServer{" + servers + ", " + ipStackType + "}";
    }

    public static final Creator<DNSServer> CREATOR = new Creator<DNSServer>() {
        @Override
        public DNSServer createFromParcel(Parcel in) {
            return new DNSServer(in);
        }

        @Override
        public DNSServer[] newArray(int size) {
            return new DNSServer[size];
        }
    };
}
