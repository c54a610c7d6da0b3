package com.netease.vshow.android.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.view.View;

import com.e.a.b.a.b_2;
import com.e.a.b.d_2;
import com.e.a.b.f.a_2;
import com.netease.vshow.android.sdk.utils.ImageUrlBuilder;

public class PlayerService extends Service {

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
            d_2.a().a(ImageUrlBuilder.buildUrl(avatarUrl, 100, 100, 0), new a_2() {
                @Override
                public void a(String s, View view) {
                }

                @Override
                public void a(String s, View view, b_2 failReason) {
                }

                @Override
                public void a(String s, View view, Bitmap bitmap) {
                }

                @Override
                public void b(String s, View view) {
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
