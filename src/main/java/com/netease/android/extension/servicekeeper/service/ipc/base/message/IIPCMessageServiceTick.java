package com.netease.android.extension.servicekeeper.service.ipc.base.message;

import android.os.Parcelable;

import com.netease.android.extension.servicekeeper.id.IServiceUniqueId;
import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceTick;
import com.netease.android.extension.servicekeeper.service.ipc.tx.IPCPack;

/**
 * 消息通道Service对象
 */
public interface IIPCMessageServiceTick<Emit extends Parcelable, ServiceUniqueId extends IServiceUniqueId> extends IIPCServiceTick<ServiceUniqueId> {

    /**
     * 接收到实体行为
     */
    void onPackReceived(IPCPack<Emit> p);

}
