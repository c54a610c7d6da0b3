/*
 * Marker interface for the observable service keeper; it adds nothing to IIPCServiceKeeper.
 */
package com.netease.android.extension.servicekeeper.service.ipc.observable;

import com.netease.android.extension.servicekeeper.service.ipc.base.IIPCServiceKeeper;

public interface IIPCObservableServiceKeeper extends IIPCServiceKeeper  {

}
