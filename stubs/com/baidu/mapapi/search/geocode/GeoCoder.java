// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), whose service is not reachable
// here: a reverse geocode asks Android's own Geocoder (no address when it knows none), and the
// answer comes on the main thread.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Each reverseGeoCode blocks on the platform lookup in its own thread, then posts the result to
 * the main thread.
 */
public class GeoCoder {
    /** Android's geocoder of the application, set by SDKInitializer; without it no address is known. */
    private static Geocoder geocoder;

    private OnGetGeoCoderResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public static void setContext(Context context) {
        geocoder = context == null ? null : new Geocoder(context.getApplicationContext());
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ReverseGeoCodeResult result = lookUp(option);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onGetReverseGeoCodeResult(result);
                    }
                });
            }
        }, "GeoCoder").start();
        return true;
    }

    private static ReverseGeoCodeResult lookUp(ReverseGeoCodeOption option) {
        Address found = null;
        try {
            if (geocoder != null && option.location != null && Geocoder.isPresent()) {
                List<Address> list = geocoder.getFromLocation(option.location.latitude, option.location.longitude, 1);
                found = list == null || list.isEmpty() ? null : list.get(0);
            }
        } catch (Exception e) {
            found = null;
        }
        if (found == null) {
            // A missing geocoder, a null point, no match and any thrown exception all end here
            // with a null address and detail, where the SDK would flag an error on its result
            // instead.
            return new ReverseGeoCodeResult(option.location, null, null);
        }
        ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
        detail.province = text(found.getAdminArea());
        detail.city = text(found.getLocality());
        detail.district = text(found.getSubLocality());
        detail.street = text(found.getThoroughfare());
        detail.streetNumber = text(found.getSubThoroughfare());
        return new ReverseGeoCodeResult(option.location, found.getAddressLine(0), detail);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
