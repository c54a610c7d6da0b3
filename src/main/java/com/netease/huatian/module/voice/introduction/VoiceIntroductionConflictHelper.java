/*
 * Sends the start and the end of voice introduction playback over SFBridgeManager, and
 * notifyOthers adds a second message carrying the opposite flag.
 */
package com.netease.huatian.module.voice.introduction;

import com.netease.huatian.common.log.L;
import com.netease.huatian.music.play.WebMusicManager;
import com.netease.sfmsg.SFBridgeManager;

public class VoiceIntroductionConflictHelper {

    public static void endConflict(boolean notifyOthers) {
        // Tell other modules that voice introduction playback has ended
        SFBridgeManager.send(1064, false);
        L.info("voiceIntroTest","send message false in VoiceIntroductionConflictHelper");
        if (notifyOthers) {
            SFBridgeManager.send(1086, true);
        }
    }

    public static void beginConflict(boolean notifyOthers) {
        // Only the start side closes web music; endConflict does not reopen it.
        WebMusicManager.getInstance().close();
        // Tell other modules that voice introduction playback has started
        SFBridgeManager.send(1064, true);
        L.info("voiceIntroTest","send message true in VoiceIntroductionConflictHelper");
        if (notifyOthers) {
            SFBridgeManager.send(1086, false);
        }
    }
}
