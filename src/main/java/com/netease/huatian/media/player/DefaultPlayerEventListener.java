package com.netease.huatian.media.player;

/**
 * A {@link PlayerEventListener} whose methods do nothing, so a listener overrides only the events
 * it needs.
 */
public class DefaultPlayerEventListener implements PlayerEventListener {

    @Override
    public void onRetry() {
    }

    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onPlayerStateChanged(boolean aboutToPlay, int state) {
    }

    @Override
    public void onMuteChanged(boolean isMuted) {
    }

    @Override
    public void onUiStateChanged(int state) {
    }

    @Override
    public void onPlayerError(Exception e) {
    }

    public void onLoadingChanged(boolean isLoading) {
    }
}
