/*
 * Serializable SocketBase message holding one public ArrayList of tip strings, null until
 * assigned.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Service(服务端)返回数据，展示右上角信息
 */
public class PhoneMatchTips extends SocketBase implements Serializable {

	public ArrayList<String> tips;
}
