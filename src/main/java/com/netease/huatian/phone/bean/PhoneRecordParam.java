/*
 * Same shape as PhoneRecordList: a begintime string and a page size starting at 20.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.io.Serializable;

public class PhoneRecordParam extends SocketBase implements Serializable {

	/**上次搜索记录的时间*/
	public String begintime;
	
	/**步长，默认为20*/
	public int size = 20;
}
