// Stand-in for the Baidu map SDK (com.baidu.mapapi), whose map tiles and search service are not
// reachable here: the map keeps its state and draws nothing; searches answer with no results.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public final class DistanceUtil {
    private static final double EARTH_RADIUS = 6378137.0;

    private DistanceUtil() {
    }

    /** Great-circle distance in metres; -1 when a point is missing. */
    public static double getDistance(LatLng a, LatLng b) {
        if (a == null || b == null) return -1;
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
