/*
 * Broadcast receiver that works out the current network type and connection state and pushes them
 * to each registered live-room listener. It checks Wi-Fi first and then mobile data.
 */
package com.netease.vshow.android.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.vshow.android.sdk.listener.LiveRoomProvider;

import java.util.ArrayList;
import java.util.List;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	
	/**
	 * Static, so it is shared by every receiver instance; other code adds providers to it
	 * directly, and null entries are skipped when notifying.
	 */
	public static List<LiveRoomProvider> listeners = new ArrayList<LiveRoomProvider>();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isConnected = false;
		// Listeners receive type -1 with isConnected false when neither Wi-Fi nor mobile is
		// connected.
		int type = -1;
		
		if(wifi != null && wifi.isConnected()) {
			type = ConnectivityManager.TYPE_WIFI;
			isConnected = true;
		}
		
		// Checked after Wi-Fi, so when both are connected the type sent is TYPE_MOBILE.
		NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(mobile != null && mobile.isConnected()) {
			type = ConnectivityManager.TYPE_MOBILE;
			isConnected = true;
		}
		
		for(LiveRoomProvider listener : listeners) {
			if(listener != null) {
				listener.onNetworkChanged(type, isConnected);
			}
		}
	}

}
