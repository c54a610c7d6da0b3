// Stand-in for the Baidu map SDK (com.baidu.mapapi), whose map tiles and search service are not
// reachable here: the map keeps its state and draws nothing; searches answer with no results.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL, GCJ02
}
