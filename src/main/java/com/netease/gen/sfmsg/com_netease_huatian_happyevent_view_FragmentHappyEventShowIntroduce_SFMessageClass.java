/*
 * Turns message id 1005 into onActivityFinishEvent on a FragmentHappyEventShowIntroduce, on the
 * main thread, so one 1005 message can reach this fragment and FragmentHappyEventInputFirst alike.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.happyevent.view.FragmentHappyEventShowIntroduce;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_happyevent_view_FragmentHappyEventShowIntroduce_SFMessageClass extends SFMessageClass {
    com_netease_huatian_happyevent_view_FragmentHappyEventShowIntroduce_SFMessageClass() {
    }

    @Override
    public void initThreadIds() {
        this.threadIds.append(1005, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int i, Object message, Object[] args) throws Exception {
        // args is not read for 1005, so it may be empty; a receiver that is not a
        // FragmentHappyEventShowIntroduce is ignored without error.
        if (message instanceof FragmentHappyEventShowIntroduce) {
            switch (i) {
                case 1005:
                    ((FragmentHappyEventShowIntroduce) message).onActivityFinishEvent();
                    return;
                default:
                    return;
            }
        }
    }
}
