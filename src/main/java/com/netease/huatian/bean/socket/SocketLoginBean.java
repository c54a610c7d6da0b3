/*
 * Holds the fields of the socket login body with plain getters and setters and no checks. It can
 * be filled through the seven-argument constructor or left empty and filled by setters. The
 * no-argument constructor leaves the strings null and the numbers 0, and userId is a long, so it
 * keeps values beyond the int range.
 */
package com.netease.huatian.bean.socket;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * The socket login frame's body: the app key, the client type and version, the user with his
 * token and the device description.
 */
public class SocketLoginBean extends SocketBase {
    private String appKey;
    private int clientType;
    private int sdkVersion;
    private String extra;
    private long userId;
    private String deviceInfo;
    private String token;

    public SocketLoginBean() {
    }

    /**
     * The arguments come in the same order as the fields, and each one is stored as given, nulls
     * included.
     */
    public SocketLoginBean(String appKey, int clientType, int sdkVersion, String extra, long userId,
                           String deviceInfo, String token) {
        this.appKey = appKey;
        this.clientType = clientType;
        this.sdkVersion = sdkVersion;
        this.extra = extra;
        this.userId = userId;
        this.deviceInfo = deviceInfo;
        this.token = token;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getClientType() {
        return clientType;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Hands back the stored token as it is.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
