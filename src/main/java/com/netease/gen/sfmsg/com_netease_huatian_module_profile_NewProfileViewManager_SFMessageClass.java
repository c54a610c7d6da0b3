/*
 * Registers message 1113 with ThreadId.MainThread and, in dispatch, hands it to a
 * NewProfileViewManager by calling hideHeartbeatTips with params[0] cast to Boolean.
 */
package com.netease.gen.sfmsg;

import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_profile_NewProfileViewManager_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1113, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        // Other target types and other ids fall through silently.
        if (target instanceof com.netease.huatian.module.profile.NewProfileViewManager) {
            switch(msgId) {
                case 1113:
                    ((com.netease.huatian.module.profile.NewProfileViewManager) target).hideHeartbeatTips(
                        (Boolean) params[0]
                    );
                    break;
            }
        }
    }
}
