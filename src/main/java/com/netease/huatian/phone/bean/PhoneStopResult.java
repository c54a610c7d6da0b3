/*
 * Serializable socket reply to stopping a call: a result flag and whether a customization fee was
 * returned.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.io.Serializable;

public class PhoneStopResult extends SocketBase implements Serializable{

    public boolean result;

    public boolean customizationFeeReturn;
}
