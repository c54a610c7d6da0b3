/*
 * Turns message id 1005 into onHappyEventRefresh on a HappyEventShowFragment, on the main thread;
 * the other two happy-event dispatchers turn the same id into onActivityFinishEvent instead.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.happyevent.view.HappyEventShowFragment;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_happyevent_view_HappyEventShowFragment_SFMessageClass extends SFMessageClass {
    com_netease_huatian_happyevent_view_HappyEventShowFragment_SFMessageClass() {
    }

    @Override
    public void initThreadIds() {
        this.threadIds.append(1005, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int i, Object message, Object[] args) throws Exception {
        if (message instanceof HappyEventShowFragment) {
            // No argument is read; any id other than 1005 returns through the default branch
            // without touching the fragment.
            switch (i) {
                case 1005:
                    ((HappyEventShowFragment) message).onHappyEventRefresh();
                    return;
                default:
                    return;
            }
        }
    }
}
