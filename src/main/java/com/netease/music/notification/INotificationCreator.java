package com.netease.music.notification;

import android.app.Notification;
import android.content.Context;

/**
 * Builds the notification that keeps the music service in the foreground.
 */
public interface INotificationCreator {
    Notification createNotification(Context context);
}
