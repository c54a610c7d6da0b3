/*
 * Registers message 1020 with ThreadId.MainThread and dispatches it to a MallAvatarFragment's
 * onPayResult with params[0] cast to Boolean and params[1] cast to String.
 */
package com.netease.gen.sfmsg;

import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_prop_view_MallAvatarFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1020, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        // Targets of other types and ids other than 1020 are ignored.
        if (target instanceof com.netease.huatian.module.prop.view.MallAvatarFragment) {
            switch(msgId) {
                case 1020:
                    ((com.netease.huatian.module.prop.view.MallAvatarFragment) target).onPayResult(
                        (Boolean) params[0],
                        (String) params[1]
                    );
                    break;
            }
        }
    }
}
