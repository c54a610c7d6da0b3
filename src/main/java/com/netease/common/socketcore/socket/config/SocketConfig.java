package com.netease.common.socketcore.socket.config;

/**
 * Timing of the socket's keep-alive work.
 */
public class SocketConfig {
    private static long scheduleInterval = 5 * 60 * 1000;

    /**
     * How often the watch dog checks the socket service, in milliseconds.
     */
    public static long getScheduleInterval() {
        return scheduleInterval;
    }

    public static void setScheduleInterval(long interval) {
        scheduleInterval = interval;
    }
}
