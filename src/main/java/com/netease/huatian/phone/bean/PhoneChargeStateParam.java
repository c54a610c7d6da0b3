/*
 * SocketBase message whose one boolean, recharging, stays false until the caller sets it.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.io.Serializable;

/**
 * 通知服务端当前用户是否正在充值
 * */
public class PhoneChargeStateParam extends SocketBase implements Serializable {
	public boolean recharging;
}
