/*
 * Socket message with a notice int and a first-close time.
 */
package com.netease.huatian.jsonbean;

import com.netease.common.socketcore.socket.entity.SocketBase;

public class JSONPhoneSettingInfo extends SocketBase {
    public int  notice;
    public long firstCloseTime;//毫秒数

}
