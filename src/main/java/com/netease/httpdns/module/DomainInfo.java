/*
 * Describes one host's answer, which is built from the server reply and passed between processes
 * as a Parcel. isExpired compares the current time with the creation time plus the ttl. getBestIps
 * prefers the scored list and otherwise falls back to every address in the answer.
 */
package com.netease.httpdns.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The HTTP DNS answer for one host: its IPv4 and IPv6 addresses, how long they stay valid, and
 * the addresses found reachable by scoring.
 */
public class DomainInfo implements Parcelable {
    private String host;
    /**
     * Never null through the setters, so getBestIps can copy it without a check.
     */
    private List<String> ips = new ArrayList<>();
    private List<String> ipv6s = new ArrayList<>();
    /**
     * May stay null until scoring fills it; parceling keeps a null as null.
     */
    private List<String> availableIps;
    /**
     * Seconds the answer stays valid.
     */
    private long ttl;
    /**
     * Set when the object is constructed, so the ttl counts from parsing, not from the server's
     * reply time. It is carried unchanged through a Parcel.
     */
    private long requestTime;
    private boolean pending;
    private int scoreCount;
    /**
     * Starts as "ipv4" and is carried as a plain string.
     */
    private String scorePrefer = "ipv4";
    private int ipv4ScoreDelay;

    public DomainInfo(String host) {
        this.host = host;
        this.requestTime = System.currentTimeMillis();
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; any mismatch shifts
     * every later value.
     */
    protected DomainInfo(Parcel in) {
        host = in.readString();
        ips = in.createStringArrayList();
        ipv6s = in.createStringArrayList();
        availableIps = in.createStringArrayList();
        ttl = in.readLong();
        requestTime = in.readLong();
        pending = in.readInt() != 0;
        scoreCount = in.readInt();
        scorePrefer = in.readString();
        ipv4ScoreDelay = in.readInt();
    }

    public String getHost() {
        return host;
    }

    public List<String> getIps() {
        return ips;
    }

    public void setIps(List<String> ips) {
        // A null argument becomes an empty list, so later size() and addAll calls do not throw.
        this.ips = ips == null ? new ArrayList<String>() : ips;
    }

    public List<String> getIpv6s() {
        return ipv6s;
    }

    public void setIpv6s(List<String> ipv6s) {
        this.ipv6s = ipv6s == null ? new ArrayList<String>() : ipv6s;
    }

    public List<String> getAvailableIps() {
        return availableIps;
    }

    public void setAvailableIps(List<String> availableIps) {
        this.availableIps = availableIps;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public boolean isExpired() {
        // The ttl is converted to milliseconds. With ttl 60 and a requestTime of T, the answer is
        // valid up to and including T + 60000, and with ttl 0 it expires once the clock passes T.
        return System.currentTimeMillis() > requestTime + ttl * 1000;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public int getScoreCount() {
        return scoreCount;
    }

    public void setScoreCount(int scoreCount) {
        this.scoreCount = scoreCount;
    }

    public String getScorePrefer() {
        return scorePrefer;
    }

    public void setScorePrefer(String scorePrefer) {
        this.scorePrefer = scorePrefer;
    }

    public int getIpv4ScoreDelay() {
        return ipv4ScoreDelay;
    }

    public void setIpv4ScoreDelay(int ipv4ScoreDelay) {
        this.ipv4ScoreDelay = ipv4ScoreDelay;
    }

    /**
     * The addresses to connect to: those scoring found reachable, fastest first, else all IPv4
     * then IPv6 addresses.
     */
    public List<String> getBestIps() {
        if (availableIps != null && !availableIps.isEmpty()) {
            // Returns the stored list itself, not a copy.
            return availableIps;
        }
        // A new list of IPv4 addresses followed by IPv6 ones. For example, ips [a, b] and ipv6s
        // [c] give [a, b, c], and an answer with no addresses gives an empty list.
        List<String> all = new ArrayList<>(ips);
        all.addAll(ipv6s);
        return all;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeStringList(ips);
        dest.writeStringList(ipv6s);
        dest.writeStringList(availableIps);
        dest.writeLong(ttl);
        dest.writeLong(requestTime);
        // The boolean is stored as an int, 1 or 0, which the Parcel constructor turns back with !=
        // 0.
        dest.writeInt(pending ? 1 : 0);
        dest.writeInt(scoreCount);
        dest.writeString(scorePrefer);
        dest.writeInt(ipv4ScoreDelay);
    }

    @Override
    public String toString() {
        return "DomainInfo{" + host + ", ips=" + ips + ", ipv6s=" + ipv6s + ", available=" + availableIps + ", ttl=" + ttl + "}";
    }

    public static final Creator<DomainInfo> CREATOR = new Creator<DomainInfo>() {
        @Override
        public DomainInfo createFromParcel(Parcel in) {
            return new DomainInfo(in);
        }

        @Override
        public DomainInfo[] newArray(int size) {
            return new DomainInfo[size];
        }
    };
}
