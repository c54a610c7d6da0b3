/*
 * Android service that owns one MusicPlayer, created in onCreate and released in onDestroy. It
 * listens to that player and refreshes a foreground notification on each play-state or track
 * change. onStartCommand maps notification action strings to stop, previous, next and toggle.
 * Bound clients reach the service through LocalBinder and can use the player directly.
 */
package com.netease.music;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.netease.music.bean.Song;
import com.netease.music.notification.INotificationCreator;

public class MusicService extends Service implements IPlayer.IPlayListener {
    private INotificationCreator notificationCreator;
    private MusicPlayer player;
    private final Binder binder = new LocalBinder();

    private void updateNotification() {
        if (notificationCreator != null) {
            // Reusing notification id 1 means each call replaces the same foreground notification;
            // nothing is shown while notificationCreator is null.
            startForeground(1, notificationCreator.createNotification(this));
        }
    }

    @Override
    public void onSongCompleted(@Nullable Song completed) {
        updateNotification();
    }

    public MusicPlayer getPlayer() {
        return player;
    }

    public void pausePlayback() {
        if (player != null) {
            player.pause();
        }
    }

    public void setPlayerHandler(IPlayer.IPlayerHandler handler) {
        // Valid only after onCreate, because that is where player is assigned.
        player.setPlayerHandler(handler);
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        updateNotification();
    }

    @Override
    public void onSongPrevious(@Nullable Song previous) {
        updateNotification();
    }

    @Override
    public void onSongNext(@Nullable Song next) {
        updateNotification();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = MusicPlayer.create(getApplicationContext());
        player.addListener(this);
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Missing or unknown actions are ignored. With START_STICKY the system may recreate the
        // service with a null intent, which this check covers.
        if (intent != null && intent.getAction() != null)
            switch (intent.getAction()) {
                case "i_PLAY_ACTION_STOP":
                    if (player.isPlaying()) {
                        player.pause();
                    }
                    // STOP removes the notification and ends the started state through stopSelf.
                    stopForeground(true);
                    stopSelf();
                    break;

                case "i_PLAY_ACTION_PRE":
                    player.previous();
                    break;

                case "i_PLAY_ACTION_NEXT":
                    player.next();
                    break;

                case "i_PLAY_ACTION_TOGGLE":
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                    break;
            }

        return START_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {
        stopForeground(true);
        // Detaching this listener stops later player events from re-posting the notification.
        player.removeListener(this);
        return super.stopService(name);
    }

    public class LocalBinder extends Binder {

        public MusicService getService() {
            return MusicService.this;
        }
    }
}
