/*
 * Routes id 1009 to WebMusicManager.setForeground and pairs it with ThreadId.MainThread; other ids
 * and receivers are ignored.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.music.play.WebMusicManager;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_music_play_WebMusicManager_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1009, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int what, Object receiver, Object[] args) throws Exception {
        if (!(receiver instanceof WebMusicManager)) {
            return;
        }
        // args[0] must hold a Boolean or the cast throws; a null element passes the cast
        // unchanged.
        if (what == 1009) {
            ((WebMusicManager)receiver).setForeground((Boolean)args[0]);
        }
    }
}
