/*
 * Forwards each PlayerEventListener event, with its arguments unchanged, to every listener in a
 * list, in index order. It keeps the list it was given rather than a copy, so changes to that list
 * made by the owner show up in later dispatches.
 */
package com.netease.huatian.media.player;

import java.util.List;

public class PlayerEventListListener implements PlayerEventListener {

    private List<PlayerEventListener> listeners;

    public PlayerEventListListener(List<PlayerEventListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public void onRetry() {
        // The size is read on each pass, so the loop follows the list as it stands during
        // dispatch.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRetry();
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onInfo(what, extra);
        }
    }

    @Override
    public void onRelease() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRelease();
        }
    }

    @Override
    public void onPlayerStateChanged(boolean autoPlay, int playbackState) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPlayerStateChanged(autoPlay, playbackState);
        }
    }

    @Override
    public void onMuteChanged(boolean muted) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onMuteChanged(muted);
        }
    }

    @Override
    public void onUiStateChanged(int uiState) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onUiStateChanged(uiState);
        }
    }

    @Override
    public void onPlayerError(Exception e) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPlayerError(e);
        }
    }


}
