/*
 * Started, not bound, service that acts on command intents identified by an integer "cmd_key"
 * extra. Each start request goes through handleCommand. Code 5 requests the anchor's avatar
 * through the shared image loader, and code 6 takes the service out of the foreground and removes
 * its notification. Any other code, a missing key (read as 0) or a null intent is ignored.
 */
package com.netease.vshow.android.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.netease.vshow.android.sdk.utils.ImageUrlBuilder;

public class PlayerService extends Service {

    /**
     * Binding is not supported; returning null makes bindService calls get no binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        // The base class decides the restart mode; when the system restarts the service it may
        // pass a null intent, which handleCommand tolerates.
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleCommand(Intent intent) {
        if (intent != null) {
            final int key = intent.getIntExtra("cmd_key", 0);
            switch (key) {
                case 5:
                    loadAnchorAvatar(intent);
                    break;
                case 6:
                    stopForegroundNotification();
                    break;
                default:
                    break;
            }
        }
    }

    private void loadAnchorAvatar(Intent intent) {
        try {
            String anchorNick = intent.getStringExtra("key_liveanchor_nick");
            String avatarUrl = intent.getStringExtra("key_liveanchor_avatar");
            int roomType = intent.getIntExtra("key_room_type", 0);
            // The raw avatar URL is passed through ImageUrlBuilder with a 100 by 100 size and 0
            // before it is handed to the loader.
            ImageLoader.getInstance().loadImage(ImageUrlBuilder.buildUrl(avatarUrl, 100, 100, 0), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopForegroundNotification() {
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
