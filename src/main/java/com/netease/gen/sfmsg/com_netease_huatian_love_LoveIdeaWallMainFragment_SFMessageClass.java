/*
 * Turns five message ids into calls on a LoveIdeaWallMainFragment, all delivered on the main
 * thread. 1060 reports an idea change, 1061 and 1062 add and remove a comment, 1071 deletes a
 * viewpoint and 1072 marks messages read. The ids in initThreadIds and the cases in dispatch form
 * the same set.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.event.LoveIdeaWallMsgMarkReadEvent;
import com.netease.huatian.event.LoveIdeaWallViewpointDeleteEvent;
import com.netease.huatian.jsonbean.JSONLoveIdeaWallCommentItem;
import com.netease.huatian.love.LoveIdeaWallMainFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_love_LoveIdeaWallMainFragment_SFMessageClass extends SFMessageClass {
    com_netease_huatian_love_LoveIdeaWallMainFragment_SFMessageClass() {
    }

    @Override
    public void initThreadIds() {
        // 1071 and 1072 are shared with the viewpoint-base and message-wall dispatchers, so one
        // such message can be routed to several subscriber types.
        this.threadIds.append(1072, ThreadId.MainThread);
        this.threadIds.append(1060, ThreadId.MainThread);
        this.threadIds.append(1061, ThreadId.MainThread);
        this.threadIds.append(1062, ThreadId.MainThread);
        this.threadIds.append(1071, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int i, Object message, Object[] args) throws Exception {
        if (message instanceof LoveIdeaWallMainFragment) {
            switch (i) {
                // Arguments are read by position and cast. For example, dispatch(1060, fragment,
                // new Object[]{"a", "b"}) calls onIdeaChange("a", "b"). A shorter array throws
                // ArrayIndexOutOfBoundsException and a wrong element type throws
                // ClassCastException, both passed to the caller; a null element passes the cast
                // unchanged.
                case 1060:
                    ((LoveIdeaWallMainFragment) message).onIdeaChange((String) args[0], (String) args[1]);
                    return;
                case 1061:
                    ((LoveIdeaWallMainFragment) message).onAddComment((JSONLoveIdeaWallCommentItem) args[0]);
                    return;
                case 1062:
                    ((LoveIdeaWallMainFragment) message).onRemoveComment((String) args[0]);
                    return;
                case 1071:
                    ((LoveIdeaWallMainFragment) message).onViewpointDelete((LoveIdeaWallViewpointDeleteEvent) args[0]);
                    return;
                case 1072:
                    ((LoveIdeaWallMainFragment) message).onMsgMarkread((LoveIdeaWallMsgMarkReadEvent) args[0]);
                    return;
                default:
                    return;
            }
        }
    }
}
