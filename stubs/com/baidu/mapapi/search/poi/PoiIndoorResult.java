// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), whose service is not reachable
// here: each search answers on the main thread with an empty result (no POI, no address).
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
