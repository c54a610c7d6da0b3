/*
 * Marker interface for the observable service; it adds nothing to IIPCMessageServiceTick.
 */
package com.netease.android.extension.servicekeeper.service.ipc.observable;

import com.netease.android.extension.servicekeeper.service.ipc.base.message.IIPCMessageServiceTick;

public interface IIPCObservableService extends IIPCMessageServiceTick {

}
