/*
 * Delivers six ids to a MusicController, each tagged ThreadId.MainThread. dispatch checks the
 * target type, then calls either a no-argument method or one that takes a Boolean from obj[0]. Id
 * 1048 is also handled by the MainActivity dispatcher, which calls a different method for it.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.module.loveclass.music.MusicController;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_loveclass_music_MusicController_SFMessageClass extends SFMessageClass {
    @Override
    public void initThreadIds() {
        threadIds.append(1048,ThreadId.MainThread);
        threadIds.append(1064,ThreadId.MainThread);
        threadIds.append(1065,ThreadId.MainThread);
        threadIds.append(1067,ThreadId.MainThread);
        threadIds.append(1069,ThreadId.MainThread);
        threadIds.append(1086,ThreadId.MainThread);
    }

    @Override
    public void dispatch(int methodId, Object object, Object[] obj) throws Exception {
        // A null target or a target of any other class returns here. An id without a case falls
        // through the switch and does nothing.
        if(!(object instanceof MusicController)) return;
        switch(methodId){
            // Ids 1048, 1065 and 1069 take no arguments and never read obj.
            case 1048:
                ((MusicController)object).resumeIfPaused();
                break;
            case 1064:
                ((MusicController)object).onOtherVoiceChanged(
                    (Boolean)obj[0]);
                break;
            case 1065:
                ((MusicController)object).stopFromFloat();
                break;
            // Ids 1064, 1067 and 1086 each cast obj[0] to Boolean. A non-Boolean value throws a
            // ClassCastException out of dispatch.
            case 1067:
                ((MusicController)object).onFloatClosed(
                    (Boolean)obj[0]);
                break;
            case 1069:
                ((MusicController)object).togglePlayPause();
                break;
            case 1086:
                ((MusicController)object).onViewVisibilityChanged(
                    (Boolean)obj[0]);
                break;
        }
    }
}
