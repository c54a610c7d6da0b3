/*
 * Feeds two updates to a NewRichesFragment: message 1101 calls updateCoin with a JSONCoin and 1102
 * calls updateKey with a JSONKey, both ids registered with ThreadId.MainThread.
 */
package com.netease.gen.sfmsg;

import com.netease.huatian.module.profile.riches.bean.JSONCoin;
import com.netease.huatian.module.profile.riches.bean.JSONKey;
import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_profile_riches_NewRichesFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1101, ThreadId.MainThread);
        threadIds.append(1102, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        if (target instanceof com.netease.huatian.module.profile.riches.NewRichesFragment) {
            switch(msgId) {
                // Each id expects exactly one bean in params[0]; sending a JSONKey under 1101, or
                // a JSONCoin under 1102, fails the cast with ClassCastException.
                case 1101:
                    ((com.netease.huatian.module.profile.riches.NewRichesFragment) target).updateCoin(
                        (JSONCoin) params[0]
                    );
                    break;
                case 1102:
                    ((com.netease.huatian.module.profile.riches.NewRichesFragment) target).updateKey(
                        (JSONKey) params[0]
                    );
                    break;
            }
        }
    }
}
