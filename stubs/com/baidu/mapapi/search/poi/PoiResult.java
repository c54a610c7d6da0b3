// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), whose service is not reachable
// here: each search answers on the main thread with an empty result (no POI, no address).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
    private final List<PoiInfo> pois;
    private final int currentPageNum;
    private final int currentPageCapacity;
    private final int totalPageNum;

    public PoiResult(List<PoiInfo> pois, int currentPageNum, int currentPageCapacity, int totalPageNum) {
        this.pois = pois == null ? new ArrayList<PoiInfo>() : pois;
        this.currentPageNum = currentPageNum;
        this.currentPageCapacity = currentPageCapacity;
        this.totalPageNum = totalPageNum;
    }

    public List<PoiInfo> getAllPoi() { return pois; }
    public int getCurrentPageNum() { return currentPageNum; }
    public int getCurrentPageCapacity() { return currentPageCapacity; }
    public int getTotalPageNum() { return totalPageNum; }
}
