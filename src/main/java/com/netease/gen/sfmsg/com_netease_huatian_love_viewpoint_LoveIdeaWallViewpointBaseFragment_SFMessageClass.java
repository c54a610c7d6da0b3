/*
 * Maps two main-thread message ids onto a LoveIdeaWallViewpointBaseFragment: 1071 calls
 * onViewpointDelete and 1089 calls onViewpointPraise, each with the event object taken from
 * args[0].
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.event.LoveIdeaWallViewpointDeleteEvent;
import com.netease.huatian.event.LoveIdeaWallViewpointPraiseEvent;
import com.netease.huatian.love.viewpoint.LoveIdeaWallViewpointBaseFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_love_viewpoint_LoveIdeaWallViewpointBaseFragment_SFMessageClass extends SFMessageClass {
    com_netease_huatian_love_viewpoint_LoveIdeaWallViewpointBaseFragment_SFMessageClass() {
    }

    @Override
    public void initThreadIds() {
        this.threadIds.append(1089, ThreadId.MainThread);
        this.threadIds.append(1071, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int i, Object message, Object[] args) throws Exception {
        // instanceof also matches subclasses, so dispatch acts on any subclass instance of
        // LoveIdeaWallViewpointBaseFragment it is given, not only on the base type itself.
        if (message instanceof LoveIdeaWallViewpointBaseFragment) {
            switch (i) {
                // 1071 is the deletion id LoveIdeaWallMainFragment also handles, so one deletion
                // message can be routed to both types; args[0] must be a
                // LoveIdeaWallViewpointDeleteEvent or the cast throws.
                case 1071:
                    ((LoveIdeaWallViewpointBaseFragment) message).onViewpointDelete((LoveIdeaWallViewpointDeleteEvent) args[0]);
                    return;
                case 1089:
                    ((LoveIdeaWallViewpointBaseFragment) message).onViewpointPraise((LoveIdeaWallViewpointPraiseEvent) args[0]);
                    return;
                default:
                    return;
            }
        }
    }
}
