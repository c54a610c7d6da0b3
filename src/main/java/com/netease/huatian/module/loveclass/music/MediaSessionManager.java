/*
 * Mirrors the course audio player into an Android media session, so system media controls and
 * media buttons can drive it. Play, pause and seek from the session go to the player held by
 * MusicControlView, while skip requests go to the MusicController singleton when one exists.
 * MusicControlView pushes song metadata and play state in through updateMetadataAsync and
 * updatePlaybackState. Album art is fetched synchronously; when that yields nothing, the image
 * listener handed to the bottom bar retries once the same URL finishes loading there. release()
 * must be the last call.
 */
package com.netease.huatian.module.loveclass.music;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.DpAndPxUtils;
import com.netease.huatian.service.imageloader.Builder;
import com.netease.huatian.service.imageloader.ImageLoaderApi;
import com.netease.huatian.service.imageloader.ImageWrapperListener;
import com.netease.music.bean.Song;

public class MediaSessionManager {
    private MediaSessionCompat mediaSession;
    private PlaybackStateCompat.Builder stateBuilder;
    private MusicControlView controlView;
    private Song currentSong;
    private String albumUrl;
    /**
     * Album art edge in pixels, 70dp converted for the screen density; art is requested square.
     */
    private int albumArtSize = DpAndPxUtils.dpToPx(70.0F);
    /**
     * Play, pause and seek act on the view's current player and do nothing while it has none;
     * release() removes this callback before it clears controlView.
     */
    private MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {

        @Override
        public void onPause() {
            super.onPause();
            if (controlView.getPlayer() != null) {
                controlView.getPlayer().pause();
            }
        }

        @Override
        public void onPlay() {
            super.onPlay();
            if (controlView.getPlayer() != null) {
                controlView.getPlayer().start();
            }
        }

        @Override
        public void onSkipToPrevious() {
            // hasInstance is checked instead of calling getInstance, which would build a new
            // controller just to skip.
            if (MusicController.hasInstance()) {
                MusicController.getInstance().playPrevious();
            }
        }

        @Override
        public void onSkipToNext() {
            if (MusicController.hasInstance()) {
                MusicController.getInstance().playNext();
            }
        }

        @Override
        public void onSeekTo(long pos) {
            if (controlView.getPlayer() != null) {
                // The session gives a long position and the player takes an int, so positions are
                // narrowed; in milliseconds this holds up to about 24.8 days.
                controlView.getPlayer().seekTo((int) pos);
            }
        }
    };

    public MediaSessionManager(Context context, MusicControlView controlView, String tag) {
        this.controlView = controlView;
        // Any failure leaves mediaSession null, and release, updateMetadata and
        // updatePlaybackState then return early, so playback goes on without a session.
        try {
            // Media button broadcasts for this session are routed to MusicMediaButtonReceiver.
            ComponentName component = new ComponentName(context, MusicMediaButtonReceiver.class.getName());
            mediaSession = new MediaSessionCompat(context, tag, component, null);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            stateBuilder = new PlaybackStateCompat.Builder();
            // Only these actions are advertised, so system controls offer play, pause, skip and
            // seek.
            stateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_SEEK_TO);
            mediaSession.setPlaybackState(stateBuilder.build());
            mediaSession.setCallback(callback);
            mediaSession.setActive(true);
        } catch (Exception e) {
            L.error(e);
        }
    }

    public ImageWrapperListener getImageListener() {
        return imageListener;
    }

    private ImageWrapperListener imageListener = new ImageWrapperListener() {
        @Override
        protected void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, Drawable castDrawable) {
            // Retries metadata only for the cover still pending: albumUrl is cleared once art has
            // been set, so a later load of the same image does not trigger another update.
            if (currentSong != null && albumUrl != null && albumUrl.equals(imageUri)) {
                updateMetadataAsync(currentSong);
            }
            Log.d("tag", "album url: " + imageUri);
        }
    };

    /**
     * Undoes the constructor's setup: passes null where it passed the callback, false where it
     * passed true, then calls release(). After this, the instance cannot be used again.
     */
    public void release() {
        if (mediaSession != null) {
            mediaSession.setCallback(null);
            mediaSession.setActive(false);
            mediaSession.release();
        }
        controlView = null;
    }

    /**
     * fetchBitmap returns the image synchronously, so callers use updateMetadataAsync to keep this
     * work off the calling thread.
     */
    public void updateMetadata(Song song) {
        if (mediaSession == null) {
            return;
        }
        try {
            // Remembered so the image listener can rebuild metadata for this song later.
            currentSong = song;
            albumUrl = song.coverUrl;
            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.title);
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.artist);
            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, song.album);
            metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, song.duration);

            Builder builder = ImageLoaderApi.Default.fromUrl(albumUrl);
            builder.setSize(albumArtSize, albumArtSize);
            builder.setCenterCrop(false);
            // A null bitmap keeps albumUrl set, which arms the image listener to call this again
            // when that URL loads; the metadata is still published now, without art.
            Bitmap bitmap = builder.fetchBitmap();
            if (bitmap != null) {
                albumUrl = null; //reset null
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
            }
            mediaSession.setMetadata(metadataBuilder.build());
        } catch (Exception e) {
            L.error(e);
        }
    }

    public void updateMetadataAsync(final Song song) {
        ThreadHelp.execute(new Runnable() {
            @Override
            public void run() {
                updateMetadata(song);
            }
        });
    }

    /**
     * The speed is fixed at 1.0 and the position is whatever the caller passes, such as the player
     * position from MusicControlView.
     */
    public void updatePlaybackState(boolean playing, long position) {
        if (mediaSession == null) {
            return;
        }
        int state = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        stateBuilder.setState(state, position, 1.0F);
        mediaSession.setPlaybackState(stateBuilder.build());
    }

}
