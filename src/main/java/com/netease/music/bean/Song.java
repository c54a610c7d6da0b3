package com.netease.music.bean;

import java.io.Serializable;
import java.util.UUID;

/**
 * One playable track: what the player streams (url, or filePath once stored) and what the bars and
 * the media session show.
 */
public class Song implements Serializable {
    /**
     * Tells this song from any other (MusicController compares the playing song with a chapter's).
     */
    public String id = UUID.randomUUID().toString();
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
