package com.baidu.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The location stand-in reports the device's last known fix, or a failure type without one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationClientTest {

    private List<BDLocation> locate() {
        final List<BDLocation> got = new ArrayList<>();
        LocationClient client = new LocationClient(RuntimeEnvironment.getApplication());
        client.registerLocationListener(got::add);
        client.start();
        shadowOf(Looper.getMainLooper()).idle();
        client.stop();
        return got;
    }

    @Test
    public void reportsTheLastKnownFix() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.17);
        fix.setTime(1000L);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);

        List<BDLocation> got = locate();
        assertEquals(1, got.size());
        assertEquals(BDLocation.TypeGpsLocation, got.get(0).getLocType());
        assertEquals(30.25, got.get(0).getLatitude(), 1e-9);
        assertEquals(120.17, got.get(0).getLongitude(), 1e-9);
    }

    @Test
    public void withoutAFixTheTypeSaysSo() {
        List<BDLocation> got = locate();
        assertNotNull(got.get(0));
        assertEquals(BDLocation.TypeCriteriaException, got.get(0).getLocType());
    }
}
