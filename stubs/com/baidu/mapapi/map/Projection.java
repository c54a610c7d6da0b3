// Stand-in for the Baidu map SDK (com.baidu.mapapi), whose map tiles and search service are not
// reachable here: the map keeps its state and draws nothing; searches answer with no results.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/** Screen to map: the map's centre sits at the view's centre, 1 px = 1 m at the equator / 2^(zoom-1). */
public class Projection {
    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus status = map.getMapStatus();
        LatLng c = status.target == null ? new LatLng(0, 0) : status.target;
        double metresPerPx = 156543.03392 * Math.cos(Math.toRadians(c.latitude)) / Math.pow(2, status.zoom);
        double dx = (point.x - map.width / 2.0) * metresPerPx, dy = (point.y - map.height / 2.0) * metresPerPx;
        return new LatLng(c.latitude - dy / 111320.0, c.longitude + dx / (111320.0 * Math.max(0.01, Math.cos(Math.toRadians(c.latitude)))));
    }
}
