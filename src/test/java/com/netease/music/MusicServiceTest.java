/*
 * Checks that MusicService shows its foreground notification again when playback resumes after a
 * stop action. The test swaps in a notification creator and a recording player, then starts and
 * prepares a song. It sends the stop intent and starts the player again.
 */
package com.netease.music;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicServiceTest {

    @Test
    public void playbackResumedAfterTheStopActionShowsTheNotificationAgain() throws Exception {
        ServiceController<MusicService> controller = Robolectric.buildService(MusicService.class).create();
        MusicService service = controller.get();
        // Set by reflection, so the service posts a plain Notification built by this lambda.
        Field creator = MusicService.class.getDeclaredField("notificationCreator");
        creator.setAccessible(true);
        creator.set(service, (com.netease.music.notification.INotificationCreator) context -> new Notification());
        MusicPlayerTest.RecordingPlayer mediaPlayer = new MusicPlayerTest.RecordingPlayer();
        service.setPlayerHandler(MusicPlayerTest.handler(mediaPlayer));
        service.getPlayer().play(MusicPlayerTest.album("first"), 0);
        service.getPlayer().onPrepared(mediaPlayer);

        // Delivers the stop action through onStartCommand, with flags 0 and start id 1.
        controller.withIntent(new Intent("i_PLAY_ACTION_STOP")).startCommand(0, 1);
        service.getPlayer().start();

        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }
}
