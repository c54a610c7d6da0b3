/*
 * Registers message 1020 with ThreadId.MainThread and, when the target is a MyRichesFragment,
 * calls its onPayResult with params[0] as Boolean and params[1] as String.
 */
package com.netease.gen.sfmsg;

import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_profile_riches_MyRichesFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1020, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        if (target instanceof com.netease.huatian.module.profile.riches.MyRichesFragment) {
            switch(msgId) {
                // A params array shorter than two entries throws ArrayIndexOutOfBoundsException,
                // which dispatch declares and passes on.
                case 1020:
                    ((com.netease.huatian.module.profile.riches.MyRichesFragment) target).onPayResult(
                        (Boolean) params[0],
                        (String) params[1]
                    );
                    break;
            }
        }
    }
}
