/*
 * Receives the media button broadcasts that MediaSessionManager routes to this receiver, and turns
 * a released play, pause, play-pause or headset hook key into bridge message 1069 sent through
 * SFBridgeManager. Key-down events, intents without a key event and all other keys are ignored.
 */
package com.netease.huatian.module.loveclass.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.netease.sfmsg.SFBridgeManager;

public class MusicMediaButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event != null) {
            // Acting only on key up gives one message per press instead of one for down and one
            // for up.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                int keyCode = event.getKeyCode();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        // media play/pause key event
                        SFBridgeManager.send(1069);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
