/*
 * Describes one playback for PlayerManager.play: id, url, type, start position, and whether to
 * auto-play and show controls, with setters that return this for chaining.
 */
package com.netease.huatian.media.player;

public class PlayerRequest {

    public String id;
    public String url;
    /**
     * Has no setter; PlayerManager.isPlayingAudio only counts requests whose type is 1.
     */
    public int type;
    public long startPosition;
    /**
     * When false, PlayerManager skips all audio-focus requests and focus-loss handling for this
     * request.
     */
    public boolean autoPlay = true;
    public boolean showControls = true;

    public PlayerRequest setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public PlayerRequest setShowControls(boolean showControls) {
        this.showControls = showControls;
        return this;
    }

    public PlayerRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public PlayerRequest setStartPosition(long startPosition) {
        this.startPosition = startPosition;
        return this;
    }

    public PlayerRequest setId(String id) {
        this.id = id;
        return this;
    }
}
