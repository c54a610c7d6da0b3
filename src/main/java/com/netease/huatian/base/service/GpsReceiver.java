/*
 * On every broadcast it receives, this reports whether the profile shares its location. When
 * sharing is enabled, it also requests a location fix with a permission check first.
 */
package com.netease.huatian.base.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.huatian.common.log.L;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.net.Net;
import com.netease.huatian.net.core.NetApi;
import com.netease.huatian.utils.LocationUtils;

public class GpsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		L.log("GpsReceiver", "receive gps");
		// Sent as the status parameter: 1 when location is enabled in the profile, 0 otherwise.
		int sharing = 0;
		if(ProfileDataApi.isLocationEnabled(context)){
			sharing = 1;
			LocationUtils.requestLocationWithPermission();
		}
		// The status goes out on every broadcast, whatever the flag; the response is ignored.
		Net.execute(new NetApi<JSONBase>() {

			@Override
			protected void onSuccess(JSONBase result) {
				// the result is not used
			}
		}.addParam("status", Integer.valueOf(sharing)).setUrl(ApiUrls.GPS_STATUS));
	}

}
