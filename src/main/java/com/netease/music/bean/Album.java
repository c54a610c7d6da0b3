package com.netease.music.bean;

import com.netease.music.PlayMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A play list with the index of the song being played and the play mode that picks the next one.
 */
public class Album implements Serializable {
    public List<Song> songs = new ArrayList<>();
    public int currentIndex;
    private PlayMode playMode = PlayMode.getDefault();

    public Album() {
    }

    public Album(Song song) {
        if (song != null) {
            songs.add(song);
        }
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode playMode) {
        this.playMode = playMode == null ? PlayMode.getDefault() : playMode;
    }

    public boolean hasCurrentSong() {
        return currentIndex >= 0 && currentIndex < songs.size();
    }

    public Song getCurrentSong() {
        return hasCurrentSong() ? songs.get(currentIndex) : null;
    }

    /**
     * @param fromCompletion true when the current song ended by itself: then SINGLE repeats it and
     *                       LOOP and SHUFFLE go on from the last song.
     */
    public boolean hasNext(boolean fromCompletion) {
        if (songs.isEmpty()) {
            return false;
        }
        switch (playMode) {
            case SHUFFLE:
                return fromCompletion || songs.size() > 1;
            case SINGLE:
            case LOOP:
                return fromCompletion || currentIndex + 1 < songs.size();
            default:
                return currentIndex + 1 < songs.size();
        }
    }

    public boolean hasPrevious() {
        return !songs.isEmpty() && currentIndex > 0;
    }

    public Song moveToNext() {
        if (songs.isEmpty()) {
            return null;
        }
        if (playMode == PlayMode.SHUFFLE && songs.size() > 1) {
            int next = new Random().nextInt(songs.size() - 1);
            currentIndex = next >= currentIndex ? next + 1 : next;
        } else {
            currentIndex = (currentIndex + 1) % songs.size();
        }
        return getCurrentSong();
    }

    public Song moveToPrevious() {
        if (hasPrevious()) {
            currentIndex--;
        }
        return getCurrentSong();
    }
}
