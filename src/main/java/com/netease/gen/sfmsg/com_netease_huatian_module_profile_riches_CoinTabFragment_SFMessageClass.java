/*
 * Hands message 1020, tagged ThreadId.MainThread, to a CoinTabFragment by calling onPayResult with
 * a Boolean and a String taken from params[0] and params[1].
 */
package com.netease.gen.sfmsg;

import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_profile_riches_CoinTabFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1020, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        if (target instanceof com.netease.huatian.module.profile.riches.CoinTabFragment) {
            switch(msgId) {
                // Any other id matches no case and is dropped without error.
                case 1020:
                    ((com.netease.huatian.module.profile.riches.CoinTabFragment) target).onPayResult(
                        (Boolean) params[0],
                        (String) params[1]
                    );
                    break;
            }
        }
    }
}
