package com.netease.vshow.android.sdk.listener;

/**
 * 关心网络变化的页面，由 ConnectionChangeReceiver 通知
 */
public interface LiveRoomProvider {

	void onNetworkChanged(int type, boolean available);
}
