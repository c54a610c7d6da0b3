// Stand-in for the NetEase push SDK (com.netease.push.utils): no push service runs on this machine, so nothing is
// pushed; the client side keeps its state and answers as a device without the service would.
package com.netease.push.utils;

public final class Crypto {
    private Crypto() {
    }

    /** A non-negative int that stands for the string (the same string gives the same int). */
    public static int getUniqueInteger(String s) {
        return s == null ? 0 : (s.hashCode() & 0x7fffffff);
    }
}
