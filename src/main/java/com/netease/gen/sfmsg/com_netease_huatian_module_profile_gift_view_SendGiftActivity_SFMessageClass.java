/*
 * Registers message 1020 with ThreadId.MainThread and dispatches it to a SendGiftActivity's
 * onPayResult, passing params[0] as a Boolean and params[1] as a String.
 */
package com.netease.gen.sfmsg;

import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_profile_gift_view_SendGiftActivity_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1020, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        // The instanceof check keeps a target of another type from being cast to this activity;
        // such targets are skipped.
        if (target instanceof com.netease.huatian.module.profile.gift.view.SendGiftActivity) {
            switch(msgId) {
                case 1020:
                    ((com.netease.huatian.module.profile.gift.view.SendGiftActivity) target).onPayResult(
                        (Boolean) params[0],
                        (String) params[1]
                    );
                    break;
            }
        }
    }
}
