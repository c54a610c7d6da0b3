package com.netease.music.bean;

import java.io.Serializable;

/**
 * One playable track: what the player streams (url, or filePath once stored) and what the bars and
 * the media session show.
 */
public class Song implements Serializable {
    public String id;
    public String title;
    public String artist;
    public String album;
    public String displayName;
    public String coverUrl;
    /**
     * Milliseconds.
     */
    public int duration;
    public String url;
    public String filePath;
}
