/*
 * Serializable carrier for the arguments of one phone call, which PhoneFragmentModule.init reads:
 * the anonymity flag, peer id, session uuid, the init bean, and whether initialization succeeded.
 * type and channelFrom are not constructor arguments; they are set afterwards through setters.
 * toString prints every field.
 */
package com.netease.huatian.phone;

import com.netease.huatian.phone.bean.PhoneInitBean;

import java.io.Serializable;

/**
 * description: param for phone call
 */
public class PhoneParam implements Serializable{

    /**
     * The last argument becomes isInitSuccess, and PhoneFragmentModule.init ignores any param
     * whose flag is false.
     */
    public PhoneParam(boolean isAnonymity, String chatUserId, String uuid, PhoneInitBean bean, boolean s) {
        this.isAnonymity = isAnonymity;
        this.chatUserId = chatUserId;
        this.uuid = uuid;
        this.bean = bean;
        this.isInitSuccess = s;
    }

    /**
     * is anonymity call
     */
    public boolean isAnonymity;

    public String chatUserId;

    public String uuid;
    public PhoneInitBean bean;
    public boolean isInitSuccess;

    public int type;
    private String channelFrom;

    public String getChannelFrom() {
        return channelFrom;
    }

    public int getType() {
        return type;
    }

    public void setChannelFrom(String channelFrom) {
        this.channelFrom = channelFrom;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "PhoneParam{" +
                "isAnonymity=" + isAnonymity +
                ", chatUserId='" + chatUserId + '\'' +
                ", uuid='" + uuid + '\'' +
                ", bean=" + bean +
                ", isInitSuccess=" + isInitSuccess +
                ", type=" + type +
                ", channelFrom='" + channelFrom + '\'' +
                '}';
    }
}
