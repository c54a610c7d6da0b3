/*
 * Registers message 1100 with ThreadId.MainThread and, for a PhoneVCFragment target, calls
 * onPhoneVCLoginFinish; params is never read, so it may be empty or null.
 */
package com.netease.gen.sfmsg;

import com.netease.sfmsg.ThreadId;
import com.netease.sfmsg.model.SFMessageClass;

final class com_netease_huatian_module_sso_view_PhoneVCFragment_SFMessageClass extends SFMessageClass {

    @Override
    public void initThreadIds() {
        threadIds.append(1100, ThreadId.MainThread);
    }

    @Override
    public void dispatch(int msgId, Object target, Object[] params) throws Exception {
        // Targets of any other type are ignored rather than cast.
        if (target instanceof com.netease.huatian.module.sso.view.PhoneVCFragment) {
            switch(msgId) {
                case 1100:
                    ((com.netease.huatian.module.sso.view.PhoneVCFragment) target).onPhoneVCLoginFinish();
                    break;
            }
        }
    }
}
