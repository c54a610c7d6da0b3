/*
 * Wraps one shared Baidu LocationClient held in static fields. init builds the client once and
 * registers a single internal listener. That listener caches each fix in lastLocation, passes it
 * to every queued caller listener, and uploads the location through ProfileDataApi.
 * requestLocation answers from the cache when it holds a valid fix; otherwise it asks the client
 * and queues the caller. init must run before requestLocation, or callers receive null. stop
 * discards the client and the cache but not the queued listeners, which callers drop with
 * removeListener.
 */
package com.netease.huatian.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.base.NumberUtils;
import com.netease.huatian.module.profile.ProfileDataApi;
import com.netease.huatian.module.publish.location.LocationCheckPermission;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationUtils {
    public static LocationClient locationClient = null;
    private static BDLocationListener locationListener = null;
    private static BDLocation lastLocation = null;
    /**
     * A copy-on-write list lets a listener add or remove itself during dispatch without disturbing
     * the loop. Queued listeners are never removed after notification, so each receives every
     * later fix until removeListener is called.
     */
    private static List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();

    public static BDLocation getLastLocation() {
        if (lastLocation != null) {
            L.trace("LocationUtils", "method->getLocation "
                    + lastLocation.getLongitude() + " " + lastLocation.getLatitude());
        }
        return lastLocation;
    }

    public static void requestLocation(BDLocationListener listener) {
        if (locationClient != null) {
            if (!locationClient.isStarted()) {
                locationClient.start();
            }
            // A valid cached fix is delivered synchronously and the listener is not queued. It is
            // also not queued when the listener is null.
            if (isValidLocation(lastLocation) && listener != null) {
                listener.onReceiveLocation(lastLocation);
            } else {
                locationClient.requestLocation();
                if(listener!=null)
                    listeners.add(listener);
            }
        }else if (listener !=null){
            // Without a client, which means init was not called or stop already ran, the caller
            // gets null at once.
            listener.onReceiveLocation(null);
        }
    }

    public static void init(Context context) {
        if (locationClient == null) {
            try {
                LocationClient.setAgreePrivacy(true);
                locationClient = new LocationClient(context.getApplicationContext());
                locationClient.registerLocationListener(locationListener = new BDLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation bdLocation) {
                        // An exception from any listener, or from the upload, skips the remaining
                        // listeners and the upload for this fix, and is reported through L.
                        try {
                            lastLocation = bdLocation;
                            L.trace("LocationUtils", "onReceiveLocation "  + lastLocation.getLongitude() + " " + lastLocation.getLatitude());
                            for (BDLocationListener listener : listeners) {
                                listener.onReceiveLocation(bdLocation);
                            }
                            ProfileDataApi.uploadLocation(AppUtil.getApplication());
                        } catch (Exception e) {
                            L.reportException(e);
                            L.record("LocationUtils", "exception: " + L.describe(e));
                        }
                    }
                });
                locationClient.setLocOption(createOption());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Double.MIN_VALUE acts as the unset marker, and a fix counts as valid only when neither
     * coordinate equals it. A fix at latitude 0 and longitude 0 therefore counts as valid.
     */
    public static boolean isValidLocation(BDLocation location) {
        boolean isValid= false;
        if (location == null)
            return isValid;
        if(!NumberUtils.isDoubleEqual(location.getLatitude(), Double.MIN_VALUE)) {
            if (!NumberUtils.isDoubleEqual(location.getLongitude(), Double.MIN_VALUE))
                isValid = true;
        }
        return isValid;
    }

    private static LocationClientOption createOption() {
        LocationClientOption mOption = new LocationClientOption();
        mOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//定位模式省电
        mOption.setIgnoreKillProcess(false);
        mOption.setOpenGps(false);//不打开gps
        // "bd09ll" asks for latitude and longitude in Baidu's own coordinate system, not raw GPS
        // coordinates.
        mOption.setCoorType("bd09ll");
        mOption.setIsNeedAddress(false);//不回传地址信息
        mOption.setNeedDeviceDirect(false);//不回传方向
        // 1000 * 60 * 30 gives 1,800,000 ms, so the client scans every 30 minutes.
        mOption.setScanSpan(1000 * 60 * 30);
        mOption.setOpenAutoNotifyMode();
        return mOption;
    }

    public static void stop() {
        if (locationClient != null) {
            locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        // These fields are cleared even when no client existed, so a later init starts fresh.
        locationClient = null;
        locationListener = null;
        lastLocation = null;
    }

    public static void removeListener(BDLocationListener listener){
        if(listener!=null){
            listeners.remove(listener);
        }
    }

    /**
     * Does nothing without location permission. It registers no listener, so the result reaches
     * only listeners already queued. After a successful init, the recursive call takes the
     * started-client branch once; if init leaves the client null, there is no further call.
     */
    public static void requestLocationWithPermission(){
        if(LocationCheckPermission.hasLocationPermissions()){
            if(locationClient!=null){
                if (!locationClient.isStarted()) {
                    locationClient.start();
                }
                locationClient.requestLocation();
            }else{
                LocationUtils.init(AppUtil.getApplication());
                if (locationClient != null) {
                    requestLocationWithPermission();
                }
            }
        }
    }


}
