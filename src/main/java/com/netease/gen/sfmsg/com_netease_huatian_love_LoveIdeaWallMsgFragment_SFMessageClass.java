/*
 * Turns message id 1072 into onMsgMarkread on a LoveIdeaWallMsgFragment, delivered on the main
 * thread, with args[0] cast to LoveIdeaWallMsgMarkReadEvent.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.event.LoveIdeaWallMsgMarkReadEvent;
import com.netease.huatian.love.LoveIdeaWallMsgFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_love_LoveIdeaWallMsgFragment_SFMessageClass extends SFMessageClass {
    com_netease_huatian_love_LoveIdeaWallMsgFragment_SFMessageClass() {
    }

    @Override
    public void initThreadIds() {
        this.threadIds.append(1072, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int i, Object message, Object[] args) throws Exception {
        // The same 1072 event also reaches LoveIdeaWallMainFragment through that class's own
        // dispatcher; this one acts only on a LoveIdeaWallMsgFragment receiver.
        if (message instanceof LoveIdeaWallMsgFragment) {
            switch (i) {
                case 1072:
                    ((LoveIdeaWallMsgFragment) message).onMsgMarkread((LoveIdeaWallMsgMarkReadEvent) args[0]);
                    return;
                default:
                    return;
            }
        }
    }
}
