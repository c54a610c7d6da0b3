/*
 * Callback that the Reader invokes once for every frame header it reads.
 */
package com.netease.common.socketcore.socket.protoclo;

public interface BeatHeatListener {

    void onBeat();
}
