// Stand-in for the NetEase URS login SDK (com.netease.loginapi): the task that runs
// NetTraceRoute (src/main/java) and keeps its outcome in a ResultHolder.
package com.netease.loginapi;

public class TraceRouteTask {
    /** Where NetTraceRoute writes a route trace's outcome. */
    public static class ResultHolder {
        public String result;
        public boolean success;
    }
}
