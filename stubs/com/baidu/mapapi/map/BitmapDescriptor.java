// Stand-in for the Baidu map SDK (com.baidu.mapapi), whose map tiles and search service are not
// reachable here: the map keeps its state and draws nothing; searches answer with no results.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
