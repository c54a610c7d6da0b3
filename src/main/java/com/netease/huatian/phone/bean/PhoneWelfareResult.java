/*
 * Serializable socket reply describing an award through an amount field and a type field.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.io.Serializable;

public class PhoneWelfareResult extends SocketBase implements Serializable{


    /**
     * 成功增加了多少额度
     */
    public int awardAmount;

    /**
     * 增加的额度类型
     */
    public String awardType;
}
