// Stand-in for the Baidu location SDK (com.baidu.location): positions come from Android's own
// LocationManager (its last known fix), since Baidu's location service is not reachable here.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
