package com.netease.music;

/**
 * PlayMode (循环模式)
 * single (单曲循环)
 * list (列表循环)
 * <br/>
 * shuffle (随机播放)
 *
 */
public enum PlayMode {
    SINGLE, LOOP, LIST, SHUFFLE;

    public static PlayMode getDefault() {
        return LOOP;
    }

    public static PlayMode nextMode(PlayMode mode) {
        return mode != null ? values()[(mode.ordinal() + 1) % values().length] : getDefault();
    }
}
