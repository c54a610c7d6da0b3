// Stand-in for the Baidu map SDK (com.baidu.mapapi), whose map tiles and search service are not
// reachable here: the map keeps its state and draws nothing; searches answer with no results.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Centre and zoom change at once in setMapStatus, which calls the status listener's start, change
 * and finish inside the call; MapView sets width and height for Projection.
 */
public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_NONE = 3;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12f;
    private OnMapStatusChangeListener statusListener;
    private InfoWindow infoWindow;
    private final List<OverlayOptions> overlays = new ArrayList<>();
    int width;
    int height;

    public void setMapType(int type) { mapType = type; }
    public int getMapType() { return mapType; }
    public void setTrafficEnabled(boolean enabled) { trafficEnabled = enabled; }
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) { statusListener = listener; }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom);
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus status = getMapStatus();
        if (statusListener != null) statusListener.onMapStatusChangeStart(status);
        if (update.target != null) target = update.target;
        if (update.zoom != null) zoom = update.zoom;
        if (statusListener != null) {
            statusListener.onMapStatusChange(getMapStatus());
            statusListener.onMapStatusChangeFinish(getMapStatus());
        }
    }

    /**
     * Unlike the SDK, which animates the move over time, this jumps to the new status at once.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public void clear() {
        overlays.clear();
        infoWindow = null;
    }
}
