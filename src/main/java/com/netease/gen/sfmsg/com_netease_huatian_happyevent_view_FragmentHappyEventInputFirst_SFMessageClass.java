/*
 * Turns message id 1005 into onActivityFinishEvent on a FragmentHappyEventInputFirst and, through
 * initThreadIds, asks for that id to be delivered on the main thread.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.happyevent.view.FragmentHappyEventInputFirst;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_happyevent_view_FragmentHappyEventInputFirst_SFMessageClass extends SFMessageClass {
    com_netease_huatian_happyevent_view_FragmentHappyEventInputFirst_SFMessageClass() {
    }

    @Override
    public void initThreadIds() {
        this.threadIds.append(1005, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int i, Object message, Object[] args) throws Exception {
        // A null receiver or one of another type fails the instanceof test, so nothing happens;
        // any id other than 1005 drops to the silent default, and args is never read.
        if (message instanceof FragmentHappyEventInputFirst) {
            switch (i) {
                case 1005:
                    ((FragmentHappyEventInputFirst) message).onActivityFinishEvent();
                    return;
                default:
                    return;
            }
        }
    }
}
