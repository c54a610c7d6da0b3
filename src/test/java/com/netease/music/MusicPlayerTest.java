/*
 * Tests how MusicPlayer moves through an album when it is handed its media player. A handler
 * returns the test's player. The test then drives the player's callbacks, onPrepared and
 * onCompletion, by hand in the order a real player would send them, and reads which sources were
 * set. MusicServiceTest reuses RecordingPlayer, handler and album.
 */
package com.netease.music;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.netease.music.bean.Album;
import com.netease.music.bean.Song;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicPlayerTest {

    /** Keeps the sources it is given and plays as soon as it is started. */
    static class RecordingPlayer extends IjkMediaPlayer {
        /**
         * Every path passed to setDataSource, in call order.
         */
        final List<String> sources = new ArrayList<>();
        boolean playing;

        @Override public void setDataSource(String path) { sources.add(path); }
        /**
         * Does nothing, so preparation completes only when the test calls onPrepared itself.
         */
        @Override public void prepareAsync() { }
        @Override public void start() { playing = true; }
        @Override public void pause() { playing = false; }
        @Override public boolean isPlaying() { return playing; }
        @Override public void reset() { }
        @Override public long getDuration() { return 0; }
    }

    static IPlayer.IPlayerHandler handler(final IMediaPlayer mediaPlayer) {
        return new IPlayer.IPlayerHandler() {
            @Override
            public IMediaPlayer createMediaPlayer() {
                return mediaPlayer;
            }

            @Override
            public boolean shouldHandleDataSource(IMediaPlayer player, String dataSource) {
                // With false returned here, the tests expect each song's url to reach the media
                // player's setDataSource.
                return false;
            }
        };
    }

    /**
     * Builds an album with one song per argument, in order, each song carrying only its url.
     */
    static Album album(String... urls) {
        Album album = new Album();
        for (String url : urls) {
            Song song = new Song();
            song.url = url;
            album.songs.add(song);
        }
        return album;
    }

    @Test
    public void aSongEndingAfterPauseAndResumeGoesOnToTheNext() {
        RecordingPlayer mediaPlayer = new RecordingPlayer();
        MusicPlayer player = MusicPlayer.create(RuntimeEnvironment.getApplication());
        player.setPlayerHandler(handler(mediaPlayer));
        player.play(album("first", "second"), 0);
        player.onPrepared(mediaPlayer);

        // Pause and then start before the song ends; completion must still move on to the second
        // song.
        player.pause();
        player.start();
        player.onCompletion(mediaPlayer);

        assertEquals(Arrays.asList("first", "second"), mediaPlayer.sources);
    }

    @Test
    public void aPlayerOfAnotherKindPlaysTheSong() {
        final List<Object> sources = new ArrayList<>();
        // A dynamic proxy of the bare interface, not an IjkMediaPlayer subclass, that records the
        // argument of each setDataSource call.
        IMediaPlayer other = (IMediaPlayer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaPlayer.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setDataSource")) sources.add(args[0]);
                    // Returns false for boolean methods and null for all the rest.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        MusicPlayer player = MusicPlayer.create(RuntimeEnvironment.getApplication());
        player.setPlayerHandler(handler(other));

        // No onPrepared is sent; the source is set as part of play.
        player.play(album("first"), 0);

        assertEquals(Arrays.asList("first"), sources);
    }
}
